/*
 * Drives the app's people screens end to end under Robolectric against the logic server. Each test
 * registers or logs in users, prepares server state through ls, then opens activities, clicks
 * views and answers dialogs. It then checks both the screens and what the server returns
 * afterwards. A user made by user() stays logged in until the next user(), login() or loggedIn()
 * call, so the order of those calls decides whose data a following ls call changes. Nicknames,
 * words and places carry a nanoTime-derived suffix so rows left by earlier runs do not match the
 * expected lists.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserStatisticsInfo;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.logic.IFActivityCallback;
import com.torriren.util.Utils;

/**
 * My centre, another user's page, profiles, fans/follows/visitors lists and finding friends; on a
 * WVGA phone (the app asks for no thumbnails on a QVGA one, Robolectric's default).
 */
@Config(qualifiers = "w480dp-h800dp")
public class PeopleTest extends AppTest {

	/** The phone has its SD card in. */
	@Before
	public void sdCard() {
		// Mounted storage is needed by the avatar steps, which write PNG files under external
		// storage paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void myCentre() throws Exception {
		// The guide screen returned here is the one selfCenter later leaves for the main frame.
		UI_Guide guide = loggedIn();
		long uid = GlobalField.myUserInfo.uid;
		// One picture post makes the centre show "1篇" and fills home_photo1 below.
		postPicture();
		ActivityController<UI_SelfCenter> c = selfCenter(guide);
		UI_SelfCenter me = c.get();
		// The statistics arrive asynchronously, so the follow count is only read once the post
		// count has appeared; "1人" is the account followed since registration.
		waitUntil("my statistics", () -> text(me, R.id.home_piaoxin_number).equals("1篇"));
		assertEquals("1人", text(me, R.id.home_follow_number));
		waitUntil("my latest picture", () -> shown(me, R.id.home_photo1));
		me.findViewById(R.id.home_photo1).performClick();
		assertEquals(UI_PiaomsgDetail.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		// a new avatar from the camera (a picture written where it was asked), cropped
		me.findViewById(R.id.iv_user_head).performClick();
		// Item 0 of the avatar dialog is the camera; the gallery tests use item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = asked(me);
		// The app reads the photo back from the EXTRA_OUTPUT path it chose, so a real PNG must
		// exist there before the result is delivered.
		writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = asked(me);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap in the "data" extra, decoded from the file the crop
		// intent points at.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(crop.getData().getPath())));
		waitUntil("the avatar saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The expected URL joins the image base URL, the fixed "/avatar/0/" segment and the uid:
		// uid 42 gives base + "/avatar/0/42.jpg".
		assertEquals(GlobalField.imageDownloadBaseURL + "/avatar/0/" + uid + ".jpg", info(uid).userInfoSimple.avatarURL);

		// my signature, edited on my profile and shown (in full on a tap) when I come back
		me.findViewById(R.id.btn_edit).performClick();
		// The edit button starts the profile editor from the centre, so the next started activity
		// is cast to it.
		UI_DetailInfoEdit edit = (UI_DetailInfoEdit) next(me);
		edit.findViewById(R.id.btn_sign_setting).performClick();
		answer("天天向上");
		edit.findViewById(R.id.btn_save).performClick();
		// Saving finishes the edit screen, so isFinishing marks that the save has been handled.
		waitUntil("the profile saved", edit::isFinishing);
		// The centre is cycled through pause and resume before the signature is read, the point at
		// which the test expects it refreshed.
		c.pause().resume();
		assertEquals("天天向上", text(me, R.id.tv_sign_word));
		me.findViewById(R.id.tv_sign_word).performClick();
		assertEquals("天天向上", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the ways to my lists and settings
		int[] ids = { R.id.home_piaoxin, R.id.home_follow, R.id.home_fans, R.id.home_visit, R.id.home_share, R.id.home_im };
		// to[i] is the screen expected for ids[i]; both arrays must keep the same length and
		// order.
		Class<?>[] to = { MyPiaoXinActivity.class, UI_MyStarList.class, UI_MyFansList.class, UI_MyVisitors.class, UI_PersonalSetting.class, ChatFriendActivity.class };
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void anotherUsersPage() {
		// The suffix nanoTime % 100000 lies between 0 and 99999, so the nickname is unlikely to
		// repeat across runs.
		String nick = "他" + System.nanoTime() % 100000;
		// He is now logged in, so postPicture and the setting change below act on his account.
		long him = user(newEmail(), nick);
		postPicture();
		PersonalSetting set = setting(him);
		// With this permission value the letter button in the loop below is expected to open
		// MessageActivity even after he has been unfollowed.
		set.imMessagePermission = 0x3F;
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.modifyPersonalSetting(set, cb, h));
		// loggedIn() switches to another user, whose view of his page is checked from here on.
		loggedIn();
		UI_UserHomePage page = userPage(him);
		waitUntil("his page", () -> text(page, R.id.tv_nickname).equals(nick) && text(page, R.id.home_piaoxin_number).equals("1篇"));
		assertEquals("0人", text(page, R.id.home_fans_number));
		waitUntil("his latest picture", () -> shown(page, R.id.home_photo1));
		// Opening his page is expected to count exactly one visit on the server.
		assertEquals(1, (int) stats(him).visitorNum);

		page.findViewById(R.id.user_home_follow).performClick();
		// After a follow the operator button turns into the memo button; after an unfollow it
		// offers the blacklist.
		waitUntil("followed", () -> text(page, R.id.operator_img).equals("设置备注"));
		page.findViewById(R.id.operator_img).performClick();
		answer("老同学");
		waitUntil("the memo", () -> text(page, R.id.operator_img).equals("老同学"));
		assertEquals("老同学", info(him).memoname);
		page.findViewById(R.id.user_home_follow).performClick();
		// Unfollowing asks for confirmation first, so the positive button must be pressed.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitUntil("unfollowed", () -> text(page, R.id.operator_img).equals("加入黑名单"));
		// Bit 2 of relationWithMe is expected clear once unfollowed, and bit 8 set once
		// blacklisted below.
		assertEquals(0, info(him).relationWithMe & 2);

		// write to him, his posts, follows, fans and circles
		int[] ids = { R.id.user_home_im, R.id.home_piaoxin, R.id.home_follow, R.id.home_fans, R.id.user_home_circle };
		Class<?>[] to = { MessageActivity.class, HisPiaoList.class, HisFriendsList.class, HisFriendsList.class, HisCircleActivity.class };
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			Intent it = shadowOf(page).getNextStartedActivity();
			assertEquals(to[i].getName(), it.getComponent().getClassName());
			// The letter screen, index 0, takes the uid in "IM_UID"; every other target takes it
			// in "UID".
			assertEquals(him, it.getLongExtra(i == 0 ? "IM_UID" : "UID", 0));
		}

		// The operator button now offers the blacklist, confirmed with the positive button.
		page.findViewById(R.id.operator_img).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitUntil("blacklisted", () -> page.getString(R.string.add_black_list_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, info(him).relationWithMe & 8);
	}

	@Test
	public void profileEditedAndShownByItsVisibility() throws Exception {
		long him = user(newEmail(), "资料" + System.nanoTime() % 100000);
		// The editor opened with an empty intent edits the logged-in user's profile, the one just
		// registered.
		UI_DetailInfoEdit edit = start(UI_DetailInfoEdit.class, new Intent());
		edit.findViewById(R.id.btn_nickname_setting).performClick();
		answer("小雨");
		edit.findViewById(R.id.btn_gender_setting).performClick();
		// Gender item 1 is expected to show as 女 on his profile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.btn_birthday_setting).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 here is May and the profile shows 1990年5月20日.
		date.updateDate(1990, 4, 20);
		press(date, DialogInterface.BUTTON_POSITIVE);
		edit.findViewById(R.id.btn_constellation_setting).performClick();
		// Item 1 of the constellations and item 3 of the blood types are expected to read 金牛座 and
		// O型 below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.btn_blood_type_setting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		edit.findViewById(R.id.btn_qq_setting).performClick();
		answer("10001");
		edit.findViewById(R.id.btn_msn_setting).performClick();
		answer("rain@msn.example");
		edit.findViewById(R.id.btn_hometown).performClick();
		// The home town is picked on the map screen: its started-for-result intent is replayed in
		// a new MapInsertPointActivity, whose result is then handed back to the editor.
		ShadowActivity.IntentForResult where = startedForResult(edit, MapInsertPointActivity.class);
		MapInsertPointActivity map = start(MapInsertPointActivity.class, where.intent);
		type(map, R.id.et_radio, "5");
		map.findViewById(R.id.button_insertpoint).performClick();
		returnResult(map, edit, where);
		// The town's name arrives after the result, so it is awaited rather than read at once.
		waitUntil("the home town's name", () -> text(edit, R.id.tv_hometown).length() > 0);
		// a new avatar from the gallery
		edit.findViewById(R.id.btn_head_setting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = asked(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File png = new File(Environment.getExternalStorageDirectory(), "pick.png");
		writePng(png);
		// The gallery result carries the bitmap in "data"; the PNG file only serves to decode a
		// real bitmap.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
		waitUntil("the avatar saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		edit.findViewById(R.id.btn_save).performClick();
		waitUntil("the profile saved", edit::isFinishing);
		// The town is read after saving and reused in the expected text on his profile.
		String town = text(edit, R.id.tv_hometown);
		// only he sees his QQ
		PersonalSetting set = setting(him);
		set.qqVisibility = 0x20;
		// The setting is changed while he is still logged in, before loggedIn() switches users.
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.modifyPersonalSetting(set, cb, h));

		// From here another user views him, so the QQ must read 保密 while the other fields show as
		// saved.
		loggedIn();
		UI_UserHomePage page = userPage(him);
		waitUntil("his page", () -> text(page, R.id.tv_nickname).equals("小雨"));
		page.findViewById(R.id.user_home_detail).performClick();
		UI_UserDetailInfo detail = (UI_UserDetailInfo) next(page);
		waitUntil("his profile", () -> text(detail, R.id.tv_qq).endsWith("保密"));
		assertEquals("性别：女", text(detail, R.id.tv_sex));
		assertEquals("生日：1990年5月20日", text(detail, R.id.tv_birthday));
		assertEquals("星座：金牛座", text(detail, R.id.tv_constellation));
		assertEquals("血型：O型", text(detail, R.id.tv_blood_type));
		assertEquals("家乡：" + town, text(detail, R.id.tv_hometown));
		assertEquals("MSN：rain@msn.example", text(detail, R.id.tv_msn));
		assertTrue(info(him).userInfoSimple.avatarURL.endsWith("/avatar/0/" + him + ".jpg"));
	}

	@Test
	public void fansFollowsAndVisitors() {
		// him is registered first and me second, which leaves me logged in for the visit and
		// follow below.
		String hisEmail = newEmail(), hisNick = "粉" + System.nanoTime() % 100000, myNick = "星" + System.nanoTime() % 100000;
		long him = user(hisEmail, hisNick);
		long me = user(newEmail(), myNick);
		UI_UserHomePage page = userPage(him); // I visit and follow him
		waitUntil("his page", () -> text(page, R.id.tv_nickname).equals(hisNick));
		page.findViewById(R.id.user_home_follow).performClick();
		waitUntil("followed", () -> text(page, R.id.operator_img).equals("设置备注"));

		// he sees me among his fans and visitors, and my follows and (no) fans on my page
		login(hisEmail);
		UI_MyFansList fans = start(UI_MyFansList.class, new Intent());
		waitUntil("his fans", () -> rows(fans).contains(myNick));
		UI_MyVisitors visitors = start(UI_MyVisitors.class, new Intent());
		// The visitor list is expected to hold only me, his one visitor so far.
		waitUntil("his visitors", () -> rows(visitors).equals(List.of(myNick)));
		((ListView) visitors.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// A visitor row opens a user page with the uid in "USER_ID", as userPage does.
		assertEquals(me, shadowOf(visitors).getNextStartedActivity().getLongExtra("USER_ID", 0));
		UI_UserHomePage mine = userPage(me);
		waitUntil("my page", () -> text(mine, R.id.tv_nickname).equals(myNick));
		mine.findViewById(R.id.home_follow).performClick();
		HisFriendsList follows = (HisFriendsList) next(mine);
		// My follows are expected to be two: him and the account followed since registration.
		waitUntil("my follows", () -> rows(follows).size() == 2);
		assertTrue(rows(follows).contains(hisNick));
		mine.findViewById(R.id.home_fans).performClick();
		HisFriendsList myFans = (HisFriendsList) next(mine);
		// An empty list shows tv_empty instead of rows, so its visibility is the signal.
		waitUntil("my fans", () -> myFans.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals("Ta没有任何粉丝", text(myFans, R.id.tv_empty));

		// he follows only the official account: the users he follows come with some to follow
		UI_MyStarList stars = start(UI_MyStarList.class, new Intent());
		Gallery gallery = stars.findViewById(R.id.gallery);
		waitUntil("recommended users", () -> gallery.getCount() > 0);
		assertEquals(View.VISIBLE, stars.findViewById(R.id.layout_guide).getVisibility());
		int recommended = gallery.getCount();
		// Tapping a recommended user and confirming is expected to follow all of them: with three
		// recommended, the list then holds 1 + 3 = 4 rows.
		gallery.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitUntil("the users he now follows", () -> rows(stars).size() == 1 + recommended);
		// The guide is expected hidden once he follows more than the one account.
		assertEquals(View.GONE, stars.findViewById(R.id.layout_guide).getVisibility());
	}

	@Test
	public void findFriends() {
		// a place of our own: the phone is there (as its map sets it), and so are our homes
		long n = System.nanoTime() % 100000;
		// n is below 100000, so x runs from 100000000 to 109999900 in steps of 100; n = 12345
		// gives 101234500, a point per run.
		Point here = new Point(100000000 + (int) n * 100, 30000000);
		// The app's position is set directly to the same point the homes below use.
		PiaoaoApplication.getInstance().setMyPosition(here);
		String hisNick = "寻" + n + "友", town = "乡" + n;
		long him = user(newEmail(), hisNick);
		// home() saves town and point for whoever user() last logged in, so both users share them.
		home(town, here);
		// The second user stays logged in and does the searching.
		user(newEmail(), "找" + n);
		home(town, here);

		UI_SearchFriends search = start(UI_SearchFriends.class, new Intent());
		// the person taps into the search box (Robolectric reports the focus it is told)
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_input));
		// The word n + "友" matches 寻n友 but not 找n, so the word search is expected to list him
		// alone.
		type(search, R.id.et_search_input, n + "友");
		search.findViewById(R.id.btn_search).performClick();
		waitUntil("users by a word", () -> rows(search).equals(List.of(hisNick)));
		int[] ids = { R.id.btn_find_townee, R.id.btn_find_neighbour, R.id.btn_new_join_friend, R.id.btn_online_friends, R.id.btn_popularity_star };
		for (int i = 0; i < ids.length; i++) {
			search.findViewById(ids[i]).performClick();
			// The first four categories expect him first; the last, by popularity, expects the
			// official account.
			String first = i < 4 ? hisNick : "官方账号";
			// the answer has come when the progress dialog of this search closes
			android.app.Dialog progress = ShadowDialog.getLatestDialog();
			// progress is captured right after the click, so the wait is tied to this search's
			// dialog.
			waitUntil("users by category " + i, () -> !progress.isShowing() && !rows(search).isEmpty() && rows(search).get(0).equals(first));
			// Town and neighbour lists are expected to hold exactly one row, him, without the
			// searcher.
			if (i < 2)
				assertEquals(1, rows(search).size());
		}
		search.findViewById(R.id.btn_find_townee).performClick();
		waitUntil("the townee", () -> rows(search).size() == 1);
		((ListView) search.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals(him, shadowOf(search).getNextStartedActivity().getLongExtra("USER_ID", 0));
	}

	/** Nobody follows himself or leaves the official account; neither page offers a blacklist or memo. */
	@Test
	public void followRules() {
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		// me is the user's own page; uid 1 is the account the comment below says is followed since
		// registration.
		for (long uid : new long[] { me, 1 }) {
			UI_UserHomePage page = userPage(uid);
			waitUntil("the page", () -> text(page, R.id.tv_nickname).length() > 0);
			// The operator button, memo or blacklist, is expected hidden on both pages.
			assertEquals(View.GONE, page.findViewById(R.id.operator_img).getVisibility());
			page.findViewById(R.id.user_home_follow).performClick();
			if (uid == 1) // followed since I registered: asked first
				press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			// Each attempt is expected to end in a toast chosen by whose page it is.
			assertEquals(page.getString(uid == me ? R.string.follow_self_error : R.string.unfollow_piaoone_error), ShadowToast.getTextOfLatestToast());
		}
		// The refused unfollow is expected to leave bit 2 of the relation set.
		assertEquals(2, info(1).relationWithMe & 2);
	}

	/** His settings let only his fans write to him and read his birthday; his phone only he sees. */
	@Test
	public void whatHeLetsStrangersAndFansSee() {
		long him = user(newEmail(), "私" + System.nanoTime() % 100000);
		// mine is his info, since user() just logged him in.
		UserInfo mine = GlobalField.myUserInfo;
		// Month 0 is January, and noon keeps the date under any zone offset of less than twelve
		// hours, so 1988年1月2日 is shown.
		mine.userInfoDetail.birthday = new java.util.GregorianCalendar(1988, 0, 2, 12, 0).getTimeInMillis();
		mine.userInfoSimple.phoneNum = "13800000000";
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.modifyMyUserInfo(mine, cb, h));
		PersonalSetting set = setting(him);
		// With these two settings the loop expects the letter button and the birthday to be open
		// to fans only.
		set.birthdayVisibility = 0x24;
		set.imMessagePermission = 4;
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.modifyPersonalSetting(set, cb, h));
		loggedIn();
		// The first pass views him as a stranger and ends by following him, so the second pass
		// views him as a fan.
		for (boolean fan : new boolean[] { false, true }) {
			UI_UserHomePage page = userPage(him);
			waitUntil("his page", () -> text(page, R.id.operator_img).equals(fan ? "设置备注" : "加入黑名单"));
			// the letter button waits for his setting, which comes in its own answer
			waitUntil("his setting", () -> org.robolectric.util.ReflectionHelpers.getField(page, "personalSetting") != null);
			page.findViewById(R.id.user_home_im).performClick();
			Intent letter = shadowOf(page).getNextStartedActivity();
			// A refused letter starts no activity, so the next started intent is null for a
			// stranger.
			assertEquals(fan, letter != null);
			if (!fan)
				assertEquals(page.getString(R.string.cant_talk), ShadowToast.getTextOfLatestToast());
			page.findViewById(R.id.user_home_detail).performClick();
			UI_UserDetailInfo detail = (UI_UserDetailInfo) next(page);
			// His phone is expected to read 保密 in both passes.
			waitUntil("his profile", () -> text(detail, R.id.tv_phone).endsWith("保密"));
			assertEquals(fan ? "生日：1988年1月2日" : "生日：保密", text(detail, R.id.tv_birthday));
			if (!fan) {
				page.findViewById(R.id.user_home_follow).performClick();
				waitUntil("followed", () -> text(page, R.id.operator_img).equals("设置备注"));
			}
		}
	}

	/** A blank word is not searched; a word nobody has is told. */
	@Test
	public void searchWithoutResults() {
		loggedIn();
		UI_SearchFriends search = start(UI_SearchFriends.class, new Intent());
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_input));
		type(search, R.id.et_search_input, "  ");
		// Counting shown dialogs before and after the click reveals whether the search opened a
		// progress dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "please wait"
		// A nanoTime suffix makes a word no user has.
		type(search, R.id.et_search_input, "无此人" + System.nanoTime());
		search.findViewById(R.id.btn_search).performClick();
		waitUntil("the answer", () -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals("对不起，没有搜到任何结果！", text(search, R.id.tv_empty));
		assertEquals(View.GONE, search.findViewById(R.id.layout_search).getVisibility());
	}

	/** Lists hold 30 users a page; "more" brings the next page. */
	@Test
	public void longListsPage() {
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		// 31 users, one more than a page holds.
		Long[] ids = new Long[31];
		for (int i = 0; i < ids.length; i++) {
			UserInfo u = new UserInfo();
			u.userInfoSimple = new com.melrirel.common.user.UserInfoSimple();
			u.userInfoSimple.email = newEmail();
			u.userInfoSimple.nickName = "页" + i;
			// The registration answer is a Number, read as the new uid.
			ids[i] = ((Number) ls((cb, h) -> PiaoaoApplication.getInstance().ls.registerNewUser("secret1", u, "c", "p", cb, h))).longValue();
		}
		// All 31 uids go in one call; the lists below then expect them among the logged-in user's
		// follows.
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.changeUserRelations(ids, 0, cb, h));
		UI_MyStarList stars = start(UI_MyStarList.class, new Intent());
		// 31 follows plus the account followed since registration make 32: the first page holds 30
		// and "more" adds the remaining 2.
		waitUntil("the first page", () -> rows(stars).size() == 30);
		more(stars);
		waitUntil("the next page", () -> rows(stars).size() == 32);
		// Opened on the user's own uid with Type 1, this list is expected to page the same 32
		// follows.
		HisFriendsList his = start(HisFriendsList.class, new Intent().putExtra("UID", me).putExtra("Type", 1));
		waitUntil("his first page", () -> rows(his).size() == 30);
		more(his);
		waitUntil("his next page", () -> rows(his).size() == 32);
	}

	/** The avatar is not changed when it cannot be uploaded; leaving without saving keeps the profile. */
	@Test
	public void profileNotSaved() throws Exception {
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		String nick = GlobalField.myUserInfo.userInfoSimple.nickName;
		UI_DetailInfoEdit edit = start(UI_DetailInfoEdit.class, new Intent());
		edit.findViewById(R.id.btn_nickname_setting).performClick();
		answer("改了");
		edit.findViewById(R.id.btn_back).performClick();
		// The negative button on leaving discards the edit, so the server keeps the old nickname.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(edit.isFinishing());
		assertEquals(nick, info(me).userInfoSimple.nickName);

		UI_DetailInfoEdit again = start(UI_DetailInfoEdit.class, new Intent());
		again.findViewById(R.id.btn_head_setting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = asked(again);
		// Both connection types are marked disconnected before the gallery result arrives, so the
		// avatar upload runs with no network.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) // the phone goes offline
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitUntil("the failure told", () -> again.getString(R.string.modify_detail_info_fail_upload_head_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The avatar URL is expected to stay null, unchanged by the failed upload.
		assertNull(GlobalField.myUserInfo.userInfoSimple.avatarURL);
	}

	// ---- helpers ----

	/** Presses the "more" button under a list. */
	static void more(Activity a) {
		// The "more" button lives in the last adapter row, so that row's view is built and its
		// button clicked; the list must hold at least one row.
		ListView l = a.findViewById(R.id.list);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.btn_more).performClick();
	}

	/** Sets the logged-in user's home town and living place. */
	static void home(String town, Point place) {
		UserInfo me = GlobalField.myUserInfo;
		me.userInfoDetail.homePlaceDisc = town;
		me.userInfoDetail.livingPlace = place;
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.modifyMyUserInfo(me, cb, h));
	}

	/** The nick names in a list of users. */
	static List<String> rows(Activity a) {
		// A null adapter yields an empty list, and rows without tv_user_nick_name are skipped, so
		// the sizes the tests await count users only.
		ListAdapter l = ((ListView) a.findViewById(R.id.list)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; l != null && i < l.getCount(); i++) {
			// Each row's view is built fresh from the adapter, without a parent.
			TextView t = l.getView(i, null, null).findViewById(R.id.tv_user_nick_name);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}

	/** Logs in through the login screen, which then opens the main frame. */
	static void login(String email) {
		// The password is the one user() and longListsPage register with.
		UI_Login login = start(UI_Login.class, new Intent());
		type(login, R.id.et_account, email);
		type(login, R.id.et_pw, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitForNext(login, UI_TopFrame.class);
	}

	/** Registers a user and logs him in; he acts until the next one logs in. His uid. */
	static long user(String email, String nick) {
		// The uid is read from GlobalField once the guide shows, so it is the newly registered
		// user's.
		waitForNext(register(email, "secret1", nick), UI_Guide.class);
		return GlobalField.myUserInfo.uid;
	}

	/** A user's page, opened as a list row opens it. */
	static UI_UserHomePage userPage(long uid) {
		// The intent carries the uid in "USER_ID", the extra the list rows were checked to send.
		return start(UI_UserHomePage.class, new Intent(PiaoaoApplication.getInstance(), UI_UserHomePage.class).putExtra("USER_ID", uid));
	}

	/** The fifth tab of the main frame, reached from the guide. */
	static ActivityController<UI_SelfCenter> selfCenter(UI_Guide guide) {
		// The guide's experience button opens the main frame, where the user centre tab carries
		// the tag TAB_HOME.
		guide.findViewById(R.id.btn_experience).performClick();
		UI_TopFrame top = waitForNext(guide, UI_TopFrame.class);
		top.findViewById(R.id.rb_user_center).performClick();
		assertEquals("TAB_HOME", top.getTabHost().getCurrentTabTag());
		// Robolectric cannot host a tab's activity (LocalActivityManager): start it as the tab would.
		return Robolectric.buildActivity(UI_SelfCenter.class, new Intent(top, UI_SelfCenter.class)).setup();
	}

	/** Types into the edit box of the latest dialog and presses its OK button. */
	static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a dialog's button (its handler runs on the main looper). */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs work posted by the click handler before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the activity last asked of another for a result. */
	static Intent asked(Activity a) {
		ShadowActivity.IntentForResult it;
		// Intents started with a negative request code are plain starts and are skipped; the first
		// with a code of zero or more is returned.
		while ((it = shadowOf(a).getNextStartedActivityForResult()).requestCode < 0)
			;
		return it.intent;
	}

	/** Whether the image view shows a picture. */
	static boolean shown(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Any other drawable type, or a BitmapDrawable without a bitmap, counts as not shown.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	/**
	 * Writes an 8 by 8 PNG, creating missing parent directories first so paths chosen by the app
	 * or the test can be written.
	 */
	static void writePng(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A picture post of the logged-in user, its picture uploaded as the app uploads it. */
	static void postPicture() {
		// The upload must report success before the post is made.
		assertTrue(Utils.uploadImage(GlobalField.myUserInfo.uid, 4, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		PiaoXin x = new PiaoXin();
		// The post embeds the URL held in GlobalField.piaoxinImageUrl, read after the upload, in
		// an img tag.
		x.content = "看图<img src=\"" + GlobalField.piaoxinImageUrl + "\"/>";
		ls((cb, h) -> PiaoaoApplication.getInstance().ls.postPiaoXin(x, true, cb, h));
	}

	/**
	 * The profile as the logged-in user gets it, which includes memoname and relationWithMe
	 * towards that user.
	 */
	static UserInfo info(long uid) {
		return (UserInfo) ls((cb, h) -> PiaoaoApplication.getInstance().ls.getUserInfo(uid, cb, h));
	}

	static PersonalSetting setting(long uid) {
		return (PersonalSetting) ls((cb, h) -> PiaoaoApplication.getInstance().ls.getPersonalSetting(uid, cb, h));
	}

	static UserStatisticsInfo stats(long uid) {
		return (UserStatisticsInfo) ls((cb, h) -> PiaoaoApplication.getInstance().ls.getUserStatistics(uid, cb, h));
	}

	/** Calls the logic server through the app's adapter as the logged-in user; the answer. */
	static Object ls(BiConsumer<IFActivityCallback, HttpClient> invoke) {
		// A Throwable answer fails the test as an AssertionError carrying it, so a server error
		// surfaces at the calling line.
		Object r = call(invoke);
		if (r instanceof Throwable)
			throw new AssertionError(r);
		return r == "" ? null : r;
	}
}
