package com.torriren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.json.JSONRpcException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.melrirel.common.error.PiaoException;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.service.MainService;
import com.torriren.ui.UI_Guide;
import com.torriren.ui.UI_Login;
import com.torriren.ui.UI_Reg;

import backend.Backend;

/** Runs the app under Robolectric against the backend's replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.MediaScanner.class)
public abstract class AppTest {
	private static int users;

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** Robolectric's network has no type name, which the app's proxy check reads: give it Wi-Fi. */
	@Before
	public void connect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(ni);
		runStartedServices();
	}

	/**
	 * The device's media scanner, which a camera intent's file is handed to at a target below 30: it
	 * answers with the file's own uri, so the picture is still written where the app asked.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/** Robolectric records started services without running them: run them as the system would. */
	protected static void runStartedServices() {
		Intent it;
		while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!it.getComponent().getClassName().equals(MainService.class.getName()))
				continue;
			Robolectric.buildService(MainService.class, it).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds (backend calls answer on other threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** The activity that the given one started next, created and resumed. */
	protected static Activity next(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), it);
		try {
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity of the given type that the given one starts. */
	protected static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
		final Intent[] found = new Intent[1];
		waitUntil(type.getSimpleName(), () -> {
			Intent it;
			while ((it = shadowOf(from).getNextStartedActivity()) != null)
				if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
					found[0] = it;
					return true;
				}
			return false;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** The next activity that the given one started for a result, of the given type. */
	protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
		ShadowActivity.IntentForResult it;
		while ((it = shadowOf(from).getNextStartedActivityForResult()) != null)
			if (it.intent.getComponent().getClassName().equals(type.getName()))
				return it;
		throw new AssertionError(type.getSimpleName() + " not started for a result");
	}

	/** Hands the result of a finished activity back to the one that asked for it. */
	protected static void returnResult(Activity from, Activity to, ShadowActivity.IntentForResult asked) {
		waitUntil(from.getClass().getSimpleName() + " to finish", from::isFinishing);
		shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Registers a new user through the login and registration screens, which then log in. */
	protected static UI_Login register(String email, String password, String nick) {
		UI_Login login = start(UI_Login.class, new Intent());
		login.findViewById(R.id.iv_reg).performClick();
		ShadowActivity.IntentForResult asked = startedForResult(login, UI_Reg.class);
		UI_Reg reg = start(UI_Reg.class, asked.intent);
		type(reg, R.id.et_account, email);
		type(reg, R.id.et_nick_name, nick);
		type(reg, R.id.et_pw, password);
		type(reg, R.id.et_pw_again, password);
		reg.findViewById(R.id.iv_done).performClick();
		returnResult(reg, login, asked);
		return login;
	}

	/** A new user, registered and logged in; the app then shows its guide. */
	protected static UI_Guide loggedIn() {
		UI_Login login = register(newEmail(), "secret1", "nick" + (users + 1));
		return waitForNext(login, UI_Guide.class);
	}

	/** Runs a call of the app's LogicalServerAdapter and waits: its result ("" for none) or its exception. */
	protected static Object call(BiConsumer<IFActivityCallback, HttpClient> invoke) {
		Object[] got = new Object[1];
		invoke.accept(new IFActivityCallback() {
			public void onRefresh(LogicHttpTask task, Object data) {
				got[0] = data == null ? "" : data;
			}

			public void onException(LogicHttpTask task, PiaoException pe) {
				got[0] = pe;
			}

			public void onException(LogicHttpTask task, JSONRpcException je) {
				got[0] = je;
			}

			public void onException(LogicHttpTask task, Throwable tr) {
				got[0] = tr;
			}
		}, new HttpClient(GlobalField.END_POINT));
		waitUntil("the backend's answer", () -> got[0] != null);
		return got[0];
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String newEmail() {
		return "user" + (++users) + "_" + System.nanoTime() + "@example.com";
	}
}
