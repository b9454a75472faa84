/*
 * Fetches location push settings for a user: a distance, push text, an enable flag, and a share
 * message and URL. The request sends only userId and token, and parseJson stores the five response
 * values in fields.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APIPushLocation extends APIBase {

    public static final String RESPONSE_DISTANCE = "distance";
    public static final String RESPONSE_PUSHCONTENT = "pushContent";
    public static final String RESPONSE_ENABLEFLG = "enableFlg";
    public static final String RESPONSE_SHARE_MSG = "shareMsg";
    public static final String RESPONSE_SHARE_URL = "shareUrl";

    private String token;
    private int userId;
    private int distance;
    private String shareUrl;
    private String shareMsg;
    private String pushContent;
    private int enableFlg;

    public APIPushLocation() {
        super(JSON_ID_PUSHLOCATION, URL_PUSHLOCATION);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public int getEnableFlg() {
        return enableFlg;
    }

    public void setEnableFlg(int enableFlg) {
        this.enableFlg = enableFlg;
    }

    /**
     * The access token input is userId followed by token as text, e.g. 42 and "ab" give "42ab".
     */
    @Override
    public void setRequestParamMap() {
        setAccessToken(userId + token);
        requestParamMap.put("userId", "" + userId);
        requestParamMap.put("token", token);
        super.setRequestParamMap();
    }

    /**
     * All five fields are overwritten whenever the body parses, so absent keys reset them to 0 or
     * "" rather than keeping old values; when parseJsonData returns null the previous values stay.
     */
    public void parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            distance = jsonObj.optInt(RESPONSE_DISTANCE);
            pushContent = jsonObj.optString(RESPONSE_PUSHCONTENT);
            enableFlg = jsonObj.optInt(RESPONSE_ENABLEFLG);
            shareMsg = jsonObj.optString(RESPONSE_SHARE_MSG);
            shareUrl = jsonObj.optString(RESPONSE_SHARE_URL);
        }
    }
}
