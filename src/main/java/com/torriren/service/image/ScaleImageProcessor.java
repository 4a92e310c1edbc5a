package com.torriren.service.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView.ScaleType;

/**
 * Brings a bitmap to width x height: FIT_XY stretches it; any other type (CENTER) centres it
 * unscaled, cutting what lies outside.
 */
public class ScaleImageProcessor implements ImageProcessor {

    private int mWidth;
    private int mHeight;
    private ScaleType mScaleType;

    public ScaleImageProcessor(int width, int height, ScaleType scaleType) {
        mWidth = width;
        mHeight = height;
        mScaleType = scaleType;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        if (mScaleType == ScaleType.FIT_XY) {
            return Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        Bitmap output = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, (mWidth - bitmap.getWidth()) / 2f,
                (mHeight - bitmap.getHeight()) / 2f, null);
        return output;
    }
}
