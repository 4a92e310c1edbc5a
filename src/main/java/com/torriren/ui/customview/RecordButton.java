package com.torriren.ui.customview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that tells its RepeatListener of the press, of every interval it stays held, and of the
 * release.
 */
public class RecordButton extends Button {

	private RepeatListener mListener;
	private long mInterval = 500;
	/**
	 * Time of the press being followed, or 0 when there is none.
	 */
	private long mStartTime;
	private int mRepeatCount;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	/**
	 * Ends the press from code: no more repeats, and no onRelease when the finger is lifted.
	 */
	public void releaseRepeater() {
		removeCallbacks(mRepeater);
		mStartTime = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartTime = SystemClock.elapsedRealtime();
			mRepeatCount = 0;
			if (mListener != null) {
				mListener.onPress();
			}
			postDelayed(mRepeater, mInterval);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mStartTime != 0) {
				releaseRepeater();
				if (mListener != null) {
					mListener.onRelease();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private Runnable mRepeater = new Runnable() {
		public void run() {
			if (mListener != null) {
				mListener.onRepeat(RecordButton.this, SystemClock.elapsedRealtime() - mStartTime, mRepeatCount++);
			}
			if (mStartTime != 0) {
				postDelayed(this, mInterval);
			}
		}
	};
}
