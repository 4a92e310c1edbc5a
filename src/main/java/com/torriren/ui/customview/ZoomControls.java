/*
 * Inflates a pair of zoom buttons into this layout and forwards their clicks to listeners that the
 * caller supplies. show and hide both run a half-second alpha fade and set the matching
 * visibility.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.torriren.R;

/**
 * Zoom in and zoom out buttons; show and hide fade them in and out.
 */
public class ZoomControls extends LinearLayout {

	public ZoomControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the inflated children become this view's own, so findViewById in
		// the listener setters finds zoomIn and zoomOut.
		LayoutInflater.from(context).inflate(R.layout.zoomcontrols, this, true);
	}

	public void setOnZoomInClickListener(OnClickListener listener) {
		findViewById(R.id.zoomIn).setOnClickListener(listener);
	}

	public void setOnZoomOutClickListener(OnClickListener listener) {
		findViewById(R.id.zoomOut).setOnClickListener(listener);
	}

	public void show() {
		fade(VISIBLE, 0.0f, 1.0f);
	}

	public void hide() {
		fade(GONE, 1.0f, 0.0f);
	}

	private void fade(int visibility, float startAlpha, float endAlpha) {
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(500);
		startAnimation(anim);
		setVisibility(visibility);
	}
}
