/*
 * Stand-in for MobclickAgent of the analytics SDK (package com.mobclick.android), which cannot be
 * had. Only the members the app calls; they record and send nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}
}
