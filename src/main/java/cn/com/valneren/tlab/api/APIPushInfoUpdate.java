package cn.com.valneren.tlab.api;

/**
 * Binds (or unbinds) the push channel of this device to the user.
 */
public class APIPushInfoUpdate extends APIBase {

    private String token;
    private int userId;
    private String pushChannelId;
    private String pushUserId;
    private int bindType;

    public APIPushInfoUpdate() {
        super(JSON_ID_PUSHINFOUPDATE, URL_PUSHINFOUPDATE);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPushChannelId(String pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    @Override
    public void setRequestParamMap() {
        setAccessToken(userId + token);
        requestParamMap.put("token", token);
        requestParamMap.put("userId", "" + userId);
        // The ids stay null until the push service binds; Volley cannot encode a null value.
        requestParamMap.put("pushChannelId", pushChannelId == null ? "" : pushChannelId);
        requestParamMap.put("pushUserId", pushUserId == null ? "" : pushUserId);
        requestParamMap.put("bindType", "" + bindType);
        super.setRequestParamMap();
    }
}
