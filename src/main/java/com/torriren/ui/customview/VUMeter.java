/*
 * Draws ten points along the bottom of the view and lights a share of them that matches the
 * recorder's peak amplitude. While the recorder reports RECORDING_STATE, each draw schedules
 * another one 70 ms later. setRecorder starts the first draw. Recorder.getMaxAmplitude gives the
 * peak since its previous call, so each frame shows the loudest input since the last frame.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torriren.R;
import com.torriren.util.Recorder;

/**
 * Shows the recorder's input level as a row of points, redrawing itself while it records.
 */
public class VUMeter extends View {

	private static final int POINTS = 10;
	private static final long ANIMATION_INTERVAL = 70;

	private Recorder mRecorder;
	private Drawable mPointOn;
	private Drawable mPointOff;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.voice_record_icon);
		mPointOn = getResources().getDrawable(R.drawable.voice_point_s);
		mPointOff = getResources().getDrawable(R.drawable.voice_point_n);
	}

	public void setRecorder(Recorder recorder) {
		mRecorder = recorder;
		invalidate();
	}

	/**
	 * The publish and reply screens show the points alone, without the microphone picture.
	 */
	public void setPiaoVoice() {
		setBackgroundDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Maps the 0 to 32767 amplitude onto 0 to 10 lit points: for example, 16384 * 10 / 32768 =
		// 5, so points 0 to 4 are lit.
		int lit = mRecorder == null ? 0 : mRecorder.getMaxAmplitude() * POINTS / 32768;
		// Each point is a square of side size with a gap of the same width after it, so ten points
		// span 19 sizes; for a 200x60 view, size = min(20, 10) = 10, x = (200 - 190) / 2 = 5 and y
		// = 40.
		int size = Math.min(getHeight() / 3, getWidth() / (2 * POINTS));
		int x = (getWidth() - (2 * POINTS - 1) * size) / 2;
		int y = getHeight() - 2 * size;
		for (int i = 0; i < POINTS; i++) {
			Drawable point = i < lit ? mPointOn : mPointOff;
			point.setBounds(x + 2 * i * size, y, x + (2 * i + 1) * size, y + size);
			point.draw(canvas);
		}
		if (mRecorder != null && mRecorder.state() == Recorder.RECORDING_STATE) {
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}
	}
}
