package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * The bitmap that MyView draws and drags, with its size and its top-left corner on the view.
 */
public class PhotoModule {

	public Bitmap img;
	public int width;
	public int height;
	public float xCoord;
	public float yCoord;

	public PhotoModule(Context context, Point pos) {
		xCoord = pos.x;
		yCoord = pos.y;
	}

	public Bitmap getBitmap() {
		return img;
	}

	public float getX() {
		return xCoord;
	}

	public float getY() {
		return yCoord;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setXCoord(float x) {
		xCoord = x;
	}

	public void setYCoord(float y) {
		yCoord = y;
	}
}
