package com.torriren.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows the picture of an ImageBean: from the memory cache when it is there,
 * otherwise through an ImageRequest, with the default image until it arrives.
 */
public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {

    private Drawable mDefaultDrawable;
    private ImageBean mBean;
    private ImageRequest mRequest;
    private boolean mPaused;

    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * The layout's src serves as the default image.
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultDrawable = getDrawable();
    }

    public void setDefaultImageResource(int resId) {
        mDefaultDrawable = getResources().getDrawable(resId);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefaultDrawable = new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * While paused no download starts; resuming loads the current bean.
     */
    public void setPaused(boolean paused) {
        if (mPaused != paused) {
            mPaused = paused;
            if (!paused && mBean != null && mRequest == null) {
                load(false);
            }
        }
    }

    public void setUrl(ImageBean bean) {
        setUrl(bean, false);
    }

    /**
     * force skips the memory cache. A request still running for an earlier bean is left to finish,
     * and its result is ignored.
     */
    public void setUrl(ImageBean bean, boolean force) {
        mBean = bean;
        mRequest = null;
        load(force);
    }

    private void load(boolean force) {
        Bitmap bitmap = force ? null : GDUtils.getImageCache(getContext()).get(mBean.getCacheKey());
        if (bitmap != null) {
            setImageBitmap(bitmap);
            return;
        }
        setImageDrawable(mDefaultDrawable);
        if (!mPaused && !TextUtils.isEmpty(mBean.imageUrl)) {
            mRequest = new ImageRequest(this, mBean, null);
            mRequest.load(getContext());
        }
    }

    @Override
    public void onImageRequestStarted(ImageRequest request) {
    }

    @Override
    public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
        if (request == mRequest) {
            mRequest = null;
        }
    }

    @Override
    public void onImageRequestEnded(ImageRequest request, Bitmap image) {
        if (request == mRequest) {
            mRequest = null;
            setImageBitmap(image);
        }
    }

    @Override
    public void onImageRequestCancelled(ImageRequest request) {
        onImageRequestFailed(request, null);
    }
}
