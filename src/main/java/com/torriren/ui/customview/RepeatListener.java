package com.torriren.ui.customview;

import android.view.View;

/**
 * Told by RecordButton while it is held down.
 */
public interface RepeatListener {

	void onPress();

	/**
	 * Called every interval while the button is held; duration is the time since the press in ms.
	 */
	void onRepeat(View v, long duration, int repeatcount);

	void onRelease();
}
