/*
 * Lazily created singleton wrapping a Volley ImageLoader backed by an in-memory LRU of bitmaps
 * keyed by URL. The constructor gets its queue through getRequestQueue, which builds a separate
 * Volley queue from the application context instead of reading ApplicationController's, and hands
 * it to the ImageLoader. Callers reach the loader through getInstance(context).getImageLoader().
 */
package com.brivolix.major.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * description：Image封装
 */

public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private Context context;

    public ImageLoaderManager(Context context) {
        this.context = context;
        // 获得全局的请求队列（与之前获得的方法一样）
        requestQueue = getRequestQueue();
        // 使用ImageLoader内部图片缓存机制
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {

                    // sizeOf is not overridden, so each bitmap counts as 1 and the 21st put evicts
                    // the least recently used URL.
                    @SuppressLint("NewApi")
                    // 最多缓存20张图片的LruCache
                    private final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
                            20);

                    @Override
                    @SuppressLint("NewApi")
                    public Bitmap getBitmap(String url) {

                        // A null miss makes ImageLoader fetch the image over the network and later
                        // call putBitmap with the result.
                        return lruCache.get(url);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void putBitmap(String url,
                                  Bitmap bitmap) {
                        lruCache.put(url, bitmap);
                    }
                });
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their context
     * and return the first one.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The field is still null during the constructor's call, so this branch runs at
        // construction and afterwards returns the same queue.
        if (requestQueue == null) {
            // getApplicationContext()生命周期比Activity更长
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
