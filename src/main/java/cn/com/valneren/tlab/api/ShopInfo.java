/*
 * Holds one store as plain text fields, each with a getter and setter that store and return the
 * value unchanged. No field is parsed or validated here, so numbers such as coordinates and
 * distance arrive exactly as given and any arithmetic on them needs the caller to parse the text
 * first.
 */
package cn.com.valneren.tlab.api;

/**
 * One store of shop/list, also the row of t_shop. Every field is kept as text.
 */
public class ShopInfo {

    /**
     * Text id, so it compares with String.equals rather than ==.
     */
    private String shopId;
    private String shopCd;
    private String shopName;
    private String address;
    /**
     * Latitude and longitude are strings; a caller placing the store on a map or sorting by
     * position must convert them to numbers and handle text that does not parse.
     */
    private String latitude;
    private String longitude;
    /**
     * Distance is also stored as text, with no unit fixed by this class.
     */
    private String distance;
    private String businessTime;
    private String tel;
    private String groupBuyingTel;
    /**
     * Stored as received; this class does not turn it into a date.
     */
    private String updateDateStr;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopCd() {
        return shopCd;
    }

    public void setShopCd(String shopCd) {
        this.shopCd = shopCd;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGroupBuyingTel() {
        return groupBuyingTel;
    }

    public void setGroupBuyingTel(String groupBuyingTel) {
        this.groupBuyingTel = groupBuyingTel;
    }

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public void setUpdateDateStr(String updateDateStr) {
        this.updateDateStr = updateDateStr;
    }
}
