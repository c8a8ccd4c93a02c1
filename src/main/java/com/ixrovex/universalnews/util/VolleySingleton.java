/*
 * Holds one process-wide Volley request queue and an image loader built on it. Both are created on
 * the first getInstance call and reused after that. The loader reads and writes bitmaps through an
 * in-memory cache keyed by URL, so a repeated image can skip the network.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.Volley;
import com.ensighten.Ensighten;

public class VolleySingleton {
    private static VolleySingleton mInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {

        mRequestQueue = Volley.newRequestQueue(context);
        // The image cache lives as long as this instance, which the static field keeps for the
        // life of the process.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            // sizeOf is not overridden, so the limit of 10 counts entries, not bytes: the eleventh
            // distinct URL evicts the least recently used bitmap.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                Ensighten.evaluateEvent(this, "putBitmap", new Object[]{url, bitmap});
                mCache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                Ensighten.evaluateEvent(this, "getBitmap", new Object[]{url});
                return mCache.get(url);
            }
        });
    }

    public static VolleySingleton getInstance(Context context) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.VolleySingleton", "getInstance",
                new Object[]{context});
        if (mInstance == null) {
            // The application context is stored instead of the caller's, so the static instance
            // does not hold on to an activity.
            mInstance = new VolleySingleton(context.getApplicationContext());

        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        Ensighten.evaluateEvent(this, "getRequestQueue", null);
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        Ensighten.evaluateEvent(this, "getImageLoader", null);
        return mImageLoader;
    }

}
