/*
 * Holds one coupon id, fixed at construction, as an immutable value.
 */
package cn.com.valneren.tlab.menu.coupon.model;

public class CouponDeleteModel {
    public final int couponId;

    public CouponDeleteModel(int couponId) {
        this.couponId = couponId;
    }
}
