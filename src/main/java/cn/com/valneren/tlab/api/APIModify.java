/*
 * Builds the request that saves personal info changes and reads its reply. The setters only store
 * values, so they must all be called before setRequestParamMap, which reads the fields at that
 * moment. setRequestParamMap derives the access token from userId and token, puts every field into
 * requestParamMap under the JSON key of the same name, and then runs the base version. parseJson
 * hands the reply to parseJsonData and returns the status field that call leaves behind.
 */
package cn.com.valneren.tlab.api;

/**
 * Saves the personal info changes: password, mobile (with its valiNum) and shop.
 */
public class APIModify extends APIBase {

    private String token;
    private int userId;
    private String password;
    private String mobile;
    private String valiNum;
    private String shopId;

    public APIModify() {
        super(JSON_ID_MODIFY, URL_MODIFY);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValiNum(String valiNum) {
        this.valiNum = valiNum;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public void setRequestParamMap() {
        // The token source is userId followed directly by token, e.g. userId 12 and token "abc"
        // give "12abc".
        setAccessToken(userId + token);
        requestParamMap.put("token", token);
        // Sent as text, so a userId that was never set goes as "0".
        requestParamMap.put("userId", "" + userId);
        requestParamMap.put("password", password);
        requestParamMap.put("mobile", mobile);
        requestParamMap.put("valiNum", valiNum);
        requestParamMap.put("shopId", shopId);
        super.setRequestParamMap();
    }

    public int parseJson(String strJson) {
        // Only status is returned.
        super.parseJsonData(strJson);
        // status is the inherited field filled in by parseJsonData just above.
        return status;
    }
}
