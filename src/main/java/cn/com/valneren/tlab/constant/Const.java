/*
 * Integer codes for the three category types, plus three as the standard number of hot coupons.
 */
package cn.com.valneren.tlab.constant;

public interface Const {
	public interface CategoryType {
		public static final int TYPE_FOOD = 1;
		public static final int TYPE_FAMILY = 2;
		public static final int TYPE_FASHION = 3;
	}

	/**
	 * 优惠券热门标准标记位
	 */
	public interface HotCoupon {
		public static final int SIZE = 3; // 标准数量
	}

}
