/*
 * Builds the request that reports coupon use and reads back the ids the server lists under
 * finishedId. A caller sets the fields through the setters. Next, setRequestParamMap copies them
 * into the inherited requestParamMap. parseJson then appends the returned ids to finishedIdList.
 */
package cn.com.valneren.tlab.api;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APICouponUsing extends APIBase {

    /**
     * Values for the type field, which is sent as decimal text, so TYPE_OFFLINE goes out as "-1"
     * and TYPE_ONLINE as "1".
     */
    public static final int TYPE_OFFLINE = -1;
    public static final int TYPE_ONLINE = 1;
    private static final String RESPONSE_FINISHEDID = "finishedId";

    private List<Integer> couponIdList = new ArrayList<Integer>();
    private List<CouponUseModel> couponUseModels;
    private List<String> offlineUseTimeList = new ArrayList<String>();
    private List<Integer> finishedIdList = new ArrayList<Integer>();
    private String token;
    private int userId;
    private String userCardId;
    private int type;

    public APICouponUsing() {
        super(JSON_ID_COUPONUSING, URL_COUPONUSING);
    }

    public List<CouponUseModel> getCouponUseModels() {
        return couponUseModels;
    }

    public void setCouponUseModels(List<CouponUseModel> couponUseModels) {
        this.couponUseModels = couponUseModels;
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

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getOfflineUseTimeList() {
        return offlineUseTimeList;
    }

    public void setOfflineUseTimeList(List<String> offlineUseTimeList) {
        this.offlineUseTimeList = offlineUseTimeList;
    }

    public List<Integer> getCouponIdList() {
        return couponIdList;
    }

    public void setCouponIdList(List<Integer> couponIdList) {
        this.couponIdList = couponIdList;
    }

    public List<Integer> getFinishedIdList() {
        return finishedIdList;
    }

    public void setFinishedIdList(List<Integer> finishedIdList) {
        this.finishedIdList = finishedIdList;
    }

    /**
     * The access token input is a fixed empty string, not any field. couponData is added only when
     * couponUseModels is non-null, so a null list omits the key while an empty one is sent as
     * Gson's "[]". The base method runs last, after every entry from this class is in the map.
     */
    @Override
    public void setRequestParamMap() {
        setAccessToken("");
        requestParamMap.put("token", token);
        requestParamMap.put("userId", "" + userId);
        requestParamMap.put("userCardId", userCardId);
        requestParamMap.put("type", "" + type);

        if (couponUseModels != null) {
            Gson gson = new Gson();
            requestParamMap.put("couponData", gson.toJson(couponUseModels));
        }
        super.setRequestParamMap();
    }

    /**
     * Returns the inherited status as left by parseJsonData. Each finishedId element is turned to
     * text and parsed as an int, so 7 and "7" both give 7, while "7a" or 7.5 throws and is skipped
     * silently. The list is never cleared here, so repeated parses append.
     */
    public int parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            JSONArray jsonArray = jsonObj.optJSONArray(RESPONSE_FINISHEDID);
            int arraySize = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < arraySize; i++) {
                try {
                    finishedIdList.add(Integer.parseInt(jsonArray.get(i).toString()));
                } catch (NumberFormatException e) {
                } catch (JSONException e) {
                }
            }
        }
        return status;
    }
}
