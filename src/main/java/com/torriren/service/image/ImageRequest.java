/*
 * Wraps one image load: load hands this request, its bean and its decode options to a new
 * ImageLoader, and each loader event is passed on to the callback with this request as the
 * argument, so a receiver can tell which of its requests answered.
 */
package com.torriren.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads one ImageBean through ImageLoader and reports to its callback.
 */
public class ImageRequest implements ImageLoader.ImageLoaderCallback {

    /**
     * AsyncImageView compares the request it receives with the one it holds, so answers for an
     * older request are dropped.
     */
    public interface ImageRequestCallback {
        void onImageRequestStarted(ImageRequest request);

        void onImageRequestFailed(ImageRequest request, Throwable throwable);

        void onImageRequestEnded(ImageRequest request, Bitmap image);

        void onImageRequestCancelled(ImageRequest request);
    }

    private ImageRequestCallback mCallback;
    private ImageBean mBean;
    private BitmapFactory.Options mOptions;

    /**
     * options may be null, as AsyncImageView passes it; it is handed to ImageLoader as given.
     */
    public ImageRequest(ImageRequestCallback callback, ImageBean bean, BitmapFactory.Options options) {
        mCallback = callback;
        mBean = bean;
        mOptions = options;
    }

    public ImageBean getBean() {
        return mBean;
    }

    /**
     * Callbacks run on the calling thread, which needs a Looper (see ImageLoader).
     */
    public void load(Context context) {
        // Each call makes its own ImageLoader, and the request keeps no reference to it.
        new ImageLoader(context).loadImage(this, mBean, mOptions);
    }

    @Override
    public void onImageLoadingStarted(ImageLoader loader) {
        mCallback.onImageRequestStarted(this);
    }

    @Override
    public void onImageLoadingFailed(ImageLoader loader, Throwable error) {
        mCallback.onImageRequestFailed(this, error);
    }

    @Override
    public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap) {
        mCallback.onImageRequestEnded(this, bitmap);
    }
}
