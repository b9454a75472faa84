/*
 * Serializable record for one coupon, filled entirely through setters by
 * ApiCouponHistory.wrapCouponList and read back through the matching getters, with no logic of its
 * own. RESPONSE_COUPONINFO names the enclosing array, and every other RESPONSE_ constant is a key
 * inside each coupon object. RESPONSE_SHOPNAMES feeds both shopNameList and shopNames. Prices come
 * in pairs, a double plus a display string, and every date or time is kept as the text the server
 * sent.
 */
package cn.com.valneren.tlab.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponInfo implements Serializable {

    /**
     * Fixed serial version; changing the fields without changing this value can break reading
     * instances serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key of the coupon array in the response, not of a field inside a coupon.
     */
    public static final String RESPONSE_COUPONINFO = "coupons";
    public static final String RESPONSE_HOT_FLG = "hotFlg";
    public static final String RESPONSE_MAX_USE_NUMBER = "maxUseNumber";
    public static final String RESPONSE_REMAIN_NUMBER = "remainNumber";
    public static final String RESPONSE_BARCODES = "barcodes";
    public static final String RESPONSE_SPECIAL_FLG = "specialFlg";
    public static final String RESPONSE_CATEGORY = "categoryId";
    public static final String RESPONSE_UNIT = "unit";
    public static final String RESPONSE_SPEC = "spec";

    public static final String RESPONSE_UPDATETIME = "updateTime";
    public static final String RESPONSE_USEUPDATEDATETIMESTR = "useUpdateDateTimeStr";
    public static final String RESPONSE_USECONDITION = "useCondition";
    public static final String RESPONSE_COUPONID = "couponId";
    public static final String RESPONSE_SHOPNAMES = "shopNames";
    public static final String RESPONSE_COUPONNAME = "couponName";
    public static final String RESPONSE_TYPE = "type";
    public static final String RESPONSE_COUPONTYPE = "couponType";
    public static final String RESPONSE_COUPONTYPENAME = "couponTypeName";
    public static final String RESPONSE_DISPLAYORDER = "displayOrder";
    public static final String RESPONSE_DISPLAYDATEFROMSTR = "displayDateFromStr";
    public static final String RESPONSE_DISPLAYDATETOSTR = "displayDateToStr";
    public static final String RESPONSE_USEDATEFROMSTR = "useDateFromStr";
    public static final String RESPONSE_USEDATETOSTR = "useDateToStr";
    public static final String RESPONSE_ORIGINALPRICE = "originalPrice";
    public static final String RESPONSE_ORIGINALPRICEDISPLAY = "originalPriceDisplay";
    public static final String RESPONSE_DISCOUNTPRICE = "discountPrice";
    public static final String RESPONSE_DISCOUNTPRICEDISPLAY = "discountPriceDisplay";
    public static final String RESPONSE_SHOPUSEFLG = "shopUseFlg";
    public static final String RESPONSE_COUPONEXPLAIN = "couponExplain";
    public static final String RESPONSE_IMAGEPATHLIST = "imagePathList";
    public static final String RESPONSE_IMAGEPATHDETAIL = "imagePathDetail";
    public static final String RESPONSE_UPDATEDATESTR = "updateDateStr";
    public static final String RESPONSE_USEDATESTR = "useDateStr";

    /**
     * Boxed, so it can be null on an instance built by hand; the parser always passes an autoboxed
     * optInt value, which is 0 when the key is missing.
     */
    public Integer getSpecialFlg() {
        return specialFlg;
    }

    public void setSpecialFlg(Integer specialFlg) {
        this.specialFlg = specialFlg;
    }

    private Integer specialFlg;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Kept as the raw string from the response; no date parsing happens in this class.
     */
    private String updateTime;

    public String getUseUpdateDateTimeStr() {
        return useUpdateDateTimeStr;
    }

    public void setUseUpdateDateTimeStr(String useUpdateDateTimeStr) {
        this.useUpdateDateTimeStr = useUpdateDateTimeStr;
    }

    private String useUpdateDateTimeStr;

    public int getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(int useCondition) {
        this.useCondition = useCondition;
    }

    /**
     * Read with optInt like the other int fields, so an absent useCondition or couponId reads as 0
     * and cannot be told apart from a real 0.
     */
    private int useCondition;
    private int couponId;


    /**
     * 适用商铺名称
     */
    private String shopNames;


    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    /**
     * Holds the comma-joined form of shopNameList, such as "A, B"; it is null when the response
     * had no shop names, because the parser only calls the setter for a non-empty join.
     */
    public String getShopNames() {
        return shopNames;
    }

    public void setShopNames(String shopNames) {
        this.shopNames = shopNames;
    }

    /**
     * Returns the live list; the parser adds names to it directly instead of calling
     * setShopNameList.
     */
    public List<String> getShopNameList() {
        return shopNameList;
    }

    /**
     * Replaces the list outright; passing null makes later getShopNameList callers see null.
     */
    public void setShopNameList(List<String> shopNameList) {
        this.shopNameList = shopNameList;
    }

    /**
     * Starts as an empty list so the parser can append without a null check.
     */
    private List<String> shopNameList = new ArrayList<String>();

    private String couponName;

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * type and couponType are two separate ints read from separate keys, and nothing here relates
     * them.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int couponType;

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    private String couponTypeName;

    public String getCouponTypeName() {
        return couponTypeName;
    }

    public void setCouponTypeName(String couponTypeName) {
        this.couponTypeName = couponTypeName;
    }

    /**
     * Integer order value as sent; this class does not sort by it.
     */
    private int displayOrder;

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * The four display and use date bounds are strings as sent, and nothing checks that a from
     * value comes before its to value.
     */
    private String displayDateFromStr;

    public String getDisplayDateFromStr() {
        return displayDateFromStr;
    }

    public void setDisplayDateFromStr(String displayDateFromStr) {
        this.displayDateFromStr = displayDateFromStr;
    }

    private String displayDateToStr;

    public String getDisplayDateToStr() {
        return displayDateToStr;
    }

    public void setDisplayDateToStr(String displayDateToStr) {
        this.displayDateToStr = displayDateToStr;
    }

    private String useDateFromStr;

    public String getUseDateFromStr() {
        return useDateFromStr;
    }

    public void setUseDateFromStr(String useDateFromStr) {
        this.useDateFromStr = useDateFromStr;
    }

    private String useDateToStr;

    public String getUseDateToStr() {
        return useDateToStr;
    }

    public void setUseDateToStr(String useDateToStr) {
        this.useDateToStr = useDateToStr;
    }

    /**
     * Defaults to 0 through optDouble's explicit default when the key is absent.
     */
    private double originalPrice;

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Either the server's display text or, when that is empty, the parser's ￥-prefixed rendering
     * of the raw price.
     */
    private String originalPriceDisplay;

    public String getOriginalPriceDisplay() {
        return originalPriceDisplay;
    }

    public void setOriginalPriceDisplay(String originalPriceDisplay) {
        this.originalPriceDisplay = originalPriceDisplay;
    }

    /**
     * Same pairing as originalPrice: a double that defaults to 0, alongside a display string built
     * the same way.
     */
    private double discountPrice;

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    private String discountPriceDisplay;

    public String getDiscountPriceDisplay() {
        return discountPriceDisplay;
    }

    public void setDiscountPriceDisplay(String discountPriceDisplay) {
        this.discountPriceDisplay = discountPriceDisplay;
    }

    private int shopUseFlg;

    public int getShopUseFlg() {
        return shopUseFlg;
    }

    public void setShopUseFlg(int shopUseFlg) {
        this.shopUseFlg = shopUseFlg;
    }

    private String couponExplain;

    public String getCouponExplain() {
        return couponExplain;
    }

    public void setCouponExplain(String couponExplain) {
        this.couponExplain = couponExplain;
    }

    /**
     * Held as a single string exactly as sent; no splitting happens in this class.
     */
    private String imagePathList;

    public String getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(String imagePathList) {
        this.imagePathList = imagePathList;
    }

    private String useDateStr;

    public String getUseDateStr() {
        return useDateStr;
    }

    public void setUseDateStr(String useDateStr) {
        this.useDateStr = useDateStr;
    }


    private String imagePathDetail;

    public String getImagePathDetail() {
        return imagePathDetail;
    }

    public void setImagePathDetail(String imagePathDetail) {
        this.imagePathDetail = imagePathDetail;
    }

    private String updateDateStr;

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public void setUpdateDateStr(String updateDateStr) {
        this.updateDateStr = updateDateStr;
    }


    /**
     * remainNumber and maxUseNumber are independent ints, and no check keeps the remaining count
     * at or below the maximum.
     */
    private int remainNumber;

    public int getRemainNumber() {
        return remainNumber;
    }

    public void setRemainNumber(int remainNumber) {
        this.remainNumber = remainNumber;
    }

    private int maxUseNumber;

    public int getMaxUseNumber() {
        return maxUseNumber;
    }

    public void setMaxUseNumber(int maxUseNumber) {
        this.maxUseNumber = maxUseNumber;
    }


    private int hotFlg;

    public int getHotFlg() {
        return hotFlg;
    }

    public void setHotFlg(int hotFlg) {
        this.hotFlg = hotFlg;
    }

    /**
     * Has no initializer, so this is null unless the response carried a barcodes array; callers
     * must check before iterating.
     */
    private List<String> barcodes;

    public List<String> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<String> barcodes) {
        this.barcodes = barcodes;
    }

    /**
     * categoryId is an int that defaults to 0, while unit and spec are strings the parser leaves
     * empty when they are absent.
     */
    private int categoryId;
    private String unit;
    private String spec;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
