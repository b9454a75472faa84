/*
 * Fetches coupon categories and maps each returned entry to a CategoryInfo with Gson. Callers set
 * the user id, the token and optionally an update stamp, build the parameters, then pass the reply
 * to parseJson. The reply's maxUpdate text is kept alongside the list.
 */
package cn.com.valneren.tlab.api;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APICategory extends APIBase {
    private List<CategoryInfo> infos;
    private String maxUpdate;
    private String token;
    private String upDa;
    private int userId;

    public APICategory() {
        super(JSON_ID_CATEGORY, URL_CATEGORY);
    }

    @Override
    public void setRequestParamMap() {
        // When upDa is set it is both sent and used as the salt input; otherwise no upDa parameter
        // is put and the salt input is empty.
        if (this.upDa != null) {
            this.requestParamMap.put("upDa", this.upDa);
            setAccessToken(this.upDa);
        } else {
            setAccessToken("");
        }
        // String.valueOf gives the same text as the userId + "" used in the other calls.
        this.requestParamMap.put("userId", String.valueOf(this.userId));
        this.requestParamMap.put("token", this.token);
        super.setRequestParamMap();
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void parseJson(String strJson) {
        JSONObject jsonObj = parseJsonData(strJson);
        if (jsonObj != null) {
            this.maxUpdate = jsonObj.optString(RESPONSE_MAXUPDATE);
            JSONArray jsonArray = jsonObj.optJSONArray("category");
            // infos stays null, not empty, when the category array is missing or empty, so callers
            // of getInfos must allow for null.
            if (jsonArray != null && jsonArray.length() > 0) {
                int size = jsonArray.length();
                this.infos = new ArrayList(size);
                Gson gson = new Gson();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Gson fills CategoryInfo by matching the entry's JSON keys to its field
                    // names.
                    CategoryInfo info = gson.fromJson(object.toString(), CategoryInfo.class);
                    this.infos.add(info);
                }
            }
        }
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpDa(String upDa) {
        this.upDa = upDa;
    }

    public List<CategoryInfo> getInfos() {
        return this.infos;
    }

    public String getMaxUpdate() {
        return this.maxUpdate;
    }
}
