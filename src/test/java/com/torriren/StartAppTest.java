/*
 * Checks the app's start as a user sees it. The manifest's launcher activity must be UI_Login,
 * which shows the system announcement dialog and starts UI_ReleaseNotes. The announcement comes
 * from the backend that AppTest starts, so it arrives later and is waited for. The visible texts
 * of the screen and the dialog are printed. The login screen's view tree is then drawn into
 * target/start.png.
 */
package com.torriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torriren.global.GlobalField;
import com.torriren.ui.UI_Login;
import com.torriren.ui.UI_ReleaseNotes;

/**
 * The start: the launcher from the manifest opens on the login screen with the system announcement
 * and, on a first run, the release notes. Prints what the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	@Test
	public void launcherShowsLoginWithAnnouncementAndReleaseNotes() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torriren");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// found.get(0) throws when nothing resolves, so a launcher filter that is absent from the
		// manifest fails here.
		assertEquals(UI_Login.class.getName(), found.get(0).activityInfo.name);
		assertTrue(GlobalField.clientEnv != null);

		// The same launcher intent, now naming its component as a launcher would send it.
		Activity login = start(UI_Login.class, main.setClassName("com.torriren", found.get(0).activityInfo.name));
		// The dialog shows only after the backend has answered, so the main looper is run until
		// the latest dialog is on screen.
		waitUntil("the system announcement", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog announcement = ShadowDialog.getLatestDialog();
		String shown = texts(announcement.getWindow().getDecorView());
		assertTrue(shown, shown.length() > 0);
		// The first activity that the login screen started must be the release notes.
		assertEquals(UI_ReleaseNotes.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		System.out.println("First screen: " + texts(login.getWindow().getDecorView()));
		System.out.println("Announcement: " + shown);
		View root = login.getWindow().getDecorView();
		// setup has laid the window out, so the decor view has its screen size; native graphics
		// mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist, and try-with-resources
		// closes the file even when compress throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Joins the texts in depth-first order with " | ", for example "Log in | Register".
	 */
	static String texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		// Any view that is not VISIBLE is skipped together with its children, so only what is on
		// screen is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
