/*
 * Drives the post screens end to end under Robolectric. Helpers create posts and replies directly
 * through the application's ls service via call and read back the service's result objects. The
 * tests start activities, tap views, and feed camera, gallery, microphone and web-page results
 * back by hand, then use waitUntil until server data shows in the lists. Each test tags its text
 * with System.nanoTime, so rows left on the server by earlier runs cannot match. The @Before hook
 * mounts external storage for every test, because the camera, recording and save steps write files
 * there.
 */
package com.torriren.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.PostPiaoXinResult;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.ui.customview.MyView;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Recorder;
import com.torriren.util.Utils;

/** Piaoxin: the lists, publish, read, reply, the reply chain, picture preview, my posts and his posts. */
public class PiaoxinTest extends AppTest {

	/** The device has its SD card in. */
	@Before
	public void sdCard() {
		// Runs before every test. SettingsTest, which has no such hook, shows the app answering an
		// unmounted card with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** What the person reads in the rows of a list: the text of each post row. */
	static List<String> rows(ListView lv) {
		return rows(lv, R.id.tv_content);
	}

	/**
	 * Reads only the adapter's data positions: it starts after the header views and stops before
	 * the footer views, so a pull header or a more row is never read. Each row is built fresh by
	 * getView with no convertView, and its TextView with the given id supplies the text. A row
	 * without that id throws a NullPointerException.
	 */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * Publishes a top-level post at the app's current position straight through the service,
	 * bypassing the UI, and returns the new pid. Passing true here is what sets it apart from
	 * reply, which passes false and sets a parentPID.
	 */
	static long post(String text) {
		PiaoXin p = new PiaoXin();
		p.content = text;
		p.position = PiaoaoApplication.myPosition;
		return ((PostPiaoXinResult) call((cb, c) -> PiaoaoApplication.getInstance().ls.postPiaoXin(p, true, cb, c))).pid;
	}

	/** The person taps into the text box and types; the cursor stays at the end. */
	static void write(Activity a, String text) {
		EditText et = (EditText) a.findViewById(R.id.et_input);
		// Focus moves to the box before the text is set, in the order a real tap followed by
		// typing would give.
		shadowOf(a).setCurrentFocus(et);
		et.setText(text);
		// Putting the cursor after the text means a face inserted later lands at the end. The
		// publish test relies on this when it expects the face code to follow the typed text.
		et.setSelection(text.length());
	}

	/** A small red picture, 40 by 30. */
	static Bitmap picture() {
		// At 40 by 30, tests can check a width of 40 after upload and count 1200 red pixels in the
		// preview.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	/** The footer row ("more") of a list, as the person taps it. */
	static void tapFooter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The last adapter position is taken as the footer. getView builds a fresh row and
		// performClick fires its listener.
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	@Test
	public void listsShowLocalNewestCharmingAndPicturesPageByPage() {
		loggedIn();
		String tag = "L" + System.nanoTime();
		// There are 33 numbered posts plus one picture post, more than one page holds. Newest rows
		// come first, so post 1 is absent from the first page and post 0 appears only after the
		// footer loads the next page.
		long charming = post(tag + " 0");
		for (int i = 1; i < 33; i++)
			post(tag + " " + i);
		// Relation code 4 is set on post 0 alone. The charming list is later expected to show post
		// 0 but not post 1.
		call((cb, c) -> PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(charming, 4, cb, c));
		// The row is expected to read just "tag pic", so the list shows the text without the img
		// tag.
		post(tag + " pic<img src=\"http://ds.service.example:8080/files/none.jpg\"/>");

		UI_PiaoMsgList list = start(UI_PiaoMsgList.class, new Intent());
		ListView local = (ListView) list.findViewById(R.id.dahe_message);
		waitUntil("the local posts", () -> rows(local).contains(tag + " pic"));
		assertFalse(rows(local).contains(tag + " 1"));
		tapFooter(local);
		waitUntil("the next page", () -> rows(local).contains(tag + " 0"));

		// The title opens the menu whose buttons switch between the newest, charming and picture
		// lists.
		list.findViewById(R.id.title).performClick();
		list.findViewById(R.id.btn_newest).performClick();
		assertEquals(list.getString(R.string.latest_melrirel), text(list, R.id.tv_title));
		ListView newest = (ListView) list.findViewById(R.id.list);
		waitUntil("the newest posts", () -> rows(newest).contains(tag + " 2"));
		String late = tag + " late";
		post(late);
		// Position 0 of the newest list is its pull header. Tapping it reloads, and the post made
		// after the first load must come to the top.
		newest.getAdapter().getView(0, null, newest).performClick(); // the pull header, tapped
		waitUntil("the refreshed list", () -> rows(newest).get(0).equals(late));

		list.findViewById(R.id.btn_wonderful).performClick();
		ListView charm = (ListView) list.findViewById(R.id.list_wonderful);
		waitUntil("the charming posts", () -> charm.getAdapter() != null && rows(charm).contains(tag + " 0"));
		assertFalse(rows(charm).contains(tag + " 1"));

		list.findViewById(R.id.btn_piaotu).performClick();
		ListView grid = (ListView) list.findViewById(R.id.piaotu_grid);
		// More than two entries means pictures have come. Each grid row is a ViewGroup of cells;
		// the first cell of row 1 must open the detail of the picture post.
		waitUntil("the pictures", () -> grid.getAdapter().getCount() > 2);
		ViewGroup row = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		row.getChildAt(0).performClick();
		UI_PiaomsgDetail detail = (UI_PiaomsgDetail) next(list);
		assertTrue(text(detail, R.id.tv_content), text(detail, R.id.tv_content).startsWith(tag + " pic"));
	}

	/** A new user who has published enough (20 posts) for level 3, as the app then knows him. */
	static long levelThree() {
		loggedIn();
		for (int i = 0; i < 20; i++)
			post("level " + i);
		long me = GlobalField.myUserInfo.uid;
		// The result is dropped. The call is made so that the user info reflects the 20 posts
		// before screens check the level.
		call((cb, c) -> PiaoaoApplication.getInstance().ls.getUserInfo(me, cb, c));
		return me;
	}

	/** Taps item n of the dialog on top. */
	static void pick(int n) {
		// Acts on whichever AlertDialog is latest. It passes n as both position and id, with a
		// freshly built row view, so the dialog's item listener fires.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(n, null, items), n, n);
	}

	/** The next activity asked for a result, by action or class name, once it is asked. */
	static IntentForResult asked(Activity a, String what) {
		// The one-element array lets the lambda hand its match out.
		IntentForResult[] found = new IntentForResult[1];
		waitUntil(what, () -> {
			IntentForResult it;
			// Each poll drains the queue of activities started for result. Entries matching
			// neither the action nor the component class name are discarded, so a later call
			// cannot find them.
			while ((it = shadowOf(a).getNextStartedActivityForResult()) != null)
				if (what.equals(it.intent.getAction()) || what.equals(it.intent.getComponent() == null ? null : it.intent.getComponent().getClassName()))
					return (found[0] = it) != null;
			return false;
		});
		return found[0];
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog passes its click on through a main-looper message, so idling delivers it
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Weibo sign-in page in WebActivity: the person signs in and the page ends on its callback. */
	static void signInWeibo(Activity from) throws Exception {
		// Takes the WebActivity request and starts it, then fetches the URL its WebView last
		// loaded over real HTTP. It reports onPageFinished at the URL the connection ended on,
		// after any redirects it followed, and returns the web screen's result to the caller.
		IntentForResult asked = asked(from, WebActivity.class.getName());
		WebActivity web = start(WebActivity.class, asked.intent);
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.getInputStream().close();
		shadowOf(page).getWebViewClient().onPageFinished(page, c.getURL().toString());
		returnResult(web, from, asked);
	}

	/** The camera's answer: it writes its picture (a small PNG) where it was asked to. */
	static void takePicture(Activity a) throws Exception {
		// Item 0 of the picture menu is the camera; the gallery tests pick item 1.
		pick(0);
		camera(a);
	}

	/**
	 * Waits for the capture request and writes a PNG of picture() to the EXTRA_OUTPUT path the
	 * screen chose. It then delivers RESULT_OK with no data intent, since the picture is already
	 * at that path.
	 */
	static void camera(Activity a) throws Exception {
		IntentForResult cam = asked(a, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			picture().compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	/** Holds the record button for two seconds; the microphone's recording lands in the sample file. */
	static byte[] record(Activity a, Recorder r) throws Exception {
		View button = a.findViewById(R.id.btn_record);
		// A down event at (1,1) with times 0 starts the recording. The next wait holds until the
		// recorder reports RECORDING_STATE.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitUntil("the recording", () -> r.state() == Recorder.RECORDING_STATE);
		long t = System.currentTimeMillis();
		// Holding for more than two seconds of wall time avoids the too-short refusal that the
		// short-press test sees.
		waitUntil("two seconds held", () -> System.currentTimeMillis() - t > 2000);
		// An AMR header followed by nanoTime makes each recording unique, so it can be matched
		// byte for byte after upload.
		byte[] voice = ("#!AMR\n" + System.nanoTime()).getBytes();
		// The file is written before release, so on ACTION_UP the screen finds these bytes in the
		// recorder's sample file.
		Files.write(r.sampleFile().toPath(), voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return voice;
	}

	static Bitmap decode(byte[] b) {
		// BitmapFactory returns null for bytes it cannot decode, so a bad download fails at the
		// caller's getWidth.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void publishTextFacesPictureVoiceAndPlaceIntoMyCircle() throws Exception {
		levelThree();
		String circle = "C" + System.nanoTime();
		PiaoCircle c = new PiaoCircle();
		c.CID = circle;
		c.center = PiaoaoApplication.myPosition;
		// Creates a circle centred on the app's position, so the circle menu has an entry to pick
		// at position 0.
		c.outRect = new Rectangle(0, 0, 180000000, 90000000);
		call((cb, h) -> PiaoaoApplication.getInstance().ls.createNewCircle(c, cb, h));

		UI_PiaoMsgList list = start(UI_PiaoMsgList.class, new Intent());
		list.findViewById(R.id.btn_publish).performClick();
		IntentForResult asked = startedForResult(list, UI_PublishPiao.class);
		UI_PublishPiao pub = start(UI_PublishPiao.class, asked.intent);
		String text = "P" + System.nanoTime() + " ";
		write(pub, text);
		pub.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) pub.findViewById(R.id.grid_face);
		// Face 0 goes in at the cursor. The final assert expects mFaceContents[0] straight after
		// the typed text.
		faces.performItemClick(null, 0, 0);
		pub.findViewById(R.id.btn_piaotu).performClick();
		takePicture(pub);
		pub.findViewById(R.id.btn_voice).performClick();
		byte[] voice = record(pub, pub.mRecorder);
		// The circle button is tapped again on each poll until its dialog shows.
		waitUntil("my circles", () -> {
			pub.findViewById(R.id.btn_circle).performClick();
			return ShadowDialog.getLatestDialog().isShowing();
		});
		pick(0);
		waitUntil("the place", () -> text(pub, R.id.tv_location_dis).length() > 0);
		String place = text(pub, R.id.tv_location_dis);
		pub.findViewById(R.id.btn_weibo_sync).performClick();
		ok(); // not bound yet: bind now
		signInWeibo(pub);
		ok(); // what to share on Weibo
		// Publishing waits until the preference manager reports the binding for argument 5, which
		// happens only after sign-in finishes.
		waitUntil("Weibo bound", () -> PiaoaoPreferenceManager.getInstance().hasBindSns(5));
		pub.findViewById(R.id.btn_publish).performClick();
		// Hands the publish screen's result back to the list that started it.
		returnResult(pub, list, asked);

		list.findViewById(R.id.btn_newest).performClick();
		ListView newest = (ListView) list.findViewById(R.id.list);
		waitUntil("the new post in the list", () -> rows(newest).size() > 0 && rows(newest).get(0).startsWith(text));
		// Position 1 skips the header at 0. The click starts the detail screen for result, and the
		// post is read from its currentPiaoxin extra rather than from the screen.
		newest.performItemClick(null, 1, 1);
		PiaoXin p = (PiaoXin) shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("currentPiaoxin");
		assertEquals(circle, p.circle);
		assertTrue(p.hasSnsShare);
		assertEquals(place, p.posText);
		assertTrue(p.content, p.content.startsWith(text + GlobalField.mFaceContents[0]));
		// The picture is checked by its width of 40 after a round trip through imageUrl. The voice
		// must come back from audioUrl byte for byte.
		assertEquals(40, decode(download(p.imageUrl)).getWidth());
		assertArrayEquals(voice, download(p.audioUrl));
	}

	/** A post with a picture and a voice, uploaded the way the publish screen uploads them. */
	static long postWith(String text, byte[] voice) throws Exception {
		// Uploads the picture and the voice first. The post then uses GlobalField.piaoxinImageUrl
		// and piaoxinAudioUrl, where the uploads left their addresses, in an img tag and in
		// audioUrl.
		long me = GlobalField.myUserInfo.uid;
		File f = File.createTempFile("voice", ".amr");
		Files.write(f.toPath(), voice);
		assertTrue(Utils.uploadImage(me, 4, picture()) && Utils.uploadAudio(me, f));
		PiaoXin p = new PiaoXin();
		p.content = text + "<img src=\"" + GlobalField.piaoxinImageUrl + "\"/>";
		p.audioUrl = GlobalField.piaoxinAudioUrl;
		// The two-second length matches the 2000 ms duration the player is later given for the
		// clip.
		p.audioInfo = "00:02";
		p.position = PiaoaoApplication.myPosition;
		return ((PostPiaoXinResult) call((cb, c) -> PiaoaoApplication.getInstance().ls.postPiaoXin(p, true, cb, c))).pid;
	}

	static long reply(long parent, String text) {
		PiaoXin p = new PiaoXin();
		p.content = text;
		p.parentPID = parent;
		p.position = PiaoaoApplication.myPosition;
		// Unlike post, this passes false and sets parentPID, so the result is a reply under the
		// parent.
		return ((PostPiaoXinResult) call((cb, c) -> PiaoaoApplication.getInstance().ls.postPiaoXin(p, false, cb, c))).pid;
	}

	/** The head of a post's page: the post itself, above its replies. */
	static View head(Activity detail) {
		// Position 0 of the detail list is the post itself; the replies start at position 1.
		ListView lv = (ListView) detail.findViewById(R.id.list);
		return lv.getAdapter().getView(0, null, lv);
	}

	/** How many red pixels the person sees in the view. */
	static int red(View v) {
		// Draws the view at its laid-out size and counts pixels with red above 200 and green below
		// 60, so red counts and white or grey does not. A view with zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 60)
					n++;
		return n;
	}

	static String toast() {
		// Returns null when no toast has shown yet.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the zoom
	public void readPostRepliesChainPictureVoiceFavouriteRecommendReportAndDelete() throws Exception {
		loggedIn();
		String text = "R" + System.nanoTime();
		byte[] voice = ("#!AMR\n" + text).getBytes();
		long pid = postWith(text, voice);
		loggedIn();
		long mine = reply(pid, text + " reply");

		UI_PiaomsgDetail replyPage = start(UI_PiaomsgDetail.class, new Intent().putExtra("currentPID", mine));
		View head = head(replyPage);
		// Waiting on the parent's text in the head means the parent has loaded before the chain
		// button is used.
		waitUntil("the post replied to", () -> ((TextView) head.findViewById(R.id.tv_parent_content)).getText().toString().equals(text));
		head.findViewById(R.id.btn_talk_history).performClick();
		UI_MutiLayerPiao chain = (UI_MutiLayerPiao) next(replyPage);
		// The chain lists the post and then the reply, oldest first.
		waitUntil("the reply chain", () -> rows((ListView) chain.findViewById(R.id.list)).equals(Arrays.asList(text, text + " reply")));

		head.findViewById(R.id.layout_parent).performClick();
		UI_PiaomsgDetail post = (UI_PiaomsgDetail) next(replyPage);
		waitUntil("the replies", () -> rows((ListView) post.findViewById(R.id.list)).equals(Arrays.asList(text + " reply")));
		View top = head(post);
		assertEquals(text, ((TextView) top.findViewById(R.id.tv_content)).getText().toString());

		top.findViewById(R.id.iv_pic).performClick();
		UI_PiaotuPreview preview = (UI_PiaotuPreview) next(post);
		MyView big = (MyView) preview.findViewById(R.id.iv_preview);
		// A count of 1200 means the whole 40 by 30 picture is drawn at one to one.
		waitUntil("the picture", () -> red(big) == 40 * 30);
		preview.findViewById(R.id.btn_zoom_in).performClick();
		// After one zoom step the count must be 53 × 38 = 2014, give or take 60.
		assertEquals(53 * 38, red(big), 60);
		preview.findViewById(R.id.btn_save).performClick();
		// The toast is the save-photo-to text followed by the path, so dropping the prefix's
		// length leaves the file path.
		String saved = toast().substring(preview.getString(R.string.save_photo_to).length());
		assertEquals(40, decode(Files.readAllBytes(new File(saved).toPath())).getWidth());

		MediaPlayer[] player = new MediaPlayer[1];
		// Robolectric's player takes media info for a source. This gives every source a 2000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0)); // the device's decoder reads the clip
		// Keeps the player the screen creates, so its state can be polled.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		top.findViewById(R.id.progress).performClick();
		waitUntil("the voice playing", () -> player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED);
		// Playback caches the clip as piao_<pid>.amr in the voice folder, and those bytes must
		// equal the upload.
		assertArrayEquals(voice, Files.readAllBytes(new File(AsyncTaskFactory.getInstance().folderVoice, "piao_" + pid + ".amr").toPath()));
		top.findViewById(R.id.progress).performClick(); // stop

		post.findViewById(R.id.btn_fav).performClick();
		waitUntil("favoured", () -> post.getString(R.string.addToFavor).equals(toast()));
		post.findViewById(R.id.btn_forward).performClick();
		pick(0);
		waitUntil("recommended", () -> post.getString(R.string.recommend_ok).equals(toast()));
		post.findViewById(R.id.btn_dislike).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.report_say_tv).performClick();
		Dialog why = ShadowDialog.getLatestDialog();
		why.findViewById(R.id.report_ok).performClick(); // no reason typed: asked for one
		assertEquals("请输入内容", toast());
		((EditText) why.findViewById(R.id.report_et)).setText("spam " + text);
		why.findViewById(R.id.report_ok).performClick();
		waitUntil("reported", post::isFinishing);
		assertEquals(post.getString(R.string.submit_success), toast());

		replyPage.findViewById(R.id.btn_dislike).performClick();
		ok(); // sure to pick off my own reply
		waitUntil("deleted", replyPage::isFinishing);
		// The result intent carries the deleted reply's id under "PID".
		assertEquals(mine, shadowOf(replyPage).getResultIntent().getLongExtra("PID", 0));
		PiaoXin after = (PiaoXin) call((cb, c) -> PiaoaoApplication.getInstance().ls.getOnePiaoXin(pid, cb, c));
		assertEquals(0, after.replies.intValue());
		// Once the reply is gone, the parent counts 0 replies and the server reports a score of
		// 15.
		assertEquals(15, after.score.intValue());
	}

	@Test
	public void replyWithTextGalleryPictureAndVoiceStandsUnderThePost() throws Exception {
		levelThree();
		String text = "Q" + System.nanoTime();
		long pid = post(text);
		UI_PiaomsgDetail detail = start(UI_PiaomsgDetail.class, new Intent().putExtra("currentPID", pid));
		ListView replies = (ListView) detail.findViewById(R.id.list);
		waitUntil("the post", () -> ((TextView) head(detail).findViewById(R.id.tv_content)).getText().toString().equals(text));
		detail.findViewById(R.id.btn_reply).performClick();
		IntentForResult asked = asked(detail, UI_Reply.class.getName());
		UI_Reply reply = start(UI_Reply.class, asked.intent);
		write(reply, text + " re");

		reply.findViewById(R.id.btn_piaotu).performClick();
		// Item 1 of the picture menu is the gallery, which is asked for with ACTION_GET_CONTENT.
		pick(1);
		IntentForResult gallery = asked(reply, Intent.ACTION_GET_CONTENT);
		ContentValues row = new ContentValues(); // the gallery's picture: its media row, then its file
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "red.png");
		// Inserting a media row gives a content URI, and its DATA column names a file path. The
		// picture is written to that path so the screen can open it through the URI.
		Uri uri = reply.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		File f;
		try (Cursor c = reply.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			f = new File(c.getString(0));
		}
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery answers with the URI as the result's data.
		shadowOf(reply).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		reply.findViewById(R.id.btn_voice).performClick();
		byte[] voice = record(reply, reply.mRecorder);
		reply.findViewById(R.id.btn_publish).performClick();
		returnResult(reply, detail, asked);

		waitUntil("the reply under the post", () -> rows(replies).size() == 1 && rows(replies).get(0).startsWith(text + " re"));
		// The head's reply counter must read 1 once the reply stands under the post.
		assertEquals("1", ((TextView) head(detail).findViewById(R.id.tv_reply_num)).getText().toString());
		replies.performItemClick(null, 1, 1);
		// Opening a reply starts another detail screen, with the reply as currentPiaoxin.
		PiaoXin r = (PiaoXin) asked(detail, UI_PiaomsgDetail.class.getName()).intent.getSerializableExtra("currentPiaoxin");
		assertEquals(pid, r.parentPID.longValue());
		assertEquals(40, decode(download(r.imageUrl)).getWidth());
		assertArrayEquals(voice, download(r.audioUrl));
	}

	@Test
	public void myPostsPictureFavouritesHighScoreDeleteAndHisPosts() throws Exception {
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		MyPiaoXinActivity my = start(MyPiaoXinActivity.class, new Intent());
		View guide = my.findViewById(R.id.layout_guide_my_piaoxin);
		// A user with no posts sees the guide. Its picture button goes straight to the camera.
		waitUntil("the empty page's guide", guide::isShown);
		guide.findViewById(R.id.iv_release_pic).performClick();
		camera(my);
		Intent publish;
		// Drains started activities until the publish action. If the queue runs out first,
		// getAction is called on null and throws.
		while (!"com.torriren.publish".equals((publish = shadowOf(my).getNextStartedActivity()).getAction()))
			;
		// The publish screen is started by action, so the package manager resolves that action to
		// a class, which is launched with the same intent.
		ResolveInfo to = my.getPackageManager().resolveActivity(publish, 0);
		UI_PublishPiao pub = (UI_PublishPiao) start(Class.forName(to.activityInfo.name).asSubclass(Activity.class), publish);
		// A visible picture area shows that the camera's picture came along to the publish screen.
		assertTrue(pub.findViewById(R.id.layout_piaotu).isShown());
		String text = "M" + System.nanoTime();
		write(pub, text + " pic");
		pub.findViewById(R.id.btn_publish).performClick();
		waitUntil("published", pub::isFinishing);
		long famous = post(text + " famous");
		call((cb, c) -> PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(famous, 4, cb, c));
		// Of my posts, items[1] is taken as the picture post because the famous post is newer at
		// items[0]. Relation 3 on it later puts it in the favourites list.
		long pic = ((PiaoXinPage) call((cb, c) -> PiaoaoApplication.getInstance().ls.getRelatedPiao(me, 1, null, 0, 30, cb, c))).items[1].pid;
		call((cb, c) -> PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(pic, 3, cb, c));

		MyPiaoXinActivity page = start(MyPiaoXinActivity.class, new Intent());
		ListView published = (ListView) page.findViewById(R.id.publish_list), favourites = (ListView) page.findViewById(R.id.favorite_list),
				high = (ListView) page.findViewById(R.id.famous_list);
		// These lists keep their row text in map_piao_content, not tv_content.
		waitUntil("my three lists", () -> rows(published, R.id.map_piao_content).equals(Arrays.asList(text + " famous", text + " pic"))
				&& rows(favourites, R.id.map_piao_content).equals(Arrays.asList(text + " pic"))
				&& rows(high, R.id.map_piao_content).equals(Arrays.asList(text + " famous")));

		// The publish button toggles delete mode, which shows a del_btn on each row.
		page.findViewById(R.id.btn_publish).performClick(); // delete mode
		// The title menu switches lists: news_menu_fri leads to the favourites and
		// news_menu_system to the published posts, as the deletions that follow show.
		page.findViewById(R.id.tv_title).performClick();
		page.findViewById(R.id.news_menu_fri).performClick();
		favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.del_btn).performClick();
		ok();
		waitUntil("unfavoured", () -> rows(favourites, R.id.map_piao_content).isEmpty());
		page.findViewById(R.id.tv_title).performClick();
		page.findViewById(R.id.news_menu_system).performClick();
		published.getAdapter().getView(0, null, published).findViewById(R.id.del_btn).performClick();
		ok();
		waitUntil("deleted", () -> rows(published, R.id.map_piao_content).equals(Arrays.asList(text + " pic")));

		loggedIn();
		// me is boxed as Long so the extra is read as a long. Type 2, the list the test calls
		// glory, must be empty because the famous post was deleted above.
		HisPiaoList his = start(HisPiaoList.class, new Intent().putExtra("UID", (Long) me).putExtra("Type", 1));
		waitUntil("his posts", () -> rows((ListView) his.findViewById(R.id.list)).equals(Arrays.asList(text + " pic")));
		HisPiaoList glory = start(HisPiaoList.class, new Intent().putExtra("UID", (Long) me).putExtra("Type", 2));
		waitUntil("his glory, now empty", () -> glory.findViewById(R.id.tv_empty).isShown());
	}

	@Test
	public void emptyOrTooLongPostsAndRepliesAreRefusedAndLevelsGateVoiceAndGallery() throws Exception {
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		UI_PublishPiao pub = start(UI_PublishPiao.class, new Intent());
		// Text of only spaces counts as empty.
		write(pub, "  ");
		pub.findViewById(R.id.btn_publish).performClick();
		assertEquals(pub.getString(R.string.text_empty), toast());
		// 1000 'a' characters, which is over the length limit.
		write(pub, new String(new char[1000]).replace('\0', 'a'));
		pub.findViewById(R.id.btn_publish).performClick();
		assertEquals(pub.getString(R.string.content_too_long), toast());
		pub.findViewById(R.id.btn_voice).performClick();
		assertEquals("飘语音只对3级以上用户开放", toast());
		assertFalse(pub.findViewById(R.id.layout_voice).isShown());
		pub.findViewById(R.id.btn_piaotu).performClick();
		pick(1); // the gallery
		// The gallery shows the level_limit message with 4, while voice is refused by a fixed
		// message.
		assertEquals(pub.getString(R.string.level_limit, 4), toast());

		long pid = post("E" + System.nanoTime());
		UI_Reply reply = start(UI_Reply.class, new Intent().putExtra("PiaoXin", (PiaoXin) call((cb, c) -> PiaoaoApplication.getInstance().ls.getOnePiaoXin(pid, cb, c))));
		write(reply, "");
		reply.findViewById(R.id.btn_publish).performClick();
		assertEquals(reply.getString(R.string.text_empty), toast());
		// Idling delivers any pending main-thread work, so a refused send that finished a screen
		// would show up below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pub.isFinishing() || reply.isFinishing());
		// On the server only the post made by post() exists, and it has no replies.
		assertEquals(1, ((PiaoXinPage) call((cb, c) -> PiaoaoApplication.getInstance().ls.getRelatedPiao(me, 1, null, 0, 30, cb, c))).items.length);
		assertEquals(0, ((PiaoXinPage) call((cb, c) -> PiaoaoApplication.getInstance().ls.getChildrenPiao(pid, null, 0, 30, cb, c))).items.length);
	}

	@Test
	public void aShortPressRecordsNothingAndADeletedPictureOrVoiceIsNotSent() throws Exception {
		levelThree();
		UI_PublishPiao pub = start(UI_PublishPiao.class, new Intent());
		String text = "D" + System.nanoTime();
		write(pub, text);
		pub.findViewById(R.id.btn_piaotu).performClick();
		takePicture(pub);
		// Deleting the picture asks for confirmation, which ok accepts.
		pub.findViewById(R.id.btn_delete_pic).performClick();
		ok();
		pub.findViewById(R.id.btn_voice).performClick();
		View button = pub.findViewById(R.id.btn_record);
		// Down then up with no time held between is refused as too short.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("您按住的时间太短啦", toast());
		record(pub, pub.mRecorder);
		pub.findViewById(R.id.btn_delete_voice).performClick();
		ok();
		pub.findViewById(R.id.btn_publish).performClick();
		waitUntil("published", pub::isFinishing);
		// Asks for my newest post with a page size of 1. If a picture or voice flag is set, the
		// assert message shows the post's JSON.
		PiaoXin p = ((PiaoXinPage) call((cb, c) -> PiaoaoApplication.getInstance().ls.getRelatedPiao(GlobalField.myUserInfo.uid, 1, null, 0, 1, cb, c))).items[0];
		assertEquals(text, p.content);
		assertFalse(p.toJSON().toString(), p.hasImage || p.hasAudio);
	}
}
