/*
 * Shared base for the app's JSON API calls. Each subclass passes a response id and a relative
 * path, puts its own request fields, then calls the base setRequestParamMap to append the access
 * token and device type. The access token is an MD5 of the response id, a fixed salt and a string
 * chosen by the subclass, so setAccessToken must run before the base setRequestParamMap.
 * parseJsonData decodes a reply into the status and message fields and returns the JSON object
 * only when the status is 200. messageList and messages are appended to on each parse of the same
 * object.
 */
package cn.com.valneren.tlab.api;

import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilMD5;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIBase {
    public static final String API_VERSION = "1.0";
    private static final String DEVICE_TYPE = "3";
    private static final String FIX_STRING = "YOUR_ACCESS_TOKEN_SALT";
    public static final String JSON_ID_ACCESSLOG = "accessLog";
    public static final String JSON_ID_AUTOLOGIN = "autoLogin";
    public static final String JSON_ID_BUYINFO = "buyInfo";
    public static final String JSON_ID_CATEGORY = "couponCategory";
    public static final String JSON_ID_COUPONLIST = "couponList";
    public static final String JSON_ID_COUPONUSING = "couponUsing";
    public static final String JSON_ID_COUPON_HISTORY_LIST = "couponUseLog";
    public static final String JSON_ID_LOGIN = "login";
    public static final String JSON_ID_MODIFY = "modify";
    public static final String JSON_ID_NEWS = "news";
    public static final String JSON_ID_NOTIFYCOUNT = "notifyCount";
    public static final String JSON_ID_PUSHINFOUPDATE = "pushInfoUpdate";
    public static final String JSON_ID_PUSHLOCATION = "pushLocation";
    public static final String JSON_ID_REGISTER = "register";
    public static final String JSON_ID_SHOPLIST = "shopList";
    public static final String JSON_ID_UPDATEPWD = "updatePwd";
    public static final String JSON_ID_UPVERSION = "upVersion";
    public static final String JSON_ID_VALIDATE = "validate";
    public static final String RESPONSE_MAXUPDATE = "maxUpdate";
    private static final String RESPONSE_MESSAGES = "messages";
    private static final String RESPONSE_STATUS = "status";
    public static final int STATUS_PARAMS_ERROR = 403;
    public static final int STATUS_RELOGIN = 600;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_SYSTEM_ERROR = 500;
    private static final String SYSTEM_ERROR_MSG = "系统错误, 请稍后重试";
    protected static final String URL_ACCESSLOG = "accessLog";
    public static final String URL_AGREEMENT = "agreement.jsp";
    protected static final String URL_AUTOLOGIN = "user/autoLogin";
    protected static final String URL_BUYINFO = "user/buyInfo";
    public static final String URL_CAMPAIGN_DETAIL = "campaign/detail?id=";
    public static final String URL_CAMPAIGN_LIST = "campaign/list";
    protected static final String URL_CATEGORY = "coupon/category";
    protected static final String URL_COUPONLIST = "coupon/list";
    protected static final String URL_COUPONUSING = "coupon/using";
    protected static final String URL_COUPON_HISTORY = "coupon/useLogList";
    public static final String URL_HELP = "help.jsp";
    protected static final String URL_LOGIN = "user/login";
    protected static final String URL_MODIFY = "user/modify";
    protected static final String URL_NEWS = "news/list";
    protected static final String URL_NOTIFYCOUNT = "notify/count";
    protected static final String URL_PUSHINFOUPDATE = "user/pushInfoUpdate";
    protected static final String URL_PUSHLOCATION = "push/location";
    protected static final String URL_REGISTER = "user/register";
    public static final String URL_SERVICE = "service.jsp";
    protected static final String URL_SHOPLIST = "shop/list";
    protected static final String URL_UPDATEPWD = "user/updatePwd";
    protected static final String URL_UPVERSION = "version/upVersion";
    protected static final String URL_VALIDATE = "user/validate";
    protected String URL;
    protected String accessToken;
    protected String jsonID;
    protected List<String> messageList;
    protected String messages;
    /**
     * Keys compare by reference: a repeated string literal is interned and replaces its value, but
     * an equal key built at runtime would add a second entry.
     */
    protected IdentityHashMap<String, String> requestParamMap;
    protected int status;

    public APIBase(String jsonID, String URL) {
        this.jsonID = jsonID;
        // The stored URL is the relative path prefixed with the API version, e.g. "user/login"
        // becomes "1.0/user/login"; no host is added here.
        this.URL = API_VERSION + "/" + URL;
        this.messages = "";
        this.messageList = new ArrayList();
        this.requestParamMap = new IdentityHashMap<>();
    }

    protected void setAccessToken(String addedString) {
        // Hash input is jsonID, then the fixed salt, then addedString, concatenated in that order.
        this.accessToken = UtilMD5.getMD5(this.jsonID + FIX_STRING + addedString);
    }

    public void setRequestParamMap() {
        // If no subclass called setAccessToken, the value put here is null.
        this.requestParamMap.put("accessToken", this.accessToken);
        this.requestParamMap.put("device", DEVICE_TYPE);
        UtilLog.i("JSON", "-------------------------");
        UtilLog.i("JSON", this.jsonID + " request: ");
        // IdentityHashMap iteration order is unspecified, so the logged order may differ from
        // insertion order.
        for (String key : this.requestParamMap.keySet()) {
            // Credentials are masked in the log output
            String value = "token".equals(key) || "accessToken".equals(key) ? "***" : this.requestParamMap.get(key);
            UtilLog.i("JSON", key + "=" + value);
        }
        UtilLog.i("JSON", "------------------------");
    }

    public IdentityHashMap<String, String> getRequestParamMap() {
        return this.requestParamMap;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getMessageList() {
        return this.messageList;
    }

    public void setMessageList(List<String> messageList) {
        this.messageList = messageList;
    }

    public String getMessages() {
        return this.messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getURL() {
        return this.URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    protected JSONObject parseJsonData(String strJson) {
        JSONObject jsonObj = null;
        if (strJson != null) {
            try {
                UtilLog.i("JSON", "-------------------------");
                UtilLog.i("JSON", this.jsonID + " response: " + strJson);
                UtilLog.i("JSON", "-------------------------");
                jsonObj = new JSONObject(strJson);
                // A missing status key yields 0, which is treated like any other non-200 status
                // below.
                this.status = jsonObj.optInt(RESPONSE_STATUS);
                JSONArray jsonArray = jsonObj.optJSONArray(RESPONSE_MESSAGES);
                // A missing messages array is treated as empty.
                int arraySize = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < arraySize; i++) {
                    this.messageList.add(jsonArray.get(i).toString());
                    // Each message is added on its own line, and the trim below removes the
                    // trailing newline.
                    this.messages += jsonArray.get(i).toString() + "\n";
                }
                this.messages = this.messages.trim();
                // With no messages collected, a fixed system-error text is filled in, including
                // when the status is 200.
                if (this.messageList.size() == 0) {
                    this.messageList.add(SYSTEM_ERROR_MSG);
                    this.messages = SYSTEM_ERROR_MSG;
                }
                // Statuses such as 403, 500 or 600 return null, which subclasses read as nothing
                // to parse.
                if (this.status != STATUS_SUCCESS) {
                    return null;
                }
                return jsonObj;
            } catch (JSONException e) {
                UtilLog.e(e.getMessage());
            }
        }
        // Null input is never logged or parsed and returns null with every field untouched.
        return jsonObj;
    }
}
