/*
 * Exercises the map screens under Robolectric: the map tab, the point picker used by posting and
 * circle creation, a post's place view, and how a GPS fix becomes the user's position. fix() feeds
 * positions through the shadow LocationManager, openMap() builds MapActivity and waits until its
 * tile grid is drawn, and tap() and drag() send raw touch events. The helpers read private MapView
 * state by reflection (myView, mapItems, drawItems, piaos) and convert between screen pixels and
 * coordinates with the view's own gpsUtil. This lets tests tap a chosen place and compare where it
 * landed within a small tolerance.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.GetCircleInfoResult;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.ui.customview.MapView;
import com.torriren.util.GpsUtil;

/** The map tab, searching a place, picking a point, a post's place, and my position. */
public class MapTest extends AppTest {

	// ---- jobs ----

	@Test
	public void mapShowsTilesAroundMeAndTheNearbyPostsAsMarkers() {
		loggedIn();
		// The fix is given before the map opens, so the map starts centred on it at zoom 13.
		fix(31.2304, 121.4737);
		ActivityController<MapActivity> c = openMap();
		MapActivity map = c.get();
		MapView mv = view(map);
		assertAtCentre(mv, 31.2304, 121.4737);
		assertEquals(13, mv.getZoomLevel());
		// Two posts from one spot, which end up in the same marker cell.
		publishFrom(c, "map a");
		publishFrom(c, "map b");
		fix(31.2304, 121.4937); // I walk 1.9 km east; "auto location" takes me back to my position
		menu(map, R.id.autoLocation);
		assertAtCentre(mv, 31.2304, 121.4937);
		publishFrom(c, "map c");
		// Two cells: one with "map a" and "map b", the other with "map c" 0.02° of longitude east,
		// about 0.02 × 111.32 km × cos 31.23° ≈ 1.9 km.
		waitUntil("markers", () -> cells(mv).size() == 2);

		// Tapping a cell that holds two posts opens a list of them; the failure message shows the
		// rows that were read.
		tap(mv, onScreen(mv, 31.2304, 121.4737));
		MapPiaoXinsActivity group = waitForNext(map, MapPiaoXinsActivity.class);
		String rows = shown(group.findViewById(R.id.list));
		assertTrue(rows, rows.contains("map a") && rows.contains("map b") && !rows.contains("map c"));
		// A cell with a single post shows that post inline on the map instead, and tapping it
		// opens the post's detail.
		tap(mv, onScreen(mv, 31.2304, 121.4937));
		assertTrue(shown(map.findViewById(R.id.piaoxin_on_map)).contains("map c"));
		map.findViewById(R.id.piaoxin_on_map).performClick();
		assertTrue(shown(waitForNext(map, UI_PiaomsgDetail.class).getWindow().getDecorView()).contains("map c"));

		// Each zoom waits until the level has changed and every tile of the new level is loaded.
		zoom(map, R.id.zoomIn, 14);
		zoom(map, R.id.zoomOut, 13);
		drag(mv, -120, 0); // along one axis only, then back to my position
		menu(map, R.id.autoLocation);
		assertAtCentre(mv, 31.2304, 121.4937);
	}

	@Test
	public void searchingAPlaceMovesTheMapThereAndConfirmingMakesItMyPosition() {
		loggedIn();
		fix(30.2741, 120.1551);
		MapActivity map = openMap().get();
		MapView mv = view(map);
		// The manual locating item shows a search box, and the key is typed as "lat,lon".
		menu(map, R.id.handlocation);
		type(map, R.id.et_location, "29.8683,121.5440");
		map.findViewById(R.id.btn_location_search).performClick();
		waitUntil("the place", () -> map.findViewById(R.id.map_confirm).getVisibility() == View.VISIBLE);
		assertEquals(map.getString(R.string.drag_map_check_location_click_sure), ShadowToast.getTextOfLatestToast());
		assertAtCentre(mv, 29.8683, 121.5440);
		// The place under a point 60 px right of and 40 px above the centre is read before the
		// tap, so the expected place does not depend on how the map moves afterwards.
		PointF at = new PointF(mv.getWidth() / 2f + 60, mv.getHeight() / 2f - 40);
		GpsUtil.Point chosen = under(mv, at);
		tap(mv, at);
		map.findViewById(R.id.map_confirm).performClick();
		waitUntil("confirmed", () -> map.findViewById(R.id.map_confirm).getVisibility() == View.GONE);
		// Formatting choose_location_result with an empty argument gives the toast's fixed prefix;
		// what follows it is the chosen place as "lat,lon".
		String told = ShadowToast.getTextOfLatestToast(), result = map.getString(R.string.choose_location_result, "");
		assertTrue(told, told.startsWith(result));
		assertNear(chosen, point(told.substring(result.length())));
		assertAtCentre(mv, chosen.latitude, chosen.longitude);
		// Confirming also makes the chosen place the app's position.
		assertNear(chosen, PiaoaoApplication.myPosition);
	}

	@Test
	public void aPickedPointGoesBackToThePostAndToTheNewCircle() {
		loggedIn();
		fix(30.5928, 114.3055);
		ActivityController<MapActivity> c = openMap();
		c.get().findViewById(R.id.golbal_menu_publish).performClick();
		// Robolectric leaves the map resumed when the publish screen opens over it, so it is
		// paused here by hand.
		c.pause();
		UI_PublishPiao publish = waitForNext(c.get(), UI_PublishPiao.class);
		// The publish screen starts with the current fix as "lat,lon".
		waitUntil("my place", () -> text(publish, R.id.tv_location_dis).equals("30.5928,114.3055"));
		publish.findViewById(R.id.btn_location).performClick();
		IntentForResult asked = startedForResult(publish, MapInsertPointActivity.class);
		MapInsertPointActivity picker = start(MapInsertPointActivity.class, asked.intent);
		MapView pv = view(picker);
		waitUntil("tiles", () -> drawn(pv));
		// The picker opens at zoom 16 with its flag on the fix; Point takes longitude first, so
		// 114.3055 becomes 114305500 and 30.5928 becomes 30592800.
		assertEquals(16, pv.getZoomLevel());
		assertNear(pv.getFlagPointOnMap(), new Point(114305500, 30592800));
		// After a drag, the place under the tap point is read; zooming in before confirming must
		// not move the flag away from it.
		drag(pv, -100, 60);
		PointF at = new PointF(pv.getWidth() / 2f + 40, pv.getHeight() / 2f + 30);
		GpsUtil.Point picked = under(pv, at);
		tap(pv, at);
		zoom(picker, R.id.zoomIn, 17);
		picker.findViewById(R.id.button_insertpoint).performClick();
		returnResult(picker, publish, asked);
		waitUntil("the picked place", () -> !text(publish, R.id.tv_location_dis).equals("30.5928,114.3055"));
		assertNear(picked, point(text(publish, R.id.tv_location_dis)));
		type(publish, R.id.et_input, "posted at the picked point");
		publish.findViewById(R.id.btn_publish).performClick();
		waitUntil("published", publish::isFinishing);
		// The casts truncate toward zero; the query goes straight through ls at that point, and
		// its first item must be the new post.
		Point p = new Point((int) (picked.longitude * 1e6), (int) (picked.latitude * 1e6));
		PiaoXinPage there = (PiaoXinPage) call((cb, h) -> PiaoaoApplication.getInstance().ls.queryPiaoMessages(p, 20, null, null, 0, 30, cb, h));
		assertEquals("posted at the picked point", there.items[0].content);

		String name = "圈" + System.nanoTime() % 100000000;
		UI_CreateNewCircle create = start(UI_CreateNewCircle.class, new Intent());
		type(create, R.id.et_circle_name, name);
		create.findViewById(R.id.rb_choose_location).performClick();
		asked = startedForResult(create, MapInsertPointActivity.class);
		picker = start(MapInsertPointActivity.class, asked.intent);
		MapView cv = view(picker);
		// Opened from circle creation, the picker shows its radius controls, starting at 5.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.radio_operate).getVisibility());
		assertEquals("5", text(picker, R.id.et_radio));
		// Two taps on iv_zoom_in take the radius from 5 to 7, and the bounds checked below sit
		// 70000 E6 units from the centre: ten thousand per unit, as with CircleTest's radius 3
		// sent as 30000.
		picker.findViewById(R.id.iv_zoom_in).performClick();
		picker.findViewById(R.id.iv_zoom_in).performClick();
		at = new PointF(cv.getWidth() / 2f - 30, cv.getHeight() / 2f + 20);
		GpsUtil.Point centre = under(cv, at);
		tap(cv, at);
		picker.findViewById(R.id.button_insertpoint).performClick();
		returnResult(picker, create, asked);
		create.findViewById(R.id.btn_create_circle).performClick();
		waitUntil("created", create::isFinishing);
		// The circle is read back by name through ls.
		PiaoCircle circle = ((GetCircleInfoResult) call((cb, h) -> PiaoaoApplication.getInstance().ls.getCircleInfo(name, cb, h))).piaoCircle;
		assertNear(centre, circle.center);
		assertEquals(circle.center.latitudeE6 + 70000, circle.outRect.maxLatitudeE6);
		assertEquals(circle.center.longitudeE6 - 70000, circle.outRect.minLongitudeE6);
	}

	@Test
	public void aPostsDetailShowsItsPlaceOnTheMap() {
		loggedIn();
		fix(22.5431, 114.0579);
		ActivityController<MapActivity> c = openMap();
		MapView mv = view(c.get());
		publishFrom(c, "where was this");
		// One post gives one cell; tapping it shows the post inline, and the inline view opens the
		// detail.
		waitUntil("its marker", () -> cells(mv).size() == 1);
		tap(mv, onScreen(mv, 22.5431, 114.0579));
		c.get().findViewById(R.id.piaoxin_on_map).performClick();
		UI_PiaomsgDetail detail = waitForNext(c.get(), UI_PiaomsgDetail.class);
		detail.findViewById(R.id.btn_location).performClick();
		MapPiaoXinPositionActivity place = waitForNext(detail, MapPiaoXinPositionActivity.class);
		MapView pv = view(place);
		waitUntil("tiles", () -> drawn(pv));
		// The place view opens at zoom 16, centred on the post's place with its flag there.
		assertEquals(16, pv.getZoomLevel());
		assertAtCentre(pv, 22.5431, 114.0579);
		assertNear(pv.getFlagPointOnMap(), new Point(114057900, 22543100));
	}

	@Test
	public void myPositionComesFromTheDeviceAndIsRestoredWhenLocatingIsOff() {
		loggedIn();
		fix(23.1291, 113.2644);
		MapActivity map = openMap().get();
		assertAtCentre(view(map), 23.1291, 113.2644);
		fix(23.1391, 113.2744); // the device moves; the map follows when asked
		menu(map, R.id.autoLocation);
		assertAtCentre(view(map), 23.1391, 113.2744);

		// With GPS turned off, a newly opened map gets no fix and asks whether to open the
		// location settings.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MapActivity> again = openMap();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(shown(d.getWindow().getDecorView()).contains(map.getString(R.string.enter_location_setting)));
		((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining gives the last-location toast, and the map centres on the last fix,
		// 23.1391,113.2744.
		assertTrue(ShadowToast.showedToast(map.getString(R.string.location_fail_last_location)));
		assertAtCentre(view(again.get()), 23.1391, 113.2744);
	}

	// ---- rules and errors ----

	@Test
	public void onlyThePostsOfTheVisibleAreaAreAsked() {
		loggedIn();
		fix(24.4798, 118.0894);
		ActivityController<MapActivity> c = openMap();
		MapView mv = view(c.get());
		// The "near" post, at the fix.
		publishFrom(c, "near");
		c.get().findViewById(R.id.golbal_menu_publish).performClick();
		c.pause();
		UI_PublishPiao publish = waitForNext(c.get(), UI_PublishPiao.class);
		waitUntil("my place", () -> text(publish, R.id.tv_location_dis).equals("24.4798,118.0894"));
		publish.findViewById(R.id.btn_location).performClick();
		IntentForResult asked = startedForResult(publish, MapInsertPointActivity.class);
		MapInsertPointActivity picker = start(MapInsertPointActivity.class, asked.intent);
		// btn_open shows the picker's search box.
		picker.findViewById(R.id.btn_open).performClick();
		type(picker, R.id.et_location, "24.4798,118.1694"); // 8 km east: off the screen at zoom 13
		picker.findViewById(R.id.btn_location_search).performClick();
		// The box hides again once the place is found.
		waitUntil("the place", () -> picker.findViewById(R.id.et_location).getVisibility() != View.VISIBLE);
		picker.findViewById(R.id.button_insertpoint).performClick();
		returnResult(picker, publish, asked);
		waitUntil("the picked place", () -> !text(publish, R.id.tv_location_dis).equals("24.4798,118.0894"));
		assertNear(new GpsUtil.Point(118.1694, 24.4798), point(text(publish, R.id.tv_location_dis)));
		type(publish, R.id.et_input, "far");
		publish.findViewById(R.id.btn_publish).performClick();
		waitUntil("published", publish::isFinishing);
		// Back on the map, only the near post is fetched and marked: one cell holding one post,
		// since 0.08° of longitude at 24.48°N is about 8.1 km.
		c.resume();
		waitUntil("the near marker", () -> cells(mv).size() == 1);
		assertEquals(1, marked(mv).size());
		// Two levels out, the visible area is wide enough that the far post joins the marked list.
		zoom(c.get(), R.id.zoomOut, 12);
		zoom(c.get(), R.id.zoomOut, 11);
		waitUntil("the far marker", () -> marked(mv).size() == 2);
	}

	@Test
	public void anEmptySearchAndAPlaceNotFoundAreTold() {
		loggedIn();
		MapActivity map = openMap().get();
		menu(map, R.id.handlocation);
		// An empty box gets a toast asking for a keyword.
		map.findViewById(R.id.btn_location_search).performClick();
		waitUntil("asked for a keyword", () -> ShadowToast.showedToast("请输入搜索关键字"));
		type(map, R.id.et_location, "Atlantis");
		map.findViewById(R.id.btn_location_search).performClick();
		// A place not found is reported in a dialog, and the confirm button stays hidden.
		waitUntil("not found", () -> told(map.getString(R.string.city_not_match)));
		assertEquals(View.GONE, map.findViewById(R.id.map_confirm).getVisibility());

		// Dismissed so that told() does not match this dialog during the picker's search.
		ShadowDialog.getLatestDialog().dismiss();
		// The picker can also be started on its own, with a position in its intent.
		MapInsertPointActivity picker = start(MapInsertPointActivity.class, new Intent()
				.putExtra("latitudeE6", 39909221).putExtra("longitudeE6", 116397625));
		picker.findViewById(R.id.btn_open).performClick();
		type(picker, R.id.et_location, "Atlantis");
		picker.findViewById(R.id.btn_location_search).performClick();
		waitUntil("not found", () -> told(map.getString(R.string.city_not_match)));
		picker.findViewById(R.id.btn_open).performClick(); // "find" again closes the search box
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.et_location).getVisibility());
	}

	@Test
	public void theRadiusStaysWithinItsBoundsAndIsRequired() {
		loggedIn();
		UI_CreateNewCircle create = start(UI_CreateNewCircle.class, new Intent());
		create.findViewById(R.id.rb_choose_location).performClick();
		IntentForResult asked = startedForResult(create, MapInsertPointActivity.class);
		MapInsertPointActivity picker = start(MapInsertPointActivity.class, asked.intent);
		// 5 is the lowest radius: zooming out from it leaves 5.
		picker.findViewById(R.id.iv_zoom_out).performClick();
		assertEquals("5", text(picker, R.id.et_radio));
		// A typed 100 is not raised by zooming in, so 100 is the upper end.
		type(picker, R.id.et_radio, "100");
		picker.findViewById(R.id.iv_zoom_in).performClick();
		assertEquals("100", text(picker, R.id.et_radio));
		// An empty radius is refused with a toast, and the picker stays open.
		type(picker, R.id.et_radio, "");
		picker.findViewById(R.id.button_insertpoint).performClick();
		assertEquals("半径值没有设置", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// The other button closes the picker with RESULT_CANCELED.
		picker.findViewById(R.id.button_notinsertpoint).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void withoutAFixTheMapFallsBackAndAutoLocationTurnsToManual() {
		loggedIn();
		// With no fix given, the map falls back to the default centre 39.909221,116.397625 and
		// says so in a toast.
		MapActivity map = openMap().get();
		assertTrue(ShadowToast.showedToast(map.getString(R.string.location_fail_default_beijing)));
		assertAtCentre(view(map), 39.909221, 116.397625);
		// Auto location without a fix first asks the user to wait, then shows the manual locating
		// layout.
		menu(map, R.id.autoLocation);
		assertEquals(map.getString(R.string.wait_for_location), ShadowToast.getTextOfLatestToast());
		waitUntil("manual locating", () -> map.findViewById(R.id.map_location_layout).getVisibility() == View.VISIBLE);
	}

	// ---- helpers ----

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix, given to the location service as the device would. */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
	}

	/** The map tab with its tiles drawn; UI_TopFrame's tab host starts it with this intent. */
	private static ActivityController<MapActivity> openMap() {
		// setup() takes the activity through create, start, resume and visible before the wait for
		// tiles.
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup();
		waitUntil("tiles", () -> drawn(view(c.get())));
		return c;
	}

	private static MapView view(Activity a) {
		return ReflectionHelpers.getField(a, "myView");
	}

	private static void menu(MapActivity map, int item) {
		// The location menu opens from the title bar's location button, and the item is clicked
		// only after that.
		map.findViewById(R.id.golbal_menu_location).performClick();
		map.findViewById(item).performClick();
	}

	/** Publishes from the map's title bar; the map is paused meanwhile and resumes after. */
	private static void publishFrom(ActivityController<MapActivity> map, String text) {
		map.get().findViewById(R.id.golbal_menu_publish).performClick();
		map.pause();
		UI_PublishPiao p = waitForNext(map.get(), UI_PublishPiao.class);
		type(p, R.id.et_input, text);
		p.findViewById(R.id.btn_publish).performClick();
		waitUntil("publishing " + text, p::isFinishing);
		map.resume();
	}

	private static void zoom(Activity a, int button, int level) {
		a.findViewById(button).performClick();
		MapView mv = view(a);
		// Waits for both the new level and every tile at that level.
		waitUntil("zoom " + level, () -> mv.getZoomLevel() == level && drawn(mv));
	}

	/** Every tile of the grid is of the current zoom and has its picture (not the placeholder). */
	private static boolean drawn(MapView mv) {
		Map<String, MapView.MapItem> tiles = ReflectionHelpers.getField(mv, "mapItems");
		// An empty grid counts as not drawn, since allMatch is true when there are no tiles.
		return !tiles.isEmpty() && tiles.values().stream().allMatch(t -> t.bitmap != null && t.mapZ == mv.getZoomLevel());
	}

	/** The marker cells drawn on the map. */
	private static Map<String, ?> cells(MapView mv) {
		// Each cell is one marker group; cells() counts groups, while marked() counts the posts
		// inside them.
		return ReflectionHelpers.getField(mv, "drawItems");
	}

	private static List<PiaoXin> marked(MapView mv) {
		List<PiaoXin> l = new ArrayList<>();
		// Collects every cell's "piaos" list into one list of posts.
		for (Object cell : cells(mv).values())
			l.addAll(ReflectionHelpers.<List<PiaoXin>>getField(cell, "piaos"));
		return l;
	}

	private static PointF onScreen(MapView mv, double lat, double lon) {
		// gps2Point gives a point in the map's scrolled content; subtracting the scroll gives view
		// coordinates, which touch events use. GpsUtil.Point takes longitude first.
		PointF p = mv.gpsUtil.gps2Point(new GpsUtil.Point(lon, lat), mv.firstCenterPoint, mv.bottomRightPoint, mv.topLeftPoint);
		return new PointF(p.x - mv.getScrollX(), p.y - mv.getScrollY());
	}

	/** The place drawn at a point of the screen. */
	private static GpsUtil.Point under(MapView mv, PointF p) {
		// The inverse of onScreen: the scroll is added back before converting.
		return mv.gpsUtil.point2Gps(new PointF(p.x + mv.getScrollX(), p.y + mv.getScrollY()), mv.firstCenterPoint,
				mv.bottomRightPoint, mv.topLeftPoint);
	}

	private static void assertAtCentre(MapView mv, double lat, double lon) {
		PointF p = onScreen(mv, lat, lon);
		// The place must fall within 1.5 px of the view's centre on each axis.
		assertEquals(mv.getWidth() / 2f, p.x, 1.5f);
		assertEquals(mv.getHeight() / 2f, p.y, 1.5f);
	}

	/** A place shown as "lat,lon". */
	private static Point point(String shown) {
		String[] s = shown.split(",");
		// Point takes longitude first; rounding keeps 30.5928 at 30592800, where a plain cast of
		// 30.5928 × 1e6 can fall one short.
		return new Point((int) Math.round(Double.parseDouble(s[1]) * 1e6), (int) Math.round(Double.parseDouble(s[0]) * 1e6));
	}

	private static void assertNear(GpsUtil.Point want, Point got) {
		// The tolerance is 2e-5 degrees, about 2.2 m of latitude, which allows for a place
		// converted to pixels and back.
		assertEquals(want.latitude, got.latitudeE6 / 1e6, 2e-5);
		assertEquals(want.longitude, got.longitudeE6 / 1e6, 2e-5);
	}

	private static void tap(View v, PointF p) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart, with no move between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at the view's centre and moves in five equal steps 20 ms apart, so dx = −120
		// moves 24 px per step, then lifts at the end point.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static boolean told(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is showing counts, and its whole window is searched, title and
		// buttons included.
		return d != null && d.isShowing() && shown(d.getWindow().getDecorView()).contains(message);
	}

	/** The texts a person sees in a view. */
	private static String shown(View v) {
		// A hidden view and all its children add nothing.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		// A ListView's rows are built from its adapter rather than read from its child views, so
		// every row counts, not only those laid out.
		if (v instanceof ListView)
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
				s.append(shown(((ListView) v).getAdapter().getView(i, null, (ViewGroup) v)));
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(shown(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
