/*
 * Drives the circle screens end to end under Robolectric. In most tests one new user creates
 * circles through the create screen, and a second user finds, opens, joins or searches for them.
 * The static helpers at the top carry each step: create() and search() open the next screen from
 * the intent the current one asked for, and names(), rows() and texts() read what list rows show
 * by building each row from the list's unwrapped adapter. Checks that depend on replies arriving
 * later sit in waitUntil conditions, and several rely on the newest toast or dialog being the one
 * just caused.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Rectangle;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.image.GDUtils;

/** Circles: the circle tab, a circle's page, creating, searching, and the circles a user manages. */
public class CircleTest extends AppTest {

	/** A new user's circle tab, reached from the guide and the main frame's tab bar. */
	static UI_CircleList circleTab() {
		UI_Guide guide = loggedIn();
		guide.findViewById(R.id.btn_experience).performClick();
		UI_TopFrame top = waitForNext(guide, UI_TopFrame.class);
		top.findViewById(R.id.rb_circle).performClick();
		// Robolectric's TabHost keeps each tab's intent instead of running it: run it.
		return start(UI_CircleList.class, shadowOf(shadowOf(top.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Types a name into the create screen opened from the tab's title button and creates it. */
	static UI_CreateNewCircle create(UI_CircleList tab, String name, boolean finishes) {
		// The request the tab made is read back and started as a real activity, so the create
		// screen gets exactly the intent the tab built.
		tab.findViewById(R.id.btn_create_circle).performClick();
		ShadowActivity.IntentForResult asked = startedForResult(tab, UI_CreateNewCircle.class);
		UI_CreateNewCircle c = start(UI_CreateNewCircle.class, asked.intent);
		type(c, R.id.et_circle_name, name);
		c.findViewById(R.id.btn_create_circle).performClick();
		// Only a create that succeeds hands its result back to the tab; callers expecting a
		// refusal pass false and keep the screen open to read its toast.
		if (finishes)
			returnResult(c, tab, asked);
		return c;
	}

	/**
	 * Appends the remainder of nanoTime modulo 100000000, at most eight digits, so prefix "c"
	 * gives names like "c12345678" that rarely repeat between runs and stay short enough for the
	 * create screen.
	 */
	static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000000;
	}

	/**
	 * The title tap comes first, and the chosen button (managed, hot or joined circles) is clicked
	 * only after it.
	 */
	static void screen(UI_CircleList tab, int button) {
		tab.findViewById(R.id.title).performClick();
		tab.findViewById(button).performClick();
	}

	/** The circle names the rows of a list show. */
	static List<String> names(AdapterView<?> list) {
		List<String> l = new ArrayList<>();
		Adapter a = adapter(list);
		// A null convertView makes getView build a fresh row each time, so the text read is what
		// position i would show, apart from any row already on screen.
		for (int i = 0; i < a.getCount(); i++)
			l.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_circle_name)).getText().toString());
		return l;
	}

	static void open(ListView list, String name) {
		// The index comes from the unwrapped adapter and is used as the list position, which lines
		// up only while the list has no header rows; callers first wait for the name, since
		// indexOf gives -1 when it is absent.
		list.performItemClick(null, names(list).indexOf(name), 0);
	}

	/** The list's own rows, without header and footer. */
	static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// A list with headers or footers wraps its rows in a HeaderViewListAdapter; unwrapping
		// makes getCount and getView cover the data rows only, so a "more" footer is never read as
		// a circle.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Every text the rows of a list show. */
	static String rows(AdapterView<?> list) {
		Adapter a = adapter(list);
		StringBuilder b = new StringBuilder();
		// Each row starts with a newline, so splitting the result on "\n" yields one empty string
		// plus one part per row: two rows split into three parts.
		for (int i = 0; i < a.getCount(); i++)
			texts(a.getView(i, null, list), b.append('\n'));
		return b.toString();
	}

	/**
	 * Walks the view tree depth first, adding a TextView's own text and " | " before visiting any
	 * children, and returns the same builder so calls chain.
	 */
	static StringBuilder texts(View v, StringBuilder b) {
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append(" | ");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), b);
		return b;
	}

	static void waitToast(String text) {
		// Only the newest toast is compared, so a matching toast that a later one has already
		// replaced is missed.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Clicks the positive button of the newest dialog, which must be an AlertDialog or the cast
	 * fails.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static UI_SearchCircle search(UI_CircleList tab, String key) {
		tab.findViewById(R.id.btn_search).performClick();
		UI_SearchCircle s = waitForNext(tab, UI_SearchCircle.class);
		find(s, key);
		return s;
	}

	static void find(UI_SearchCircle s, String key) {
		// the person taps the field (Robolectric keeps the focused view in its shadow) and types
		shadowOf(s).setCurrentFocus(s.findViewById(R.id.et_search_input));
		// find() also runs a second query on a search screen that is already open, as
		// searchOffersToCreateWhatIsNotFound does.
		type(s, R.id.et_search_input, key);
		s.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void circleTabShowsAroundHotManagedAndJoinsRecommended() {
		// User a creates two circles, and the managed list is compared as a set, so the order of
		// its rows does not matter.
		String name = unique("c");
		UI_CircleList a = circleTab();
		create(a, name, true);
		create(a, name + "x", true);
		screen(a, R.id.btn_my_managed);
		assertEquals(Set.of(name, name + "x"), Set.copyOf(names(a.findViewById(R.id.list_manage))));

		// A second user's tab; the new circle must show among the circles around it.
		UI_CircleList b = circleTab();
		waitUntil("around", () -> names(b.findViewById(R.id.list_around)).contains(name));
		screen(b, R.id.btn_hot_circles);
		// The hot list is read only after the newest dialog has closed, so its rows are complete.
		waitUntil("hot", () -> !ShadowDialog.getLatestDialog().isShowing());
		List<String> hot = names(b.findViewById(R.id.list_hot));
		// Passes when the new circle is among the hot rows or when the list holds exactly 30 rows.
		assertTrue(hot.contains(name) || hot.size() == 30);
		screen(b, R.id.btn_my_attend);
		// User b has joined nothing, so the joined screen shows its guide with a gallery of
		// recommended circles.
		waitUntil("join guide", () -> b.findViewById(R.id.layout_guide).isShown());
		Gallery g = b.findViewById(R.id.gallery);
		waitUntil("recommended", () -> g.getAdapter().getCount() > 0);
		// Tapping the first recommendation opens a dialog that lists more than one circle, and its
		// ok button joins all of them at once.
		g.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> picked = names(d.findViewById(R.id.list));
		assertTrue(picked.size() > 1);
		d.findViewById(R.id.btn_ok).performClick();
		waitUntil("joined", () -> b.findViewById(R.id.list_attend).isShown());
		// The joined list must hold exactly the picked circles, and the local list from
		// getPiaoCircleList(1) must keep each picked name as a CID.
		assertEquals(Set.copyOf(picked), Set.copyOf(names(b.findViewById(R.id.list_attend))));
		List<String> kept = new ArrayList<>();
		for (PiaoCircle c : PiaoaoApplication.getInstance().ds.getPiaoCircleList(1))
			kept.add(c.CID);
		assertTrue(kept.containsAll(picked));
	}

	@Test
	public void circlePageShowsInfoPostsMembersNewsAndJoinsLeaves() {
		String name = unique("p");
		UI_CircleList a = circleTab();
		create(a, name, true);
		screen(a, R.id.btn_my_managed);
		open(a.findViewById(R.id.list_manage), name);
		UI_CircleDetail d = waitForNext(a, UI_CircleDetail.class);
		assertEquals(name, text(d, R.id.tv_title));
		// For the manager, tapping the notice opens an AlertDialog whose view is an EditText; ok()
		// saves what is typed there.
		d.findViewById(R.id.tv_notice).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("hello all");
		ok();
		waitUntil("announcement", () -> text(d, R.id.tv_notice).equals("hello all"));
		d.findViewById(R.id.iv_circle_head).performClick();
		// Tapping the head icon starts an ACTION_GET_CONTENT pick, which is answered with a 96 by
		// 96 bitmap under "data" as the result of that same intent.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", icon));
		waitToast(d.getString(R.string.upload_circle_head_success));
		// the icon goes under the id the server gave the circle; the cache keeps nothing without a url
		PiaoCircle kept = PiaoaoApplication.getInstance().ds.getPiaoCircle(name);
		assertTrue(kept.id > 0 && kept.iconURL.endsWith("/" + kept.id + ".jpg"));
		assertNull(GDUtils.getImageCache(PiaoaoApplication.globalContext).get(null));
		d.findViewById(R.id.btn_circle_publish).performClick();
		// Posting uses the same request-and-result path as create(): once the publish screen's
		// result reaches the page, the post must show in its pull list.
		ShadowActivity.IntentForResult asked = startedForResult(d, UI_PublishPiao.class);
		UI_PublishPiao pub = start(UI_PublishPiao.class, asked.intent);
		type(pub, R.id.et_input, "first post in " + name);
		pub.findViewById(R.id.btn_publish).performClick();
		returnResult(pub, d, asked);
		waitUntil("post", () -> rows(d.findViewById(R.id.pull_list)).contains("first post in " + name));

		UI_CircleList b = circleTab();
		ListView around = b.findViewById(R.id.list_around);
		waitUntil("around", () -> names(around).contains(name));
		open(around, name);
		UI_CircleDetail e = waitForNext(b, UI_CircleDetail.class);
		assertTrue(text(e, R.id.tv_manager_name).startsWith("nick"));
		assertEquals("hello all", text(e, R.id.tv_notice));
		waitUntil("posts", () -> rows(e.findViewById(R.id.pull_list)).contains("first post in " + name));
		// Joining asks for confirmation in an AlertDialog, and ok() accepts it.
		e.findViewById(R.id.btn_attend_circle_or_not).performClick();
		ok();
		waitToast(e.getString(R.string.attend_circle_ok));
		e.findViewById(R.id.btn_circle_residents).performClick();
		// Three parts after the split means two member rows, as worked out in rows().
		waitUntil("members", () -> rows(e.findViewById(R.id.list_members)).split("\n").length == 3);
		e.findViewById(R.id.btn_circle_news).performClick();
		// The news list must show the join entry with the circle's name.
		waitUntil("news", () -> rows(e.findViewById(R.id.list_news)).contains("加入了圈子 " + name));
		e.findViewById(R.id.btn_circle_newest_join).performClick();
		waitUntil("no essential posts", () -> e.findViewById(R.id.layout_empty).isShown());
		// The same button now leaves the circle: once confirmed, the page finishes.
		e.findViewById(R.id.btn_attend_circle_or_not).performClick();
		ok();
		waitUntil("left", e::isFinishing);
		assertEquals(e.getString(R.string.unattend_circle_ok), ShadowToast.getTextOfLatestToast());
		// After leaving, the stored circle's relationWithMe is 0.
		assertEquals(0, PiaoaoApplication.getInstance().ds.getPiaoCircle(name).relationWithMe.intValue());

		// opened by the name of a circle not kept here, a tab is tapped before its info arrives
		PiaoCircle other = new PiaoCircle();
		other.CID = unique("q");
		other.center = PiaoaoApplication.myPosition;
		other.outRect = new Rectangle(0, 0, 180000000, 90000000);
		// The circle is created through ls directly, so the app holds no record of it and the page
		// has to fetch it by name.
		call((cb, h) -> PiaoaoApplication.getInstance().ls.createNewCircle(other, cb, h));
		// create() alone runs only onCreate, so the click lands before onStart and onResume; the
		// page must still end up with the circle's name as its title and the empty layout.
		ActivityController<UI_CircleDetail> opening = Robolectric.buildActivity(UI_CircleDetail.class, new Intent().putExtra("circlename", other.CID));
		UI_CircleDetail f = opening.create().get();
		f.findViewById(R.id.btn_circle_newest_join).performClick();
		opening.start().resume().visible();
		waitUntil("its name and no essential posts", () -> text(f, R.id.tv_title).equals(other.CID) && f.findViewById(R.id.layout_empty).isShown());
	}

	@Test
	public void createCircleAtAPointPickedOnTheMap() {
		String name = unique("m");
		UI_CircleList tab = circleTab();
		// Kept to show that picking a point for a new circle leaves the user's own position
		// unchanged.
		int myLatitude = PiaoaoApplication.myPosition.latitudeE6;
		tab.findViewById(R.id.btn_create_circle).performClick();
		UI_CreateNewCircle c = start(UI_CreateNewCircle.class, startedForResult(tab, UI_CreateNewCircle.class).intent);
		type(c, R.id.et_circle_name, name);
		c.findViewById(R.id.rb_choose_location).performClick();
		ShadowActivity.IntentForResult map = startedForResult(c, MapInsertPointActivity.class);
		// what MapInsertPointActivity returns for its flag at 31.23N 121.47E and a radius of 3
		shadowOf(c).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra("latitudeE6", 31230000).putExtra("longitudeE6", 121470000).putExtra("radius", 30000));
		// The point and radius from the picker are sent with the create.
		c.findViewById(R.id.btn_create_circle).performClick();
		waitUntil("created", c::isFinishing);
		assertEquals(c.getString(R.string.create_circle_success), ShadowToast.getTextOfLatestToast());
		assertEquals(myLatitude, PiaoaoApplication.myPosition.latitudeE6);

		UI_SearchCircle s = search(tab, name);
		ListView l = s.findViewById(R.id.list);
		waitUntil("found", () -> names(l).contains(name));
		// The location icon of the first result row opens the map with the circle's centre and
		// bounds.
		l.getAdapter().getView(0, null, l).findViewById(R.id.iv_location).performClick();
		Intent onMap = shadowOf(s).getNextStartedActivity();
		// The bounds are the centre plus or minus the radius sent: 31230000 − 30000 = 31200000 and
		// 121470000 + 30000 = 121500000.
		assertEquals(31230000, onMap.getIntExtra("latitudeE6", 0));
		assertEquals(31200000, onMap.getIntExtra("minLatitudeE6", 0));
		assertEquals(121500000, onMap.getIntExtra("maxLongitudeE6", 0));
	}

	@Test
	public void searchOffersToCreateWhatIsNotFound() {
		String name = unique("s");
		UI_CircleList tab = circleTab();
		UI_SearchCircle s = search(tab, name);
		// Nothing matches a fresh name, so the offer to create it appears; its text keeps only the
		// first five characters and adds "...", giving "s1234..." for "s12345678".
		waitUntil("offer", () -> s.findViewById(R.id.layout_create_circle).isShown());
		assertEquals("创建名为\"" + name.substring(0, 5) + "...\"的新圈子", text(s, R.id.tv_create_new_circle));
		s.findViewById(R.id.layout_create_circle).performClick();
		ShadowActivity.IntentForResult asked = startedForResult(s, UI_CreateNewCircle.class);
		UI_CreateNewCircle c = start(UI_CreateNewCircle.class, asked.intent);
		// The create screen opens with the searched key already in its name field.
		assertEquals(name, text(c, R.id.et_circle_name));
		c.findViewById(R.id.btn_create_circle).performClick();
		waitUntil("created", c::isFinishing);

		// Searching again without the first letter must still find the circle, so part of a name
		// is enough.
		find(s, name.substring(1));
		ListView l = s.findViewById(R.id.list);
		waitUntil("found", () -> l.isShown() && names(l).contains(name));
		open(l, name);
		assertEquals(name, text(waitForNext(s, UI_CircleDetail.class), R.id.tv_title));
	}

	@Test
	public void hisCirclesListsTheCirclesHeManages() {
		String name = unique("h");
		UI_CircleList a = circleTab();
		// 'a' + i for i from 0 to 20 gives suffixes a to u: 21 circles, one more than a page
		// holds.
		for (int i = 0; i < 21; i++)
			create(a, name + (char) ('a' + i), true);

		UI_CircleList b = circleTab();
		ListView around = b.findViewById(R.id.list_around);
		waitUntil("around", () -> names(around).contains(name + "a"));
		open(around, name + "a");
		UI_CircleDetail d = waitForNext(b, UI_CircleDetail.class);
		d.findViewById(R.id.tv_manager_name).performClick();
		UI_UserHomePage home = waitForNext(d, UI_UserHomePage.class);
		waitUntil("his page", () -> text(home, R.id.tv_nickname).length() > 0);
		home.findViewById(R.id.user_home_circle).performClick();
		HisCircleActivity his = waitForNext(home, HisCircleActivity.class);
		ListView l = his.findViewById(R.id.list);
		waitUntil("his circles", () -> l.getAdapter().getCount() > 0);
		// a page of 20, newest first, with the "more" footer
		assertEquals(20, names(l).size());
		assertEquals(name + "u", names(l).get(0));
		assertEquals(1, l.getFooterViewsCount());
		// With 20 rows and no header, position 20 of the list's own adapter is the footer, whose
		// more button loads the rest.
		l.getAdapter().getView(20, null, l).findViewById(R.id.btn_more).performClick();
		// The second page adds the one remaining circle, the oldest with suffix a, at index 20,
		// and the footer goes once nothing is left to load.
		waitUntil("the next page", () -> names(l).size() == 21);
		assertEquals(name + "a", names(l).get(20));
		assertEquals(0, l.getFooterViewsCount());
		open(l, name + "u");
		assertEquals(name + "u", text(waitForNext(his, UI_CircleDetail.class), R.id.tv_title));
	}

	@Test
	public void createRefusesEmptyAndLongNamesAndTellsATakenOne() {
		String name = unique("t");
		UI_CircleList tab = circleTab();
		// Two spaces count as an empty name: the prompt toast shows and the screen stays open.
		UI_CreateNewCircle c = create(tab, "  ", false);
		assertEquals(c.getString(R.string.input_circlename_prompt), ShadowToast.getTextOfLatestToast());
		// Sixteen letters must be refused with the length message that follows.
		type(c, R.id.et_circle_name, "abcdefghijklmnop");
		c.findViewById(R.id.btn_create_circle).performClick();
		assertEquals("圈子名称太长啦，请控制在15个字内", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_circle_name, name);
		c.findViewById(R.id.btn_create_circle).performClick();
		waitUntil("created", c::isFinishing);

		// A second create with a name already used gets the failure toast; the screen stays open
		// and its button can be clicked again.
		UI_CreateNewCircle again = create(tab, name, false);
		waitToast("创建圈子失败:圈子已存在");
		assertTrue(!again.isFinishing() && again.findViewById(R.id.btn_create_circle).isClickable());
	}

	@Test
	public void onlyTheManagerEditsAndEmptyListsAreTold() {
		String name = unique("o");
		UI_CircleList a = circleTab();
		create(a, name, true);

		UI_CircleList b = circleTab();
		// User b manages nothing, so its managed screen shows the create guide.
		screen(b, R.id.btn_my_managed);
		waitUntil("create guide", () -> b.findViewById(R.id.layout_create_guide).isShown());
		ListView around = b.findViewById(R.id.list_around);
		waitUntil("around", () -> names(around).contains(name));
		open(around, name);
		UI_CircleDetail d = waitForNext(b, UI_CircleDetail.class);
		// User b is not the manager, so tapping the head gives an alert toast instead of starting
		// a pick.
		d.findViewById(R.id.iv_circle_head).performClick();
		assertEquals(d.getString(R.string.modify_circle_head_alert), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.tv_notice).performClick();
		// For someone other than the manager, the notice dialog has no custom view, unlike the
		// EditText the manager gets.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() == null);
		waitUntil("no posts", () -> d.findViewById(R.id.layout_empty).isShown());
		// With no posts, the empty layout's button shows the no-posts text.
		assertEquals(d.getString(R.string.circle_has_no_piaoxin), text(d, R.id.empty_btn));

		// HisCircleActivity reads the user id as a Long under "UID"; for this user the list is
		// empty and tv_empty shows.
		HisCircleActivity his = start(HisCircleActivity.class, new Intent().putExtra("UID", Long.valueOf(PiaoaoApplication.getInstance().getUserId_2())));
		waitUntil("none", () -> his.findViewById(R.id.tv_empty).isShown());
		assertEquals("Ta还没掌管任何圈子", text(his, R.id.tv_empty));
	}
}
