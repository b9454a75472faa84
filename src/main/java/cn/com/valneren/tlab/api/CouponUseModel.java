/*
 * Mutable holder of a coupon id, an offline use time string and a use count; the no-argument
 * constructor leaves all three null.
 */
package cn.com.valneren.tlab.api;

public class CouponUseModel {

    public Integer couponId;
    public String offlineUseTime;
    public Integer useNumber;



    public CouponUseModel(){

    }

    public CouponUseModel(Integer couponId, String offlineUseTime, Integer useNumber) {
        this.couponId = couponId;
        this.offlineUseTime = offlineUseTime;
        this.useNumber = useNumber;
    }
}
