package com.torriren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * android.media.ThumbnailUtils keeps computeSampleSize private, so it is here.
 */
public class ThumbnailUtils {

	private static final int UNCONSTRAINED = -1;

	/**
	 * The inSampleSize that brings the image of options.outWidth x outHeight to at most
	 * maxNumOfPixels pixels and a shorter side of at least minSideLength (either may be
	 * UNCONSTRAINED): a power of two up to 8, then a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxNumOfPixels == UNCONSTRAINED ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == UNCONSTRAINED ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int size = upper < lower || minSideLength == UNCONSTRAINED ? lower : upper;
		if (size > 8) {
			return (size + 7) / 8 * 8;
		}
		int rounded = 1;
		while (rounded < size) {
			rounded <<= 1;
		}
		return rounded;
	}

	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		return android.media.ThumbnailUtils.extractThumbnail(source, width, height);
	}
}
