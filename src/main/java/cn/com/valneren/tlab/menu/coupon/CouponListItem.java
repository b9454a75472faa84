/*
 * Holds the display values of one coupon: title, image bitmap, detail text, period, original and
 * discount price strings, and a used flag. It has only constructors and plain getters and setters,
 * with no checks on any value.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.graphics.Bitmap;

public class CouponListItem {
	/**
	 * Leaves every field null, including used.
	 */
	public CouponListItem() {
	}
	
	/**
	 * Prices come in as originalPrice and then couponPrice, and are stored as original and
	 * discount price. used is a boxed Boolean, so it may be null.
	 */
	public CouponListItem(
			String couponTitle, Bitmap couponImage, String couponDetail, String couponPeriod, String originalPrice, String couponPrice, Boolean used) {
		this.couponTitle = couponTitle;                                                                           
		this.couponImage = couponImage;
		this.couponDetail = couponDetail;
		this.couponDiscountPrice = couponPrice;
		this.couponOriginalPrice = originalPrice;
		this.couponPeriod = couponPeriod;
		this.used = used;
	}
	
	public String getCouponTitle() {
		return couponTitle;
	}
	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
	
	public Bitmap getCouponImage() {
		return couponImage;
	}
	public void setCouponImage(Bitmap couponImage) {
		this.couponImage = couponImage;
	}
	public String getCouponDetail() {
		return couponDetail;
	}
	public void setCouponDetail(String couponDetail) {
		this.couponDetail = couponDetail;
	}
	public String getCouponDiscountPrice() {
		return couponDiscountPrice;
	}
	public void setCouponDiscountPrice(String couponDiscountPrice) {
		this.couponDiscountPrice = couponDiscountPrice;
	}
	public String getCouponOriginalPrice() {
		return couponOriginalPrice;
	}
	public void setCouponOriginalPrice(String couponOriginalPrice) {
		this.couponOriginalPrice = couponOriginalPrice;
	}
	public String getCouponPeriod() {
		return couponPeriod;
	}
	public void setCouponPeriod(String couponPeriod) {
		this.couponPeriod = couponPeriod;
	}
	
	/**
	 * Returns the boxed value as stored. Unboxing it to boolean throws NullPointerException when
	 * it was never set.
	 */
	public Boolean getUsed() {
		return used;
	}

	public void setUsed(Boolean used) {
		this.used = used;
	}

	private String couponTitle;
	private Bitmap couponImage;
	private String couponDetail;
	/**
	 * Prices are kept as display strings, so formatting is done by whoever supplies them.
	 */
	private String couponDiscountPrice;
	private String couponOriginalPrice;
	private String couponPeriod;
	private Boolean used;
}
