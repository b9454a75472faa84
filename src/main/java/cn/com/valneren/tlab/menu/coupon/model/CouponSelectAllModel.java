/*
 * Holds one checked flag, fixed at construction and never changed afterward.
 */
package cn.com.valneren.tlab.menu.coupon.model;

public class CouponSelectAllModel {
    public final boolean checked;

    public CouponSelectAllModel(boolean checked) {
        this.checked = checked;
    }
}
