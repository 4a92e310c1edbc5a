package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torriren.R;

/**
 * Voice playback bar: the bar filled to the progress (0-100), an icon, the first text (the length,
 * left out while null) and the second text at the right in its own colour. The whole view is the
 * play/stop button.
 */
public class MyProgress extends View {

	private Drawable mBar;
	private Bitmap mIcon;
	private String mFirstText;
	private String mSecondText;
	private int mSecondColor = Color.BLACK;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBar = getResources().getDrawable(R.drawable.voice_progress);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		setBitmapRes(R.drawable.icon_voice_small);
	}

	public void setBitmapRes(int resId) {
		mIcon = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	public void setFirstText(String text) {
		mFirstText = text;
		invalidate();
	}

	public void setSecondText(String text) {
		mSecondText = text;
		invalidate();
	}

	public void setSecondTextColor(int color) {
		mSecondColor = color;
		invalidate();
	}

	public void setProgress(int progress) {
		// The bar's clip layer shows level/10000 of its width.
		mBar.setLevel(progress * 100);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mBar.setBounds(0, 0, w, h);
		mBar.draw(canvas);
		int x = h / 4;
		if (mIcon != null) {
			canvas.drawBitmap(mIcon, x, (h - mIcon.getHeight()) / 2, null);
			x += mIcon.getWidth() + h / 4;
		}
		float baseline = (h - mPaint.ascent() - mPaint.descent()) / 2;
		if (mFirstText != null) {
			mPaint.setColor(Color.BLACK);
			canvas.drawText(mFirstText, x, baseline, mPaint);
		}
		if (mSecondText != null) {
			mPaint.setColor(mSecondColor);
			canvas.drawText(mSecondText, w - h / 4 - mPaint.measureText(mSecondText), baseline, mPaint);
		}
	}
}
