package com.torriren.service.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.torriren.PiaoaoApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps held by soft references: images by ImageBean.getCacheKey(), and map tiles by their
 * "x.y.z" key in a map of their own. Images are dropped when the application reports low memory.
 */
public class ImageCache implements PiaoaoApplication.OnLowMemoryListener {

    private HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

    private HashMap<String, SoftReference<Bitmap>> mMapCache = new HashMap<String, SoftReference<Bitmap>>();

    public ImageCache(Context context) {
        GDUtils.getGDApplication(context).registerOnLowMemoryListener(this);
    }

    public Bitmap get(String key) {
        return get(mCache, key);
    }

    /** Keeps nothing under a null key, as Android's own caches refuse one. */
    public void put(String key, Bitmap bitmap) {
        if (key != null)
            mCache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public Bitmap getMap(String key) {
        return get(mMapCache, key);
    }

    public void putMap(String key, Bitmap bitmap) {
        mMapCache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public HashMap<String, SoftReference<Bitmap>> getMapCache() {
        return mMapCache;
    }

    private static Bitmap get(HashMap<String, SoftReference<Bitmap>> cache, String key) {
        SoftReference<Bitmap> ref = cache.get(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public void onLowMemoryReceived() {
        mCache.clear();
    }
}
