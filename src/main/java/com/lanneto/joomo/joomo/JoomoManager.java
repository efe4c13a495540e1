/*
 * Holds one shared instance that carries two API managers and a Volley image-loading stack.
 * Callers supply the API managers through setters. setupImageLoader must run before
 * getmImageLoader or getmImageQueue return anything but null.
 */
package com.lanneto.joomo.joomo;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.images.ImageLruCache;

public class JoomoManager {

    private static JoomoManager sJoomoManager = null;
    private APIManager mApiManager;
    private APIManager mAnalyticsApiManager;
    private ImageLruCache mImageCache;
    private ImageLoader   mImageLoader;
    private RequestQueue  mImageQueue;


    private JoomoManager() {
    }
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static JoomoManager getInstance() {
        if (sJoomoManager == null) {
            sJoomoManager = new JoomoManager();
        }
        return sJoomoManager;
    }

    public APIManager getAPIManager() {
        return mApiManager;
    }
    public void setAPIManager(APIManager mApiManager) {
        this.mApiManager = mApiManager;
    }


    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    public RequestQueue getmImageQueue() {
        return mImageQueue;
    }

    /**
     * Builds the memory cache, then a request queue from the given context, then a loader that
     * uses both. Calling it again replaces all three, so loaders handed out earlier keep the old
     * queue and cache.
     */
    public void setupImageLoader(Context context) {
        mImageCache = new ImageLruCache(ImageLruCache.getDefaultLruCacheSize());
        mImageQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mImageQueue, mImageCache);
    }

    public APIManager getmAnalyticsApiManager() {
        return mAnalyticsApiManager;
    }

    public void setmAnalyticsApiManager(APIManager mAnalyticsApiManager) {
        this.mAnalyticsApiManager = mAnalyticsApiManager;
    }
}
