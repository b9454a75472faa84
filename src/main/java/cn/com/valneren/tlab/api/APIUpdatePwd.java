/*
 * Sends a mobile, password and valiNum for a password change; the response yields nothing beyond
 * the inherited status.
 */
package cn.com.valneren.tlab.api;

public class APIUpdatePwd extends APIBase {

    private String mobile;
    private String password;
    private String valiNum;

    public APIUpdatePwd() {
        super(JSON_ID_UPDATEPWD, URL_UPDATEPWD);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValiNum() {
        return valiNum;
    }

    public void setValiNum(String valiNum) {
        this.valiNum = valiNum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The access token input is mobile, password and valiNum joined in that order; a null field
     * joins as "null".
     */
    @Override
    public void setRequestParamMap() {
    	setAccessToken(mobile + password + valiNum);
        requestParamMap.put("mobile", mobile);
        requestParamMap.put("password", password);
        requestParamMap.put("valiNum", valiNum);
        super.setRequestParamMap();
    }

    /**
     * The parsed object is discarded; only the inherited status, as left by parseJsonData, is
     * returned.
     */
    public int parseJson(String strJson) {
        super.parseJsonData(strJson);
        return status;
    }
}
