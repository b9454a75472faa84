/*
 * Keeps a static map from coupon category type id to color resource, which store fills and
 * retrieve reads.
 */
package cn.com.valneren.tlab.utils;

import android.util.SparseIntArray;

import cn.com.valneren.tlab.ui.view.CouponCategoryView;

public class CouponCategoryUtils {
    private static SparseIntArray colorArray = new SparseIntArray(3);

    public static void store(CouponCategoryView... views) {
        for (CouponCategoryView view : views) {
            colorArray.put(view.getTypeId(), view.getColorRes());
        }
    }

    public static int retrieve(int key, int defaultValue) {
        // A missing key and a stored value of 0 both return defaultValue.
        int result = colorArray.get(key);
        return result == 0 ? defaultValue : result;
    }
}
