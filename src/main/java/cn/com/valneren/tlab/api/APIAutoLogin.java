/*
 * Sends a stored user id and token to the auto-login endpoint and copies the returned user record
 * into a UserInfo. setRequestParamMap must run before sending so the access token and parameters
 * exist. parseJson then fills the UserInfo created with the object.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APIAutoLogin extends APIBase {
    private String token;
    private int userId;
    private UserInfo userInfo = new UserInfo();

    public APIAutoLogin() {
        super(JSON_ID_AUTOLOGIN, URL_AUTOLOGIN);
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void setRequestParamMap() {
        // Salt input is the user id text followed by the token, as in the access-log call.
        setAccessToken(this.userId + this.token);
        this.requestParamMap.put("userId", this.userId + "");
        this.requestParamMap.put("token", this.token);
        super.setRequestParamMap();
    }

    public void parseJson(String strJson) {
        JSONObject jsonObj = parseJsonData(strJson);
        // A null result means a non-200 status or a parse failure, and userInfo is left unchanged.
        // Missing fields become 0 or an empty string through the opt* defaults.
        if (jsonObj != null) {
            JSONObject jsonSubObj = jsonObj.optJSONObject("userInfo");
            if (jsonSubObj != null) {
                this.userInfo.setProtocolAgreeFlg(jsonSubObj.optInt("protocolAgreeFlg"));
                this.userInfo.setUserId(jsonSubObj.optInt("userId"));
                this.userInfo.setUserCardId(jsonSubObj.optString("userCardId"));
                this.userInfo.setMobile(jsonSubObj.optString("mobile"));
                this.userInfo.setShopId(jsonSubObj.optString("shopId"));
                this.userInfo.setToken(jsonSubObj.optString("token"));
            }
        }
    }
}
