/*
 * Holds a user's account data and the notification counters sent with it, through plain getters
 * and setters with no logic. The RESPONSE_ constants give JSON keys for the enclosing user object
 * and six of its fields. The summary amounts, the latest-update stamps and the notify counts have
 * no key constant here. Each notify count is an int paired with a string stamp, and the two halves
 * are set separately.
 */
package cn.com.valneren.tlab.api;

public class UserInfo {

    /**
     * Key of the enclosing user object, not of a field.
     */
    public static final String  RESPONSE_USERINFO = "userInfo";
    public static final String  RESPONSE_USERID = "userId";
    public static final String  RESPONSE_USERCARDID = "userCardId";
    public static final String  RESPONSE_MOBILE = "mobile";
    public static final String  RESPONSE_SHOPID  = "shopId";
    public static final String  RESPONSE_TOKEN = "token";
    public static final String  RESPONSE_PROTOCOLAGREEFLG = "protocolAgreeFlg";



    /**
     * Read as an int; it is 0 until set, and no range is enforced here.
     */
    public int getProtocolAgreeFlg() {
        return protocolAgreeFlg;
    }

    public void setProtocolAgreeFlg(int protocolAgreeFlg) {
        this.protocolAgreeFlg = protocolAgreeFlg;
    }

    private int protocolAgreeFlg;

    /**
     * userId is numeric, while userCardId, like shopId below, is kept as a string.
     */
    private int userId;
    private String userCardId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    /**
     * 手机号码
     */
    private String mobile;
    public String getMobile() {
        return mobile;
    }
    /**
     * Stored exactly as given; no format check is made on the number.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    /**
     * 注册门店
     */
    private String shopId;
    public String getShopId() {
        return shopId;
    }
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }


    /**
     * Token
     */
    private String token;
    /**
     * Returns the token as last set; this class neither checks nor refreshes it.
     */
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 剩余可领券量
     */
    private String overPlusCoupons;

    /**
     * overPlusCoupons, saveMoney and usedCoupons are all strings, so any arithmetic on them needs
     * parsing by the caller.
     */
    public String getOverPlusCoupons() {
        return overPlusCoupons;
    }

    public void setOverPlusCoupons(String overPlusCoupons) {
        this.overPlusCoupons = overPlusCoupons;
    }


    /**
     * 累计节约的金额
     */
    private String saveMoney;

    public String getSaveMoney() {
        return saveMoney;
    }

    public void setSaveMoney(String saveMoney) {
        this.saveMoney = saveMoney;
    }

    /**
     * 已领取优惠券数量
     */
    private String usedCoupons;

    public String getUsedCoupons() {
        return usedCoupons;
    }

    public void setUsedCoupons(String usedCoupons) {
        this.usedCoupons = usedCoupons;
    }

    /**
     * 店舗最大更新日時
     */
    private String maxShopUpdate;

    /**
     * The max-update values are kept as strings; no comparison or parsing of them happens here.
     */
    public String getMaxShopUpdate() {
        return maxShopUpdate;
    }

    public void setMaxShopUpdate(String maxShopUpdate) {
        this.maxShopUpdate = maxShopUpdate;
    }

    /**
     * 优惠券最大更新日時
     */
    private String maxCouponUpdate;

    public String getMaxCouponUpdate() {
        return maxCouponUpdate;
    }

    public void setMaxCouponUpdate(String maxCouponUpdate) {
        this.maxCouponUpdate = maxCouponUpdate;
    }

    /**
     * 活动最大更新日時
     */
    private String maxCampaignUpdate;

    public String getMaxCampaignUpdate() {
        return maxCampaignUpdate;
    }

    public void setMaxCampaignUpdate(String maxCampaignUpdate) {
        this.maxCampaignUpdate = maxCampaignUpdate;
    }

    /**
     * 新优惠最大更新日時
     */
    private String maxNewsUpdate;

    public String getMaxNewsUpdate() {
        return maxNewsUpdate;
    }

    public void setMaxNewsUpdate(String maxNewsUpdate) {
        this.maxNewsUpdate = maxNewsUpdate;
    }

    /**
     * 新优惠券数量
     */
    private int notifyCouponCount;

    /**
     * A count and its max-update stamp are independent fields; setting one never touches the
     * other, so callers must keep them in step.
     */
    public int getNotifyCouponCount() {
        return notifyCouponCount;
    }

    public void setNotifyCouponCount(int notifyCouponCount) {
        this.notifyCouponCount = notifyCouponCount;
    }
    /**
     * 新优惠券最大更新日時
     */
    private String notifyCouponCountMaxUpdate;

    public String getNotifyCouponCountMaxUpdate() {
        return notifyCouponCountMaxUpdate;
    }

    public void setNotifyCouponCountMaxUpdate(String notifyCouponCountMaxUpdate) {
        this.notifyCouponCountMaxUpdate = notifyCouponCountMaxUpdate;
    }



    /**
     * 新活动数量
     */
    private int notifyCampaignCount;

    /**
     * Same split as the coupon pair: an int count beside a separate stamp string.
     */
    public int getNotifyCampaignCount() {
        return notifyCampaignCount;
    }

    public void setNotifyCampaignCount(int notifyCampaignCount) {
        this.notifyCampaignCount = notifyCampaignCount;
    }
    /**
     * 新活动最大更新日時
     */
    private String notifyCampaignCountMaxUpdate;

    public String getNotifyCampaignCountMaxUpdate() {
        return notifyCampaignCountMaxUpdate;
    }

    public void setNotifyCampaignCountMaxUpdate(String notifyCampaignCountMaxUpdate) {
        this.notifyCampaignCountMaxUpdate = notifyCampaignCountMaxUpdate;
    }


    /**
     * 新资讯数量
     */
    private int notifyNewsCount;

    /**
     * Last of the three count-and-stamp pairs; all three counts default to 0 and all three stamps
     * to null.
     */
    public int getNotifyNewsCount() {
        return notifyNewsCount;
    }

    public void setNotifyNewsCount(int notifyNewsCount) {
        this.notifyNewsCount = notifyNewsCount;
    }
    /**
     * 新资讯最大更新日時
     */
    private String notifyNewsCountMaxUpdate;

    public String getNotifyNewsCountMaxUpdate() {
        return notifyNewsCountMaxUpdate;
    }

    public void setNotifyNewsCountMaxUpdate(String notifyNewsCountMaxUpdate) {
        this.notifyNewsCountMaxUpdate = notifyNewsCountMaxUpdate;
    }

}
