package cn.com.valneren.tlab.api;

/**
 * Asks the server to send an SMS verification code to the mobile number. type 1 is for
 * registering, 2 for a forgotten password, 3 for changing the personal info.
 */
public class APIValidate extends APIBase {

    private String mobile;
    private int type;

    public APIValidate() {
        super(JSON_ID_VALIDATE, URL_VALIDATE);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setRequestParamMap() {
        setAccessToken(mobile + type);
        requestParamMap.put("mobile", mobile);
        requestParamMap.put("type", "" + type);
        super.setRequestParamMap();
    }

    public int parseJson(String strJson) {
        // Only status is returned.
        super.parseJsonData(strJson);
        return status;
    }
}
