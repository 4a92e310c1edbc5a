/*
 * Robolectric tests that drive the news tab, the chat screen, the list of chat partners, and push
 * and polling notices against the app's server. Other users act through PiaoaoApplication's
 * LogicalServerAdapter via as(), which swaps the shared GlobalField.sessionID for one call and
 * then restores it. Order matters: each test creates other users with other() before the final
 * loggedIn(), because every login overwrites the globals that me() reads. Screens are checked
 * through texts(), which flattens the visible TextViews of a view tree into one string. Tab
 * content is started by hand in tab(), since the shadowed TabHost does not start it.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;
import com.melrirel.common.msg.IMMessageTalkerPage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicalServerAdapter;
import com.torriren.logic.IFActivityCallback;
import com.torriren.service.PushIntentService;
import com.torriren.ui.adapter.PiaoFriendsGalleryAdapter;
import com.torriren.util.Recorder;

/**
 * News (the fourth tab), chat with one user, the people I chatted with, and what arrives while the
 * app runs. Other users act through the app's own LogicalServerAdapter with their sessions.
 */
@Config(shadows = NewsChatTest.NoSdkSandbox.class)
public class NewsChatTest extends AppTest {

	/** Robolectric's package manager can't answer the SDK-sandbox check that tab activities pass. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is reported as an ordinary activity intent, so LocalActivityManager can
			// start tab activities.
			return false;
		}
	}

	@Test
	public void newsTabsLoadNewerOlderAndMoreAndOpenWhatTheyPointTo() {
		// b and c log in first; the loggedIn() that follows leaves a's session and profile in
		// GlobalField.
		User b = other(), c = other();
		UI_Guide guide = loggedIn();
		User a = me();
		UI_TopFrame top = enter(guide);
		NewsActivity news = (NewsActivity) tab(top, R.id.rb_news, "TAB_NEWS");
		// no friends' news yet: the recommended users, followed in one go
		Gallery gallery = news.findViewById(R.id.gallery);
		// The gallery is filled from the server, so its count is zero until the answer arrives.
		waitUntil("recommended users", () -> gallery.getAdapter().getCount() > 0);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		List<Long> shown = new ArrayList<>();
		// The adapter's mList is read directly to learn exactly which uids were offered for
		// following.
		for (UserInfo u : ((PiaoFriendsGalleryAdapter) gallery.getAdapter()).mList)
			shown.add(u.uid);
		// containsAll lets a follow more users than were shown without failing.
		waitUntil("all followed", () -> follows(a).containsAll(shown));

		// a follows b and c, and b follows a, so b's actions appear in a's friends' news.
		as(a, (ls, cb) -> ls.changeUserRelations(new Long[] { b.uid, c.uid }, 0, cb, client()));
		as(b, (ls, cb) -> ls.changeUserRelation(a.uid, 0, cb, client()));
		PiaoCircle circle = new PiaoCircle();
		// nanoTime keeps the circle id unique across runs against the same server.
		circle.CID = "circle" + System.nanoTime();
		circle.center = new Point(116397625, 39909221);
		circle.outRect = new Rectangle();
		as(b, (ls, cb) -> ls.createNewCircle(circle, cb, client()));
		// Even i goes to b, odd i to c, and i == 31 to b, so posts 30 and 31 are b's in a row.
		for (int i = 0; i < 32; i++) // b and c in turn, then b twice
			post(i % 2 == 0 || i == 31 ? b : c, "post " + i);

		// friends' news: b's two items in a row show as one, with "more"
		news.findViewById(R.id.btn_refresh).performClick();
		ListView fri = news.findViewById(R.id.news_fri_list);
		waitUntil("friends' news", () -> texts(fri).contains("创建了圈子"));
		View item = row(fri, "创建了圈子");
		item.findViewById(R.id.iv_circle_head).performClick();
		// started() consumes the next started intent, so each click must be checked before the
		// next click.
		assertEquals(circle.CID, started(news, UI_CircleDetail.class).getStringExtra("circlename"));
		item.findViewById(R.id.iv_head).performClick();
		assertEquals(b.uid, started(news, UI_UserHomePage.class).getLongExtra("USER_ID", 0));
		item.findViewById(R.id.news_has_more).performClick();
		waitUntil("the news behind more", () -> texts(fri).contains(b.nick + " 关注了你"));

		// posts' news: 30 a page, more of one user, older, newer
		news.findViewById(R.id.tv_title).performClick();
		news.findViewById(R.id.news_menu_topic).performClick();
		ListView posts = news.findViewById(R.id.news_topic_list);
		waitUntil("posts' news", () -> texts(posts).contains("post 31"));
		// Post 30 is hidden behind the "more" of post 31's row, because both are b's in a row.
		assertFalse(texts(posts).contains("post 30"));
		row(posts, "post 31").findViewById(R.id.news_has_more).performClick();
		waitUntil("the post behind more", () -> texts(posts).contains("post 30"));
		row(posts, "post 30").findViewById(R.id.news_content).performClick();
		// The detail screen receives the whole PiaoXin as a serializable extra, not just an id.
		assertEquals("post 30", ((PiaoXin) started(news, UI_PiaomsgDetail.class).getSerializableExtra("currentPiaoxin")).content);
		// Scrolling to the last row and idling does not load the oldest page, so post 0 is still
		// absent.
		posts.setSelection(posts.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The trailing space matches the " | " separator from texts(), so only a whole "post 0"
		// entry matches.
		assertFalse(texts(posts).contains("post 0 "));
		news.sendBroadcast(new Intent("com.piaoao.news.broadcast")); // news announced: an auto refresh runs
		shadowOf(Looper.getMainLooper()).idle();
		posts.getChildAt(posts.getChildCount() - 1).performClick(); // the footer "更多", waiting behind it
		waitUntil("older news", () -> texts(posts).contains("post 0 "));
		// The count is taken after the older page is loaded, so the next refresh must add exactly
		// one row.
		int count = posts.getAdapter().getCount();
		post(c, "post 32");
		news.findViewById(R.id.btn_refresh).performClick();
		news.sendBroadcast(new Intent("com.piaoao.news.broadcast")); // the auto refresh waits behind the tap
		waitUntil("newer news", () -> texts(posts).contains("post 32"));
		// mRefreshing is read by reflection to wait until the broadcast's refresh has also
		// finished.
		waitUntil("the auto refresh", () -> !(Boolean) ReflectionHelpers.getField(news, "mRefreshing"));
		// One more row after both refreshes means the queued auto refresh added no duplicates of
		// post 32.
		assertEquals(count + 1, posts.getAdapter().getCount());

		// a notice that points to the system news, then back to the news tab
		GlobalField.currentNewsIndex = 1;
		tab(top, R.id.rb_user_center, "TAB_HOME");
		tab(top, R.id.rb_news, "TAB_NEWS");
		// The static index is reset so that it does not reach later tab switches.
		GlobalField.currentNewsIndex = -1;
		assertEquals(news.getString(R.string.system), text(news, R.id.tv_title));

		// a local-news post opens in UI_DaheNewsDetail
		UI_PiaoMsgList list = (UI_PiaoMsgList) tab(top, R.id.rb_melrirel, "TAB_MSG");
		ListView local = list.findViewById(R.id.dahe_message);
		waitUntil("local news", () -> texts(local).contains("post 32"));
		View r = row(local, "post 32");
		// performItemClick needs the adapter position, so it is looked up from the row view.
		local.performItemClick(r, local.getPositionForView(r), 0);
		UI_DaheNewsDetail detail = waitForNext(list, UI_DaheNewsDetail.class);
		waitUntil("the post", () -> texts(detail.getWindow().getDecorView()).contains("post 32"));
	}

	@Test
	public void chatSendsTextFacesPictureVoiceAndPlaceAndDeletesAMessage() {
		User b = other();
		UI_Guide guide = loggedIn();
		User a = me();
		// Both follow each other, unlike the refusal test, so a's messages to b are accepted.
		as(a, (ls, cb) -> ls.changeUserRelation(b.uid, 0, cb, client()));
		as(b, (ls, cb) -> ls.changeUserRelation(a.uid, 0, cb, client()));
		say(b, a, "hello from b");
		MessageActivity chat = chatFromNews(enter(guide), "hello from b");
		ListView lv = chat.findViewById(R.id.im_lv);
		assertEquals("与" + b.nick + "的对话", text(chat, R.id.tv_title));

		type(chat, R.id.EditText_InputMsg, "hi ");
		chat.findViewById(R.id.im_menu_face).performClick();
		GridView faces = chat.findViewById(R.id.grid_face);
		// Face 2 is appended to "hi " in the input box; the server copy checked below holds its
		// bracketed code.
		faces.performItemClick(faces.getChildAt(2), 2, 0);
		chat.findViewById(R.id.im_publish).performClick();
		waitUntil("text sent", () -> texts(lv).contains("hi "));
		// a picture from the camera, which writes tmp.jpg
		chat.findViewById(R.id.im_menu).performClick();
		chat.findViewById(R.id.im_menu_photo).performClick();
		// Storage is set to mounted before the dialog item is chosen, so the camera path is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		// The JPEG must exist before the result is delivered, because the activity reads tmp.jpg
		// on RESULT_OK.
		jpeg(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// shown() counts rows whose message has content type 2, the picture type in the list
		// checked below.
		waitUntil("picture sent", () -> shown(chat, 2) == 1);
		// a voice: hold, move after a second, release after another
		chat.findViewById(R.id.im_menu_voice).performClick();
		View record = chat.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		long t0 = System.currentTimeMillis();
		// The margins of 100 ms over one and two seconds make the recorded duration show as 00:02.
		waitUntil("a second held", () -> System.currentTimeMillis() - t0 > 1100);
		touch(record, MotionEvent.ACTION_MOVE);
		long t1 = System.currentTimeMillis();
		waitUntil("two seconds recorded", () -> System.currentTimeMillis() - t1 > 2100);
		// Under Robolectric nothing is recorded, so a small file with an AMR header is written
		// where the recorder keeps its sample.
		write(chat.mRecorder.sampleFile(), "#!AMR\n recorded".getBytes());
		touch(record, MotionEvent.ACTION_UP);
		waitUntil("voice sent", () -> texts(lv).contains("00:02"));
		chat.findViewById(R.id.im_menu_position).performClick();
		waitUntil("place sent", () -> texts(lv).contains("我的位置"));

		List<String> got = new ArrayList<>();
		// b's view of the conversation, newest first; rscUrl marks messages that carry a file.
		for (IMMessage m : ((IMMessagePage) as(b, (ls, cb) -> ls.getIMMessages(a.uid, null, 0, 30, cb, client()))).items)
			got.add(m.contentType + ":" + m.content.trim() + (m.rscUrl != null ? " file" : ""));
		// Newest first: place (8), voice (4) with its duration and file, picture (2), a's text
		// with its face, then b's greeting.
		assertEquals("[8:, 4:00:02 file, 2: file, 1:hi [微笑], 1:hello from b]", got.toString());

		// The delete button switches the list into delete mode, where tapping a row deletes its
		// message.
		chat.findViewById(R.id.btn_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(lv, "我的位置").performClick();
		waitUntil("deleted", () -> !texts(lv).contains("我的位置"));
		IMMessagePage mine = (IMMessagePage) as(a, (ls, cb) -> ls.getIMMessages(b.uid, null, 0, 30, cb, client()));
		// Five messages less the deleted place leaves four, and a's newest is now the voice, type
		// 4.
		assertEquals(4, mine.items.length);
		assertEquals(4, mine.items[0].contentType.intValue());

		// held until the countdown ends the take: the next press records again
		touch(record, MotionEvent.ACTION_DOWN);
		long t2 = System.currentTimeMillis();
		waitUntil("a second held again", () -> System.currentTimeMillis() - t2 > 1100);
		touch(record, MotionEvent.ACTION_MOVE);
		// Idling the looper 31 seconds lets the recording countdown run out while the button is
		// still held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The countdown returns the recorder to idle even though no ACTION_UP has arrived.
		assertEquals(Recorder.IDLE_STATE, chat.mRecorder.state());
		touch(record, MotionEvent.ACTION_UP);
		touch(record, MotionEvent.ACTION_DOWN);
		long t3 = System.currentTimeMillis();
		waitUntil("a second held once more", () -> System.currentTimeMillis() - t3 > 1100);
		touch(record, MotionEvent.ACTION_MOVE);
		// A fresh press after the forced end starts a new recording, so the countdown left no
		// stuck state.
		assertEquals(Recorder.RECORDING_STATE, chat.mRecorder.state());
		touch(record, MotionEvent.ACTION_UP);
	}

	@Test
	public void chatListMarksNewMessagesAndDeletesAConversation() {
		User b = other(), c = other();
		UI_Guide guide = loggedIn();
		User a = me();
		as(a, (ls, cb) -> ls.changeUserRelations(new Long[] { b.uid, c.uid }, 0, cb, client()));
		say(b, a, "from b");
		say(c, a, "from c");
		UI_TopFrame top = enter(guide);
		// Advancing the main looper 61 seconds runs the app's delayed tasks due in that span,
		// which include the message check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Activity centre = tab(top, R.id.rb_user_center, "TAB_HOME");
		NotificationManager nm = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
		// notified() returns "" unless exactly one notification is shown, so this also rules out
		// one notification per message.
		waitUntil("the messages notified", () -> notified(nm).equals("2条新私信"));
		centre.findViewById(R.id.home_im).performClick();
		ActivityController<ChatFriendActivity> talks = opened(centre, ChatFriendActivity.class);
		ListView lv = talks.get().findViewById(R.id.chat_friend_lv);
		waitUntil("the people", () -> texts(lv).contains(c.nick) && texts(lv).contains(b.nick));
		assertEquals(View.VISIBLE, row(lv, b.nick).findViewById(R.id.new_tag).getVisibility());
		assertEquals(View.VISIBLE, row(lv, c.nick).findViewById(R.id.new_tag).getVisibility());

		// talks is paused while the chat runs, as the system would do, and resumed afterwards so
		// that it reloads its marks.
		row(lv, b.nick).performClick();
		talks.pause();
		MessageActivity chat = waitForNext(talks.get(), MessageActivity.class);
		waitUntil("b's message", () -> texts(chat.findViewById(R.id.im_lv)).contains("from b"));
		talks.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening b's chat clears b's new-message tag once the list resumes.
		assertEquals(View.GONE, row(lv, b.nick).findViewById(R.id.new_tag).getVisibility());

		talks.get().findViewById(R.id.btn_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(lv, c.nick).findViewById(R.id.del_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("deleted", () -> !texts(lv).contains(c.nick));
		// The server's list of a's chat partners must now hold b only.
		IMMessageTalkerPage left = (IMMessageTalkerPage) as(a, (ls, cb) -> ls.getIMMessageTalkers(null, 0, 20, cb, client()));
		assertEquals(1, left.items.length);
		assertEquals(b.uid, left.items[0].toUID.longValue());
	}

	@Test
	public void pushAndPollingBringMessagesNoticesAndNews() {
		User b = other();
		UI_Guide guide = loggedIn();
		User a = me();
		as(a, (ls, cb) -> ls.changeUserRelation(b.uid, 0, cb, client()));
		UI_TopFrame top = enter(guide);
		NewsActivity news = (NewsActivity) tab(top, R.id.rb_news, "TAB_NEWS");
		Activity centre = tab(top, R.id.rb_user_center, "TAB_HOME");
		// Picking the news tab again returns the same activity, because LocalActivityManager keeps
		// it under its tag.
		assertEquals(news, tab(top, R.id.rb_news, "TAB_NEWS"));
		news.findViewById(R.id.tv_title).performClick();
		news.findViewById(R.id.news_menu_system).performClick();
		NotificationManager nm = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
		String notice = b.nick + " 给你发了一条私信";

		// the background push, armed after the login, while the app is behind the launcher
		say(b, a, "m1");
		ActivityManager am = (ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE);
		// A single running task whose top activity is the launcher makes the app look as if it is
		// in the background.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf(am).setTasks(Collections.singletonList(home));
		// The service is built from the intent the app itself started and handled synchronously on
		// the test thread.
		Robolectric.buildIntentService(PushIntentService.class, startedService(PushIntentService.class)).create().handleIntent();
		try {
			waitUntil("the pushed notice", () -> notified(nm).equals(notice));
		} finally {
			// pushTimer is cancelled even on failure, so the armed push does not keep running into
			// later steps.
			GlobalField.pushTimer.cancel();
		}
		// The pushed notice's intent is kept to open the chat from it at the end.
		Intent pushed = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();

		// the app's own polling: the notice in the bar of every tab, the news, the messages stored
		say(b, a, "m2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitUntil("the notice", () -> texts(news.findViewById(R.id.event_layout)).contains(notice));
		assertTrue(texts(centre.findViewById(R.id.event_layout)).contains(notice));
		ListView sys = news.findViewById(R.id.news_system_list);
		// Splitting on the notice into three parts means it appears exactly twice, once for m1 and
		// once for m2.
		waitUntil("the news of m2", () -> texts(sys).split(notice).length == 3);
		waitUntil("the messages notified", () -> notified(nm).equals("2条新私信"));
		// The notification's intent carries the sender's uid as IM_UID, which opens that chat.
		assertEquals(b.uid, shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent().getLongExtra("IM_UID", 0));

		// the notice opens the chat, where the next message arrives while it is open
		news.findViewById(R.id.event_5).findViewById(R.id.event_content_layout).performClick();
		ActivityController<MessageActivity> chat = opened(news, MessageActivity.class);
		ListView lv = chat.get().findViewById(R.id.im_lv);
		waitUntil("the stored messages", () -> texts(lv).contains("m1") && texts(lv).contains("m2"));
		// Leaving and returning must not stop the chat from receiving new messages.
		chat.pause().stop().restart().resume(); // the person leaves the chat and comes back
		say(b, a, "m3");
		waitUntil("the message while chatting", () -> texts(lv).contains("m3"));
		chat.pause().stop().destroy();
		// the pushed notice opens the same chat
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class, pushed).setup().get();
		waitUntil("the chat the push opens", () -> texts(again.findViewById(R.id.im_lv)).contains("m3"));
	}

	@Test
	public void whatCannotBeSentIsNotSentAndARefusalIsTold() {
		User c = other();
		UI_Guide guide = loggedIn();
		User a = me();
		as(a, (ls, cb) -> ls.changeUserRelation(c.uid, 0, cb, client()));
		// a follows c, but c follows nobody, so c's server refuses a's reply.
		say(c, a, "hi a"); // c follows nobody: he lets nobody write to him
		MessageActivity chat = chatFromNews(enter(guide), "hi a");
		ListView lv = chat.findViewById(R.id.im_lv);

		chat.findViewById(R.id.im_publish).performClick(); // nothing typed
		// An empty send does nothing and leaves the button enabled.
		assertTrue(chat.findViewById(R.id.im_publish).isEnabled());
		// Outside delete mode tapping a row deletes nothing, which the final count of one
		// confirms.
		row(lv, "hi a").performClick(); // not in delete mode
		type(chat, R.id.EditText_InputMsg, "hello c");
		chat.findViewById(R.id.im_publish).performClick();
		waitUntil("the refusal", () -> chat.getString(R.string.cant_talk).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button is enabled again and the typed text stays in the box for
		// another try.
		assertTrue(chat.findViewById(R.id.im_publish).isEnabled());
		assertEquals("hello c", text(chat, R.id.EditText_InputMsg));
		assertEquals(1, ((IMMessagePage) as(a, (ls, cb) -> ls.getIMMessages(c.uid, null, 0, 30, cb, client()))).items.length);
	}

	@Test
	public void othersMessagesWhileChattingAreNotifiedNotShownInTheChat() {
		User b = other(), c = other();
		UI_Guide guide = loggedIn();
		User a = me();
		UI_TopFrame top = enter(guide);
		Activity centre = tab(top, R.id.rb_user_center, "TAB_HOME");
		centre.findViewById(R.id.home_im).performClick();
		ChatFriendActivity none = waitForNext(centre, ChatFriendActivity.class);
		// With no conversations yet the list shows its empty message.
		waitUntil("nobody", () -> texts(none.getWindow().getDecorView()).contains(none.getString(R.string.no_more_chat_friend)));

		as(a, (ls, cb) -> ls.changeUserRelations(new Long[] { b.uid, c.uid }, 0, cb, client()));
		say(b, a, "b1");
		MessageActivity chat = chatFromNews(top, "b1");
		ListView lv = chat.findViewById(R.id.im_lv);
		say(c, a, "c1");
		say(b, a, "b2");
		waitUntil("b's next message", () -> texts(lv).contains("b2"));
		// A message from c is not shown in b's open chat.
		assertFalse(texts(lv).contains("c1"));
		NotificationManager nm = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only c's message is notified; b's went straight into the open chat.
		assertEquals("1条新私信", notified(nm));
		assertEquals(c.uid, shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent().getLongExtra("IM_UID", 0));
	}

	// ---- helpers ----

	/** A user and his session. */
	static class User {
		String sid, nick;
		long uid;
	}

	/**
	 * A snapshot of whoever logged in last, taken from GlobalField.
	 */
	static User me() {
		User u = new User();
		u.sid = GlobalField.sessionID;
		u.uid = GlobalField.myUserInfo.uid;
		u.nick = GlobalField.myUserInfo.userInfoSimple.nickName;
		return u;
	}

	/** Another user, registered before me; his session stays valid after mine starts. */
	static User other() {
		// Each call logs in a new user and overwrites the globals, so every other() must come
		// before the main user's loggedIn().
		loggedIn();
		return me();
	}

	interface Call {
		/**
		 * ls is the app's own adapter and cb the callback that AppTest.call hands over.
		 */
		void run(LogicalServerAdapter ls, IFActivityCallback cb);
	}

	/** Opens the chat from the system news of a private message, once that message shows in it. */
	static MessageActivity chatFromNews(UI_TopFrame top, String message) {
		NewsActivity news = (NewsActivity) tab(top, R.id.rb_news, "TAB_NEWS");
		news.findViewById(R.id.tv_title).performClick();
		news.findViewById(R.id.news_menu_system).performClick();
		ListView sys = news.findViewById(R.id.news_system_list);
		// The list fills asynchronously; the first row that contains the word for private message
		// is opened.
		waitUntil("the news of the message", () -> texts(sys).contains("私信"));
		row(sys, "私信").performClick();
		MessageActivity chat = waitForNext(news, MessageActivity.class);
		waitUntil("the conversation", () -> texts(chat.findViewById(R.id.im_lv)).contains(message));
		return chat;
	}

	/** What a user does, through the app's adapter with his session; returns the result. */
	static Object as(User u, Call call) {
		// The caller's session is saved so that the swap lasts only while call.run starts the
		// request.
		String mine = GlobalField.sessionID;
		// Returns what AppTest.call yields for the callback; callers cast it to a page type or
		// check it for a Throwable.
		return AppTest.call((cb, h) -> {
			GlobalField.sessionID = u.sid;
			call.run(PiaoaoApplication.getInstance().ls, cb);
			GlobalField.sessionID = mine;
		});
	}

	static HttpClient client() {
		// A new client per request, all aimed at GlobalField.END_POINT.
		return new HttpClient(GlobalField.END_POINT);
	}

	static void say(User from, User to, String text) {
		IMMessage m = new IMMessage();
		m.toUID = to.uid;
		m.content = text;
		Object r = as(from, (ls, cb) -> ls.sendIMMessage(m, cb, client()));
		// The result itself is the failure message, so a server error shows what came back.
		assertTrue(String.valueOf(r), r instanceof IMMessage);
	}

	static void post(User u, String text) {
		PiaoXin x = new PiaoXin();
		x.content = text;
		x.position = new Point(116397625, 39909221);
		// A Throwable result means the post failed.
		assertFalse(as(u, (ls, cb) -> ls.postPiaoXin(x, true, cb, client())) instanceof Throwable);
	}

	static List<Long> follows(User u) {
		List<Long> l = new ArrayList<>();
		// Relation type 2 for u, from the first page of up to 30 users.
		for (UserInfo x : ((UserInfoPage) as(u, (ls, cb) -> ls.getRelatedUsers(u.uid, 2, null, 0, 30, cb, client()))).items)
			l.add(x.uid);
		return l;
	}

	/** From the guide into the main frame. */
	static UI_TopFrame enter(UI_Guide guide) {
		// The experience button leads from the guide into the main frame.
		guide.findViewById(R.id.btn_experience).performClick();
		return waitForNext(guide, UI_TopFrame.class);
	}

	/** Picks a tab of the main frame and starts its content as the TabHost does (Robolectric's doesn't). */
	static Activity tab(UI_TopFrame top, int radio, String tag) {
		top.findViewById(radio).performClick();
		// The tab's content intent is taken from the shadowed TabHost spec of the given tag.
		Intent content = shadowOf(shadowOf(top.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		View v = top.getLocalActivityManager().startActivity(tag, content).getDecorView();
		ViewGroup frame = top.findViewById(android.R.id.tabcontent);
		// The frame is cleared first, so it only ever holds the decor of the tab just picked.
		frame.removeAllViews();
		frame.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Resuming through the manager runs the current tab activity's onResume, as the real
		// TabHost would.
		top.getLocalActivityManager().dispatchResume();
		return top.getLocalActivityManager().getActivity(tag);
	}

	/** The intent of the screen that the given one opened next, which must be of the type. */
	static Intent started(Activity from, Class<?> type) {
		// Null when nothing was started; the following dereference then fails the test.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	/** The screen that the given one opened next, run as the system runs it. */
	static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
		Intent[] it = new Intent[1];
		// Each check consumes one started intent, so intents of other types that came before are
		// dropped; the one-element array lets the lambda store the match.
		waitUntil(type.getSimpleName(), () -> (it[0] = shadowOf(from).getNextStartedActivity()) != null
				&& it[0].getComponent().getClassName().equals(type.getName()));
		// setup() runs create, start and resume, so the screen behaves as if the system had
		// started it.
		return Robolectric.buildActivity(type, it[0]).setup();
	}

	static Intent startedService(Class<?> type) {
		// The first started service whose component is the class wins.
		for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (it.getComponent().getClassName().equals(type.getName()))
				return it;
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** The text of the one notification shown, else "". */
	static String notified(NotificationManager nm) {
		StatusBarNotification[] n = nm.getActiveNotifications();
		// With zero notifications, or more than one, the result is "".
		return n.length == 1 ? String.valueOf(shadowOf(n[0].getNotification()).getContentText()) : "";
	}

	/** The row of a list that shows the text. */
	static View row(ListView l, String text) {
		// Only attached children are scanned, so a row scrolled out of the list is not found.
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(text))
				return l.getChildAt(i);
		throw new AssertionError("no row with " + text + " in " + texts(l));
	}

	/** The texts a person sees in a view tree. */
	static String texts(View v) {
		// A view that is not visible hides its whole subtree, because its children are never
		// visited.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Messages of a content type in the chat's rows. */
	static int shown(MessageActivity chat, int contentType) {
		int n = 0;
		// The chat's datas list and each entry's msg field are read by reflection; entries with no
		// message or type are skipped.
		for (Object d : (List<?>) ReflectionHelpers.getField(chat, "datas")) {
			IMMessage m = ReflectionHelpers.getField(d, "msg");
			// The Integer content type is unboxed only after the null check.
			if (m != null && m.contentType != null && m.contentType == contentType)
				n++;
		}
		return n;
	}

	static void touch(View v, int action) {
		// One event at (1, 1) with down and event time zero; the test only needs the action.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	static void write(File f, byte[] b) {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Replaces whatever the file held before.
			out.write(b);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void jpeg(File f) {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank 40 by 30 bitmap at JPEG quality 90 is enough for a picture the activity can
			// decode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
