package cn.com.valneren.tlab.menu.coupon;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.valneren.tlab.common.LruImageCache;

public class CouponLruImageCache extends LruImageCache {
    private static CouponLruImageCache lruImageCache;
	
	/**
	 * Single shared cache. The context and imageTypePath are stored only on the first call, and later
	 * calls ignore both arguments.
	 */
	public static CouponLruImageCache instance(Context context, String imageTypePath) {
    	if (lruImageCache == null) {
    		lruImageCache = new CouponLruImageCache();
    		mContext = context;
    		mImageTypePath = imageTypePath;
    	}
    	
    	return lruImageCache;
    }
	
	public Bitmap getBitmap(String url) {
        return super.getBitmap(url);
    }
	
    public void putBitmap(String key, Bitmap bitmap) {
        super.putBitmap(key, bitmap);
    }
    
}
