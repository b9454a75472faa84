/*
 * Exposes the coupon table through the base content provider unchanged.
 */
package cn.com.valneren.tlab.db;

public class CouponContentProvider extends BaseContentProvider {
	public CouponContentProvider() {
		super(AeonDB.Coupon.TABLE_NAME, AeonDB.COUPON_CLASSNAME, AeonDB.COUPON_PATH);
	}
}
