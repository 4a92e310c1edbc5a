package com.torriren.service.image;

import android.graphics.Bitmap;

import com.torriren.util.ImageUtil;

/**
 * Rounds the corners of a bitmap with the given radius.
 */
public class MaskImageProcessor implements ImageProcessor {

    private float mRadius;

    /**
     * The default radius of ImageUtil.getRoundedCornerBitmap(Bitmap).
     */
    public MaskImageProcessor() {
        this(ImageUtil.RADIUS);
    }

    public MaskImageProcessor(float radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        return ImageUtil.getRoundedCornerBitmap(bitmap, mRadius);
    }
}
