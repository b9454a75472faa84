/*
 * Builds the request parameters for the access-log call and reads its status back. Callers set the
 * user id, token, card id and a list of AccessLogInfo entries, then call setRequestParamMap. That
 * method derives the access token from user id plus token, folds the entries into a JSON array
 * string, and hands off to the base class to add the shared fields and log them. parseJson
 * delegates to the base parser and returns the status it stored.
 */
package cn.com.valneren.tlab.api;

import cn.com.valneren.tlab.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIAccessLog extends APIBase {
    private List<AccessLogInfo> accessLogList = new ArrayList();
    private String token;
    private String userCardId;
    private int userId;

    public APIAccessLog() {
        super(JSON_ID_ACCESSLOG, URL_ACCESSLOG);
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

    public String getUserCardId() {
        return this.userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public List<AccessLogInfo> getAccessLogList() {
        return this.accessLogList;
    }

    public void setAccessLogList(List<AccessLogInfo> accessLogList) {
        this.accessLogList = accessLogList;
    }

    @Override
    public void setRequestParamMap() {
        // The salt input is the user id and token joined as text, e.g. userId 42 and token "ab"
        // give "42ab".
        setAccessToken(this.userId + this.token);
        this.requestParamMap.put("token", this.token);
        this.requestParamMap.put("userId", this.userId + "");
        // Concatenating with "" turns a null card id into the text "null" rather than a null
        // value.
        this.requestParamMap.put("userCardId", this.userCardId + "");
        JSONObject appJsonObject = new JSONObject();
        JSONArray couponJsonArray = new JSONArray();
        JSONObject couponsJsonObject = new JSONObject();
        JSONArray allJsonArray = new JSONArray();
        // With a null or empty list no accessLogInfo parameter is put at all.
        if (this.accessLogList != null && this.accessLogList.size() > 0) {
            for (AccessLogInfo info : this.accessLogList) {
                // All objType 1 entries write into one shared object, so each overwrites the count
                // and only the last such entry's count remains.
                if (info.getObjType() == 1) {
                    try {
                        appJsonObject.put("objType", 1);
                        appJsonObject.put("count", info.getCount());
                    } catch (JSONException e) {
                        UtilLog.e(e.getMessage());
                    }
                } else {
                    // Every other objType becomes an objId/count pair collected under a single
                    // type-2 object.
                    try {
                        JSONObject couponJsonObject = new JSONObject();
                        couponJsonObject.put("objId", info.getObjId());
                        couponJsonObject.put("count", info.getCount());
                        couponJsonArray.put(couponJsonObject);
                    } catch (JSONException e) {
                        UtilLog.e(e.getMessage());
                    }
                }
            }
            try {
                if (couponJsonArray.length() > 0) {
                    couponsJsonObject.put("objType", 2);
                    // Here count holds the array of pairs, not a number.
                    couponsJsonObject.put("count", couponJsonArray);
                }
            } catch (JSONException e) {
                UtilLog.e(e.getMessage());
            }
            // Empty objects are left out, so a list holding only non-1 entries yields
            // [{"objType":2,"count":[...]}].
            if (appJsonObject.length() > 0) {
                allJsonArray.put(appJsonObject);
            }
            if (couponsJsonObject.length() > 0) {
                allJsonArray.put(couponsJsonObject);
            }
            this.requestParamMap.put("accessLogInfo", allJsonArray.toString());
        }
        // Called last so the base adds accessToken and device after the subclass fields, using the
        // token computed above.
        super.setRequestParamMap();
    }

    /**
     * Returns the status stored by parseJsonData, which keeps its earlier value (0 on a fresh
     * object) when the text is null or fails to parse.
     */
    public int parseJson(String strJson) {
        parseJsonData(strJson);
        return this.status;
    }
}
