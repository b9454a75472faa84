/*
 * Requests a user's purchase summary and keeps three text values from the reply: remaining
 * coupons, saved money and used coupons. Callers set the token, card id and user id, call
 * setRequestParamMap to build the parameters, then pass the reply text to parseJson. All three
 * results are kept as strings from optString, so no numeric conversion happens here.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APIBuyInfo extends APIBase {
    public static final String RESPONSE_REMAINCOUPONS = "remainCoupons";
    public static final String RESPONSE_SAVEMONEY = "saveMoney";
    public static final String RESPONSE_USEDCOUPONS = "usedCoupon";
    private String remainCoupons;
    private String saveMoney;
    private String token;
    private String usedCoupons;
    private String userCardId;
    private int userId;

    public APIBuyInfo() {
        super(JSON_ID_BUYINFO, URL_BUYINFO);
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserCardId() {
        return this.userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRemainCoupons() {
        return this.remainCoupons;
    }

    public void setRemainCoupons(String remainCoupons) {
        this.remainCoupons = remainCoupons;
    }

    public String getSaveMoney() {
        return this.saveMoney;
    }

    public void setSaveMoney(String saveMoney) {
        this.saveMoney = saveMoney;
    }

    public String getUsedCoupons() {
        return this.usedCoupons;
    }

    public void setUsedCoupons(String usedCoupons) {
        this.usedCoupons = usedCoupons;
    }

    @Override
    public void setRequestParamMap() {
        // The salt input is empty, so this token depends only on the response id and the fixed
        // salt, and is the same for every user.
        setAccessToken("");
        this.requestParamMap.put("token", this.token);
        // Put as is, so a null card id stays null in the map, unlike APIAccessLog, which turns it
        // into the text "null".
        this.requestParamMap.put("userCardId", this.userCardId);
        this.requestParamMap.put("userId", this.userId + "");
        super.setRequestParamMap();
    }

    public void parseJson(String strJson) {
        JSONObject jsonObj = parseJsonData(strJson);
        // After a failed or non-200 reply the previous values stay; a missing key gives an empty
        // string.
        if (jsonObj != null) {
            this.remainCoupons = jsonObj.optString(RESPONSE_REMAINCOUPONS);
            this.saveMoney = jsonObj.optString(RESPONSE_SAVEMONEY);
            this.usedCoupons = jsonObj.optString(RESPONSE_USEDCOUPONS);
        }
    }
}
