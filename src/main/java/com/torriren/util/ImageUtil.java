/*
 * Bitmap helpers that draw into newly created bitmaps rather than into the source. One pads a
 * picture with a white border and turns it slightly. The other clips a picture to a rounded
 * rectangle of a given corner radius.
 */
package com.torriren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * Corner radius of getRoundedCornerBitmap(Bitmap), for the smallest heads.
	 */
	public static final float RADIUS = 5f;

	/**
	 * Border width in pixels on each side, so a 100x80 bitmap becomes 108x88 before it is turned.
	 */
	private static final int FRAME = 4;

	private static final float ANGLE = -5f;

	/**
	 * A photo look: the bitmap in a white frame, turned a little.
	 */
	public static Bitmap rotateAndFrame(Bitmap bitmap) {
		Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * FRAME,
				bitmap.getHeight() + 2 * FRAME, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(framed);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, FRAME, FRAME, null);
		Matrix matrix = new Matrix();
		matrix.postRotate(ANGLE);
		// The rotation is applied while copying, and filter true smooths the turned edges.
		return Bitmap.createBitmap(framed, 0, 0, framed.getWidth(), framed.getHeight(), matrix, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, RADIUS);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was already painted,
		// so the rectangle must be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
