package com.torriren.service.image;

import android.graphics.Bitmap;

/**
 * Runs the processors one after another, each on the result of the one before.
 */
public class ChainImageProcessor implements ImageProcessor {

    private ImageProcessor[] mProcessors;

    public ChainImageProcessor(ImageProcessor... processors) {
        mProcessors = processors;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        for (ImageProcessor processor : mProcessors) {
            bitmap = processor.processImage(bitmap);
        }
        return bitmap;
    }
}
