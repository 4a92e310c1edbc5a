/*
 * Shows a text hint in its own window over the Activity's window until it is cancelled. makeText
 * inflates the hint layout and keeps it as the next view; show and cancel only post work to a
 * Handler made on the thread that built the hint, so adding and removing the window run there, in
 * call order. show adds the next view unless it is already the shown one, first removing any view
 * shown earlier; hide removes the view only while it still has a parent.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torriren.R;

/**
 * A hint like a Toast that stays on screen until cancel. Context must be an Activity, whose
 * window it is shown over.
 */
public class OnScreenHint {

	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private final WindowManager mWM;
	private final Handler mHandler = new Handler();
	private View mNextView;
	private View mView;

	private OnScreenHint(Context context) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		mParams.y = context.getResources().getDimensionPixelSize(R.dimen.hint_y_offset);
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The hint window takes neither focus nor touches, so all input still reaches the Activity
		// beneath it.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.Animation_OnScreenHint;
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	}

	public static OnScreenHint makeText(Context context, CharSequence text) {
		OnScreenHint result = new OnScreenHint(context);
		View v = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		((TextView) v.findViewById(R.id.message)).setText(text);
		result.mNextView = v;
		return result;
	}

	public void show() {
		mHandler.post(new Runnable() {
			public void run() {
				// A second show with the same view does nothing, so the window is never added
				// twice.
				if (mView != mNextView) {
					hide();
					mView = mNextView;
					mWM.addView(mView, mParams);
				}
			}
		});
	}

	public void cancel() {
		mHandler.post(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	private void hide() {
		if (mView != null) {
			// A view that is already detached is not removed again; mView is cleared either way.
			if (mView.getParent() != null) {
				mWM.removeView(mView);
			}
			mView = null;
		}
	}
}
