/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.valneren.tlab.menu.coupon.adapter;

public class HotCouponItem {
}
