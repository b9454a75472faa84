/*
 * Keeps one shared news image cache built on LruImageCache. The first call to instance creates it
 * and stores its context and image type path in the parent's static fields. Later calls return the
 * same object and ignore both arguments, and the two overrides only pass through to the parent.
 */
package cn.com.valneren.tlab.menu.news;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.valneren.tlab.common.LruImageCache;

/******************************************************
 * NewsLruImageCache LruImage Cache Singleton.
 ******************************************************/
public class NewsLruImageCache extends LruImageCache {
    private static NewsLruImageCache lruImageCache = null;

    public static NewsLruImageCache instance(Context context, String imageTypePath) {
        if (lruImageCache == null) {
            lruImageCache = new NewsLruImageCache();
            mContext = context;
            mImageTypePath = imageTypePath;
        }
        return lruImageCache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return super.getBitmap(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        super.putBitmap(url, bitmap);
    }
}
