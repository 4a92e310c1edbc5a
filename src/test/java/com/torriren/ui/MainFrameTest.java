/*
 * Drives the main frame after login: its five tabs, the update prompt, a session that lapses
 * mid-use, and the password change screen. topFrame() reaches the frame through the guide. tab()
 * starts a tab's activity from the intent the frame's TabHost holds, because Robolectric keeps
 * that intent instead of running it. Checks read GlobalField, which the app shares across screens;
 * aNewerVersionIsOffered clears the system property it sets.
 */
package com.torriren.ui;

import static com.torriren.ui.AccountTest.logIn;
import static com.torriren.ui.AccountTest.str;
import static com.torriren.ui.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torriren.AppTest;
import com.torriren.R;
import com.torriren.global.GlobalField;

/** The main frame: its tabs, the update prompt, a lapsed session; and changing the password. */
public class MainFrameTest extends AppTest {

	static UI_TopFrame topFrame() {
		UI_Guide guide = loggedIn();
		guide.findViewById(R.id.btn_experience).performClick();
		return waitForNext(guide, UI_TopFrame.class);
	}

	/** Picks a tab; Robolectric's TabHost keeps the tab's intent instead of running it: run it. */
	static Activity tab(UI_TopFrame top, int radio) throws ClassNotFoundException {
		top.findViewById(radio).performClick();
		Intent it = shadowOf(shadowOf(top.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// The tab's class comes from the intent's component name, so one helper opens any tab;
		// asSubclass throws if that class is not an Activity.
		return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
	}

	@Test
	public void theFiveTabsOpenAndSwitch() throws Exception {
		UI_TopFrame top = topFrame();
		int[] tabs = { R.id.rb_melrirel, R.id.rb_circle, R.id.rb_news, R.id.rb_user_center, R.id.rb_map };
		Class<?>[] shown = { UI_PiaoMsgList.class, UI_CircleList.class, NewsActivity.class, UI_SelfCenter.class, MapActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			Activity tab = tab(top, tabs[i]);
			assertEquals(shown[i], tab.getClass());
			assertFalse(tab.isFinishing());
			// The tab index is one ahead of the array position and wraps around: the map tab at
			// position 4 gives (4 + 1) % 5 = 0.
			assertEquals((i + 1) % 5, GlobalField.currentTabIndex);
			assertEquals(0xFF00BFFF, ((TextView) top.findViewById(tabs[i])).getCurrentTextColor());
			// The tab before the current one, (i + 4) % 5, must be white; for i = 0 that is the
			// map tab at position 4.
			assertEquals(0xFFFFFFFF, ((TextView) top.findViewById(tabs[(i + 4) % 5])).getCurrentTextColor());
		}
	}

	@Test
	public void aNewerVersionIsOffered() {
		// Set before topFrame() so it is in place when the frame starts; the finally block clears
		// it so no later test sees it.
		System.setProperty("backend.newestVersion", "9.9.9");
		try {
			topFrame();
			waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.update_dl) != null);
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) prompt.findViewById(R.id.tv)).getText().toString().contains("9.9.9"));
			// The cancel button hides the prompt at once, with no wait.
			prompt.findViewById(R.id.update_cancel).performClick();
			assertFalse(prompt.isShowing());
		} finally {
			System.clearProperty("backend.newestVersion");
		}
	}

	@Test
	public void aLapsedSessionLogsInAgain() throws Exception {
		UI_TopFrame top = topFrame();
		// Replaced before the user center opens, so that tab's request goes out with this session
		// id.
		GlobalField.sessionID = "s-lapsed";
		int toasts = ShadowToast.shownToastCount();
		tab(top, R.id.rb_user_center);
		waitForToast(R.string.login_timeout);
		waitUntil("a new session", () -> !"s-lapsed".equals(GlobalField.sessionID));
		// Exactly one toast is added, the timeout one, and the login that renews the session shows
		// none.
		assertEquals("one lapse, one login", toasts + 1, ShadowToast.shownToastCount());
		Activity me = tab(top, R.id.rb_user_center);
		// Opened again after the new login, the tab must load its statistics.
		waitUntil("the statistics", () -> ((TextView) me.findViewById(R.id.home_follow_number)).getText().toString().startsWith("1"));
	}

	@Test
	public void changePasswordTakesTheNewOneAndRefusesAWrongOldOne() {
		topFrame();
		String email = GlobalField.myUserInfo.userInfoSimple.email;
		Activity settings = start(UI_PersonalSetting.class, new Intent());
		settings.findViewById(R.id.btn_pw_setting).performClick();
		Activity pw = next(settings);
		// A wrong old password is refused with the change-failure text and the mismatch text
		// joined by ":".
		type(pw, R.id.et_old_pw, "wrong1");
		type(pw, R.id.et_new_pw, "secret2");
		type(pw, R.id.et_reput_new_pw, "secret2");
		pw.findViewById(R.id.btn_save).performClick();
		waitForToast(str(R.string.change_pw_fail) + ":" + str(R.string.password_not_match));
		// With the right old password, "secret1", the same new pair is saved and the screen
		// finishes.
		type(pw, R.id.et_old_pw, "secret1");
		pw.findViewById(R.id.btn_save).performClick();
		waitForToast(R.string.change_pw_success);
		assertTrue(pw.isFinishing());

		// The old password no longer logs in, and the login screen comes up filled with the new
		// one, which logs in.
		logIn(email, "secret1");
		waitForToast(str(R.string.loginFailed) + ":" + str(R.string.password_not_match));
		UI_Login login = start(UI_Login.class, new Intent());
		assertEquals("secret2", text(login, R.id.et_pw));
		login.findViewById(R.id.btn_login).performClick();
		waitForNext(login, UI_TopFrame.class);
	}
}
