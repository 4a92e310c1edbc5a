/*
 * Transforms a bitmap; the loader keeps the input when this returns null.
 */
package com.torriren.service.image;

import android.graphics.Bitmap;

public interface ImageProcessor {
    Bitmap processImage(Bitmap bitmap);
}
