package cn.com.valneren.tlab.db;

public class CouponContentProvider extends BaseContentProvider {
	public CouponContentProvider() {
		super("t_coupon", "couponcontentprovider", "coupon");
	}
}
