/*
 * Saves and reads two last-update strings, one for coupon categories and one for hot coupons, in
 * the app's default SharedPreferences under separate keys. Each getter returns null until its
 * setter has stored a value, so callers can treat null as never updated.
 */
package cn.com.valneren.tlab.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 个人设置工具类
 */
public class PrefUtil {

    /**
     * 优惠券分类更新时间
     */
    private static final String KEY_CATEGORY = "keyCategory";

    /**
     * 热门商品更新时间
     */
    private static final String KEY_HOT_COUPON = "keyHotCoupon";

    /**
     * 取得优惠券分类更新时间
     * @param context 上下文
     * @return 优惠券分类更新时间
     */
    public static String getCategoryUpdate(Context context){
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(KEY_CATEGORY,null);
    }

    /**
     * 设定优惠券分类更新时间
     * @param context 上下文
     * @param update 优惠券分类更新时间
     */
    public static final void setCategoryUpdate(Context context,String update){
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        // apply changes the in-memory preferences at once, so a later get sees the new value,
        // while the disk write happens asynchronously; passing a null update removes the key.
        sharedPreferences.edit().putString(KEY_CATEGORY,update).apply();
    }

    /**
     * 取得热门商品更新时间
     * @param context 上下文
     * @return 热门商品更新时间
     */
    public static String getHotCouponUpdate(Context context){
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(KEY_HOT_COUPON,null);
    }

    /**
     * 设定热门商品更新时间
     * @param context 上下文
     * @param update 热门商品更新时间
     */
    public static final void setHotCouponUpdate(Context context,String update){
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same write path as the category setter, but under its own key.
        sharedPreferences.edit().putString(KEY_HOT_COUPON,update).apply();
    }
}
