/*
 * Submits a new user's registration and reads the created user record back into userInfo. Most
 * request keys carry a "userInfo." prefix, while valiNum goes at top level. parseJson fills the
 * existing UserInfo the same way APILogin does and also returns the inherited status.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APIRegister extends APIBase {

    private String cardValueDate;
    private String userCardId;
    private int protocolAgreeFlg;
    private String password;
    private String mobile;
    private String shopId;
    private String valiNum;
    private UserInfo userInfo = new UserInfo();

    public APIRegister() {
        super(JSON_ID_REGISTER, URL_REGISTER);
    }

    public String getValiNum() {
        return valiNum;
    }

    public void setValiNum(String valiNum) {
        this.valiNum = valiNum;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public int getProtocolAgreeFlg() {
        return protocolAgreeFlg;
    }

    public void setProtocolAgreeFlg(int protocolAgreeFlg) {
        this.protocolAgreeFlg = protocolAgreeFlg;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCardValueDate() {
        return cardValueDate;
    }

    public void setCardValueDate(String cardValueDate) {
        this.cardValueDate = cardValueDate;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The access token input is userCardId, mobile and password joined in that order. valiNum,
     * cardValueDate and shopId are sent but are not part of it. protocolAgreeFlg goes as decimal
     * text, e.g. 1 becomes "1".
     */
    @Override
    public void setRequestParamMap() {
        setAccessToken(userCardId + mobile + password);
        requestParamMap.put("valiNum", valiNum);
        requestParamMap.put("userInfo.userCardId", userCardId);
        requestParamMap.put("userInfo.protocolAgreeFlg", "" + protocolAgreeFlg);
        requestParamMap.put("userInfo.password", password);
        requestParamMap.put("userInfo.mobile", mobile);
        requestParamMap.put("userInfo.cardValueDate", cardValueDate);
        requestParamMap.put("userInfo.shopId", shopId);
        super.setRequestParamMap();
    }

    /**
     * An absent userInfo object leaves userInfo unchanged, and absent keys inside it become 0 or
     * "". cardValueDate is sent in the request but not read back into userInfo.
     */
    public int parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            JSONObject jsonSubObj = jsonObj.optJSONObject("userInfo");
            if (jsonSubObj != null) {
                userInfo.setProtocolAgreeFlg( jsonSubObj.optInt("protocolAgreeFlg"));
                userInfo.setUserId( jsonSubObj.optInt("userId"));
                userInfo.setUserCardId( jsonSubObj.optString("userCardId"));
                userInfo.setMobile( jsonSubObj.optString("mobile"));
                userInfo.setShopId( jsonSubObj.optString("shopId"));
                userInfo.setToken( jsonSubObj.optString("token") );
            }
        }
        return status;
    }
}
