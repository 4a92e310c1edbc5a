/*
 * Drives the account screens end to end against the backend that AppTest starts. Each test
 * registers fresh users through the real screens with newEmail, so no two tests share an account.
 * The tests then click buttons and wait for toasts, dialogs or started activities. The helpers at
 * the end cover repeated steps: logIn fills and submits the login form, and weiboSignIn plays the
 * WebView part of the Weibo flow. recommended waits for the recommendation dialog and reads the
 * guide's list. waitForToast compares against string resources, so the assertions follow the app's
 * own wording.
 */
package com.torriren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.torriren.AppTest;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.melrirel.common.user.UserInfo;

/** Register, log in, Weibo sign-in, and what the person is told when it goes wrong. */
public class AccountTest extends AppTest {

	@Test
	public void registerFollowsTheTickedRecommendedUsersAndEntersTheApp() {
		// Two other users are registered first, so that the recommendation dialog can hold more
		// than one user, which the size check below requires.
		for (int i = 0; i < 2; i++)
			waitForNext(register(newEmail(), "secret1", "other"), UI_Guide.class);
		UI_Guide guide = loggedIn();
		guide.findViewById(R.id.btn_recommend).performClick();
		List<UserInfo> shown = recommended(guide);
		assertTrue(shown.size() > 1);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The list creates no item views until populated, so the first row's check box can be
		// found only after this call.
		shadowOf(list).populateItems();
		((CheckBox) list.getChildAt(0).findViewById(R.id.check_box)).setChecked(false);
		// Confirming is expected to follow only the users still ticked, which is all but the
		// first.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast(R.string.add_star_success);

		guide.findViewById(R.id.btn_recommend).performClick();
		// Reopening the dialog fetches the recommendations again after the follows were made.
		List<Long> now = recommended(guide).stream().map(u -> u.uid).collect(Collectors.toList());
		// The unticked first user is still recommended, while each followed user must have left
		// the list.
		assertTrue(now.contains(shown.get(0).uid));
		for (UserInfo u : shown.subList(1, shown.size()))
			assertFalse(now.contains(u.uid));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		guide.findViewById(R.id.btn_experience).performClick();
		// The experience button leaves the guide for the main frame.
		assertEquals(UI_TopFrame.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerTellsATakenEmailAndAnEmptyField() {
		String email = newEmail();
		// The first registration with this email must finish before the second attempt, so the
		// backend already holds the address.
		waitForNext(register(email, "secret1", "first"), UI_Guide.class);
		Activity reg = start(UI_Reg.class, new Intent());
		type(reg, R.id.et_account, email);
		type(reg, R.id.et_nick_name, "second");
		type(reg, R.id.et_pw, "secret2");
		type(reg, R.id.et_pw_again, "secret2");
		reg.findViewById(R.id.iv_done).performClick();
		// A backend failure toast joins the general failure text and the backend's reason with a
		// colon.
		waitForToast(str(R.string.regFailed) + ":" + str(R.string.email_same_error));
		type(reg, R.id.et_account, newEmail());
		type(reg, R.id.et_nick_name, "");
		reg.findViewById(R.id.iv_done).performClick();
		// Empty fields are checked on the screen itself, so the toast is there at once, without
		// waiting for the backend.
		assertEquals(str(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_pw, "");
		reg.findViewById(R.id.iv_done).performClick();
		assertEquals(str(R.string.passwordEmptyError), ShadowToast.getTextOfLatestToast());
		// None of the three failures closes the registration screen.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logInFillsTheSavedLoginLogsInByItselfAndResetsAPassword() {
		String email = newEmail();
		waitForNext(register(email, "secret1", "saved"), UI_Guide.class);
		UI_Login login = start(UI_Login.class, new Intent());
		// The new login screen is filled from the login that the previous registration saved.
		assertEquals(email, text(login, R.id.et_account));
		assertEquals("secret1", text(login, R.id.et_pw));
		login.findViewById(R.id.iv_find_pw).performClick();
		// The reset-password dialog's own view is the email field.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText(email);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.reset_pw_success);

		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// With auto login ticked, the login reaches the main frame. A freshly started login screen
		// then goes there by itself, with no click.
		waitForNext(login, UI_TopFrame.class);
		waitForNext(start(UI_Login.class, new Intent()), UI_TopFrame.class);
	}

	@Test
	public void wrongPasswordAndUnknownEmailAreTold() {
		String email = newEmail();
		waitForNext(register(email, "secret1", "wrong"), UI_Guide.class);
		UI_Login login = logIn(email, "secret2");
		// A wrong password keeps the person on the login screen, with the reason in the toast.
		waitForToast(str(R.string.loginFailed) + ":" + str(R.string.password_not_match));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.iv_find_pw).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("nobody" + System.nanoTime() + "@example.com");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An unknown email gets the reset failure text joined to the user-not-found reason.
		waitForToast(str(R.string.reset_pw_fail) + ":" + str(R.string.user_not_exit));
	}

	@Test
	public void weiboSignInActsForThatUserUntilTheBindingIsRemoved() throws Exception {
		UI_Login login = start(UI_Login.class, new Intent());
		weiboSignIn(login);
		UserInfo me = GlobalField.myUserInfo;
		// A user created through Weibo gets a nick name with the prefix that the assertion checks.
		assertTrue(me.userInfoSimple.nickName, me.userInfoSimple.nickName.startsWith("微博用户"));

		Activity official = start(UI_UserHomePage.class, new Intent().putExtra("USER_ID", 1L));
		waitUntil("the official account's page", () -> text(official, R.id.tv_nickname).length() > 0);
		// Opening another user's page, id 1, must leave the signed-in user in GlobalField
		// unchanged.
		assertEquals(me.uid, GlobalField.myUserInfo.uid);

		Activity settings = start(UI_PersonalSetting.class, new Intent());
		settings.findViewById(R.id.btn_weibo_setting).performClick();
		Activity bind = next(settings);
		assertEquals(UI_BindWeibo.class, bind.getClass());
		bind.findViewById(R.id.btn_cancel_bind).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.unbind_sns_success);
		assertTrue(bind.isFinishing());

		weiboSignIn(start(UI_Login.class, new Intent()));
		// Signing in through Weibo again after the binding is gone yields a different user id.
		assertNotEquals(me.uid, GlobalField.myUserInfo.uid);
	}

	/** Signs in through the Weibo page, playing the WebView: it opens the page and follows its redirect. */
	static UI_TopFrame weiboSignIn(UI_Login login) throws Exception {
		login.findViewById(R.id.btn_login_by_sina).performClick();
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitUntil("the sign-in page", () -> {
			ShadowActivity.IntentForResult it = shadowOf(login).getNextStartedActivityForResult();
			// Each poll takes one activity started for a result, and other activities may come
			// before the sign-in page, so polling goes on until WebActivity appears; found keeps
			// its entry for use after the wait.
			return it != null && (found[0] = it).intent.getComponent().getClassName().equals(WebActivity.class.getName());
		});
		ShadowActivity.IntentForResult asked = found[0];
		WebActivity web = start(WebActivity.class, asked.intent);
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The test fetches the page that the WebView was told to load. HttpURLConnection follows
		// redirects, so page.getURL() below is the final address handed to the client, as a real
		// WebView would report it on finishing.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		shadowOf(view).getWebViewClient().onPageFinished(view, page.getURL().toString());
		// returnResult waits for the web activity to finish, then passes its result to the login
		// screen.
		returnResult(web, login, asked);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the confirmation dialog, the login screen is expected to open the main frame.
		return waitForNext(login, UI_TopFrame.class);
	}

	static UI_Login logIn(String email, String password) {
		UI_Login login = start(UI_Login.class, new Intent());
		type(login, R.id.et_account, email);
		type(login, R.id.et_pw, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	static List<UserInfo> recommended(UI_Guide guide) {
		waitUntil("the recommended users", () -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		// The guide's list is copied, so later changes to that field do not alter what the test
		// compares.
		return new ArrayList<>(ReflectionHelpers.<List<UserInfo>>getField(guide, "mRecommendList"));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void waitForToast(int id) {
		waitForToast(str(id));
	}

	static void waitForToast(String text) {
		// Only the latest toast is read, so the wait ends once the newest toast has exactly this
		// text.
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
