/*
 * Sends a mobile number and password to log in and copies the returned user record into userInfo;
 * setRequestParamMap needs both fields set, and parseJson then overwrites the existing UserInfo in
 * place.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APILogin extends APIBase {

    private String mobile;
    private String password;
    private UserInfo userInfo = new UserInfo();

    public APILogin() {
        super(JSON_ID_LOGIN, URL_LOGIN);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The access token input is mobile followed directly by password, e.g. "123" and "abc" give
     * "123abc"; a null field joins as the text "null".
     */
    @Override
    public void setRequestParamMap() {
    	setAccessToken(mobile + password);
        requestParamMap.put("mobile", mobile);
        requestParamMap.put("password", password);
        super.setRequestParamMap();
    }

    /**
     * When the response has no userInfo object, userInfo keeps whatever it held; absent keys
     * inside it become 0 for the ints and "" for the strings. Nothing is returned.
     */
    public void parseJson(String strJson) {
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
    }
}
