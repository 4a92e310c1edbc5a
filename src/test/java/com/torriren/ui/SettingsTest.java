/*
 * Walks the settings screens end to end. The settings helper registers a fresh user, passes the
 * guide and the tab frame, and opens the settings menu from the self-centre screen, which each
 * test then drives. Other helpers pick dialog entries, read a setting row's current text, catch
 * started activities from the application's queue and wait for toasts. The privacy test logs in as
 * another user to see the saved choices from outside, then logs back in to check that the server
 * returns them.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;

/** Settings: system and privacy, the settings menu with update check and Weibo, skins, feedback, about. */
public class SettingsTest extends AppTest {

	/** The settings menu of a new user, reached from the "me" tab after logging in. */
	static UI_PersonalSetting settings(String email) {
		// The email differs on each call while password and nickname stay fixed, so each call
		// signs up a new account.
		UI_Guide guide = waitForNext(register(email, "secret1", "tester"), UI_Guide.class);
		guide.findViewById(R.id.btn_experience).performClick();
		UI_TopFrame top = waitForNext(guide, UI_TopFrame.class);
		top.findViewById(R.id.rb_user_center).performClick();
		// The tab host still reports TAB_HOME after the user-centre tap, and its content is not
		// run, so the next line starts it by hand.
		assertEquals("TAB_HOME", top.getTabHost().getCurrentTabTag());
		// Robolectric does not run a TabActivity's embedded activities: start the tab's content as the tab would
		Activity me = start(UI_SelfCenter.class, new Intent(top, UI_SelfCenter.class));
		// Here the home_share button is what opens the settings menu.
		me.findViewById(R.id.home_share).performClick();
		return (UI_PersonalSetting) next(me);
	}

	static UI_PersonalSetting settings() {
		return settings(newEmail());
	}

	/** Taps a setting row and picks an entry of the menu it opens. */
	static void pick(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// clickOnItem on the shadow fires the latest AlertDialog's item listener.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static String row(Activity a, int id) {
		// Each setting row is a compound view whose current choice is shown in tv_setting_content.
		return ((TextView) a.findViewById(id).findViewById(R.id.tv_setting_content)).getText().toString();
	}

	/** The next started activity whose intent tells of the given action or class (tapping the view till then). */
	static Intent started(String what, View tap) {
		// Polls the application's started-activity queue, tapping the view before each poll when
		// one is given. It matches on a substring of the intent's toString, which includes the
		// action and the component. Intents that don't match are drained and lost.
		Intent[] found = new Intent[1];
		waitUntil(what, () -> {
			if (tap != null)
				tap.performClick();
			while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (found[0].toString().contains(what))
					return true;
			return false;
		});
		return found[0];
	}

	static String toastAfter(Runnable r) {
		// Resetting first keeps an older toast from satisfying the wait.
		ShadowToast.reset();
		r.run();
		waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void systemAndPrivacySettingsRuleWhatOthersSee() {
		String email = newEmail();
		UI_PersonalSetting set = settings(email);
		// Read now, while GlobalField still holds this user, before loggedIn switches it.
		long myUid = GlobalField.myUserInfo.uid;
		set.findViewById(R.id.btn_system_setting).performClick();
		Activity sys = next(set);
		pick(sys, R.id.private_letter_setting, 0); // 所有人
		pick(sys, R.id.push_setting, 2); // 关闭推送
		assertEquals("系统设置已保存", toastAfter(() -> sys.findViewById(R.id.btn_save).performClick()));
		assertTrue(sys.isFinishing());

		set.findViewById(R.id.btn_privacy_setting).performClick();
		Activity pri = next(set);
		pick(pri, R.id.qq_setting, 4); // 仅自己可见
		assertEquals("隐私设置已保存", toastAfter(() -> pri.findViewById(R.id.btn_save).performClick()));

		// each screen keeps what the other one saved
		set.findViewById(R.id.btn_system_setting).performClick();
		Activity sys2 = next(set);
		pick(sys2, R.id.flux_setting, 1);
		pick(sys2, R.id.alert_setting, 2);
		assertEquals("系统设置已保存", toastAfter(() -> sys2.findViewById(R.id.btn_save).performClick()));

		// another user sees my profile and may write to me
		loggedIn();
		UI_UserHomePage home = start(UI_UserHomePage.class, new Intent().putExtra("USER_ID", myUid));
		waitUntil("profile", () -> text(home, R.id.tv_nickname).length() > 0);
		home.findViewById(R.id.user_home_detail).performClick();
		Activity detail = next(home);
		waitUntil("QQ hidden", () -> text(detail, R.id.tv_qq).equals("QQ：保密"));
		assertEquals("生日：-", text(detail, R.id.tv_birthday));
		// the letter can be written once the page has the user's setting
		assertEquals(myUid, started(".MessageActivity", home.findViewById(R.id.user_home_im)).getLongExtra("IM_UID", 0));

		// I log in again: my system settings come back from the server
		Object cached = PiaoaoApplication.personalSetting;
		UI_Login login = start(UI_Login.class, new Intent());
		type(login, R.id.et_account, email);
		type(login, R.id.et_pw, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitForNext(login, UI_TopFrame.class);
		// The check compares references, so the setting must be a new object read back after
		// login, not the cached one.
		waitUntil("my setting read back", () -> PiaoaoApplication.personalSetting != cached);
		Activity again = start(UI_SystemSetting.class, new Intent());
		assertEquals("所有人", row(again, R.id.private_letter_setting));
		assertEquals("关闭推送", row(again, R.id.push_setting));
		assertEquals("节省流量", row(again, R.id.flux_setting));
		assertEquals("不提醒", row(again, R.id.alert_setting));
	}

	@Test
	public void settingsMenuFindsAnUpdateAndBindsWeibo() throws Exception {
		UI_PersonalSetting set = settings();
		Dialog[] found = new Dialog[1];
		// Sets the newest version the backend reports to 9.9. It is cleared in finally so later
		// tests see no update.
		System.setProperty("backend.newestVersion", "9.9");
		try {
			set.findViewById(R.id.btn_setting_version).performClick();
			// found[0] is set for each dialog checked, and anyMatch stops at the first match, so
			// found[0] ends on that dialog. The context check keeps a prompt shown for another
			// activity from matching.
			waitUntil("the update prompt", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> (found[0] = d)
					.findViewById(R.id.update_dl) != null && ((ContextWrapper) d.getContext()).getBaseContext() == set));
		} finally {
			System.clearProperty("backend.newestVersion");
		}
		Dialog prompt = found[0];
		TextView tv = (TextView) prompt.findViewById(R.id.tv);
		assertEquals("发现新版本9.9，是否更新？", tv.getText().toString());
		prompt.findViewById(R.id.update_dl).performClick();
		// The same button first downloads, then installs once its text says the download is done.
		waitUntil("the download", () -> tv.getText().toString().equals("下载完成,是否安装?"));
		prompt.findViewById(R.id.update_dl).performClick();
		Intent install = started(Intent.ACTION_VIEW, null);
		// The install intent carries the APK MIME type and must point at a non-empty downloaded
		// file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		set.findViewById(R.id.btn_weibo_setting).performClick();
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		waitUntil("the sign-in page", () -> (asked[0] = shadowOf(set).getNextStartedActivityForResult()) != null
				&& String.valueOf(asked[0].intent.getComponent()).endsWith(".WebActivity}"));
		WebActivity web = start(WebActivity.class, asked[0].intent);
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// The sign-in page must load with HTTP 200 before onPageFinished is simulated at the URL
		// reached.
		assertEquals(200, page.getResponseCode());
		shadowOf(view).getWebViewClient().onPageFinished(view, page.getURL().toString());
		returnResult(web, set, asked[0]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its click on through a message
		// Finished once no ProgressDialog is still showing.
		waitUntil("the tokens", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		set.findViewById(R.id.btn_weibo_setting).performClick();
		// Once Weibo is bound, the same button must lead to UI_BindWeibo.
		waitForNext(set, UI_BindWeibo.class);
	}

	@Test
	public void skinsAreListedWithPreviewsAndOneIsDownloaded() {
		UI_PersonalSetting set = settings();
		set.findViewById(R.id.btn_skin_setting).performClick();
		Activity skins = next(set);
		ViewGroup row = skinRow(skins);
		// The second skin is the one in use; the first has to be downloaded.
		assertEquals("夜空", ((TextView) row.getChildAt(0).findViewById(R.id.tv_skin_name)).getText().toString());
		assertEquals("木地板", ((TextView) row.getChildAt(1).findViewById(R.id.tv_skin_name)).getText().toString());
		assertEquals("正在使用", ((TextView) row.getChildAt(1).findViewById(R.id.btn_use)).getText().toString());
		ImageView preview = (ImageView) row.getChildAt(0).findViewById(R.id.iv_skin_preview);
		waitUntil("the preview", () -> preview.getDrawable().getIntrinsicWidth() == 120);

		Button use = (Button) row.getChildAt(0).findViewById(R.id.btn_use);
		assertEquals("下载安装", use.getText().toString());
		// No @Before mounts storage here, so the first tap is refused with the SD-card toast.
		assertEquals("请插入SD卡", toastAfter(use::performClick));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		use.performClick();
		// The APK is named after the skin and opened with ACTION_VIEW. The row is fetched again
		// because the button's label is read from a newly built row.
		assertTrue(started(Intent.ACTION_VIEW, null).getData().getPath().endsWith("/夜空.apk"));
		assertEquals("点击安装", ((TextView) skinRow(skins).getChildAt(0).findViewById(R.id.btn_use)).getText().toString());
	}

	@Test
	public void feedbackIsSentAndAnswered() {
		UI_PersonalSetting set = settings();
		set.findViewById(R.id.btn_setting_idea).performClick();
		Activity idea = next(set);
		type(idea, R.id.et_input, "地图加载有点慢");
		assertEquals("感谢您的反馈，我们会尽快处理！", toastAfter(() -> idea.findViewById(R.id.btn_commit).performClick()));
		assertTrue(idea.isFinishing());
	}

	@Test
	public void aboutReleaseNotesAndProtocolShowTheirText() {
		UI_Login login = start(UI_Login.class, new Intent());
		Activity notes = waitForNext(login, UI_ReleaseNotes.class);
		// The release notes show their drawable as the background of the content's first child.
		assertEquals(R.drawable.release_notes, shadowOf(((ViewGroup) notes.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getCreatedFromResId());
		notes.findViewById(R.id.btn_experience).performClick();
		assertTrue(notes.isFinishing());
		login.findViewById(R.id.iv_reg).performClick();
		// Registration is started for result, and its protocol link must show the terms text.
		Activity reg = start(UI_Reg.class, startedForResult(login, UI_Reg.class).intent);
		reg.findViewById(R.id.proxy).performClick();
		assertTrue(texts(next(reg)).contains("注册即表示您同意以下条款"));

		UI_PersonalSetting set = settings();
		set.findViewById(R.id.btn_about_melrirel).performClick();
		assertTrue(texts(next(set)).contains("Torriren是一款基于位置的社交应用。"));
	}

	@Test
	public void upToDateEmptyFeedbackAndNoLetterAreTold() {
		UI_PersonalSetting set = settings();
		// With no version property set, the check reports that the app is up to date.
		assertEquals("当前为最新版本..", toastAfter(() -> set.findViewById(R.id.btn_setting_version).performClick()));

		set.findViewById(R.id.btn_setting_idea).performClick();
		Activity idea = next(set);
		assertEquals("意见不能为空", toastAfter(() -> idea.findViewById(R.id.btn_commit).performClick()));
		assertFalse(idea.isFinishing());

		// by default only people I follow may write to me
		long myUid = GlobalField.myUserInfo.uid;
		loggedIn();
		UI_UserHomePage home = start(UI_UserHomePage.class, new Intent().putExtra("USER_ID", myUid));
		waitUntil("profile", () -> text(home, R.id.tv_nickname).length() > 0);
		ShadowToast.reset();
		// The messaging button is tapped again on each poll until a toast appears, since the
		// profile's setting may still be loading.
		waitUntil("told", () -> home.findViewById(R.id.user_home_im).performClick() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对方不接收你的私信", ShadowToast.getTextOfLatestToast());
	}

	/** The first row of the skin screen, once the list has come. */
	static ViewGroup skinRow(Activity skins) {
		ListView list = (ListView) skins.findViewById(R.id.list_skins);
		waitUntil("the skins", () -> list.getAdapter().getCount() > 0);
		return (ViewGroup) list.getAdapter().getView(0, null, list);
	}

	/**
	 * Joins the text of every TextView under the decor view, each followed by '|', so contains()
	 * can find a sentence anywhere on screen.
	 */
	static String texts(Activity a) {
		StringBuilder b = new StringBuilder();
		collect(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	/**
	 * Depth first: a TextView's text is added before any children are visited, and every child of
	 * a ViewGroup is visited in index order.
	 */
	private static void collect(View v, StringBuilder b) {
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}
}
