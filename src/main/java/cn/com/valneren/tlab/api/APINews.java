/*
 * Requests news items for a user and collects them into newsInfoList together with the server's
 * maxUpdate value. The caller sets token, userId and optionally upDa before setRequestParamMap,
 * then passes the response body to parseJson.
 */
package cn.com.valneren.tlab.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APINews extends APIBase {

    public static final String RESPONSE_MAXUPDATE = "maxUpdate";

    private List<NewsInfo> newsInfoList = new ArrayList<NewsInfo>();
    private String token;
    private int userId;
    private String upDa;
    private String maxUpdate;

    public APINews() {
        super(JSON_ID_NEWS, URL_NEWS);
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

    public String getUpDa() {
        return upDa;
    }

    public void setUpDa(String upDa) {
        this.upDa = upDa;
    }

    public String getMaxUpdate() {
        return maxUpdate;
    }

    public void setMaxUpdate(String maxUpdate) {
        this.maxUpdate = maxUpdate;
    }

    public List<NewsInfo> getNewsInfoList() {
        return newsInfoList;
    }

    public void setNewsInfoList(List<NewsInfo> newsInfoList) {
        this.newsInfoList = newsInfoList;
    }

    /**
     * An upDa that is null or "" is left out of the map and an empty string is used as the access
     * token input instead; a non-empty upDa is both sent and used as that input. userId always
     * goes as decimal text.
     */
    @Override
    public void setRequestParamMap() {
        if (upDa != null && upDa.length() != 0) {
            setAccessToken(upDa);
            requestParamMap.put("upDa", upDa);
        } else {
            setAccessToken("");
        }
        requestParamMap.put("token", token);
        requestParamMap.put("userId", "" + userId);
        super.setRequestParamMap();
    }

    /**
     * maxUpdate is overwritten whenever the body parses, becoming "" when the key is absent. Items
     * are appended to newsInfoList, which is never cleared here, so repeated parses on one
     * instance accumulate. Missing item fields default to 0 or "". Returns the inherited status.
     */
    public int parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            maxUpdate = jsonObj.optString(RESPONSE_MAXUPDATE);
            // newsList
            JSONArray jsonArray = jsonObj.optJSONArray("news");
            if (jsonArray != null) {
                int arraySize = jsonArray.length();
                for (int i = 0; i < arraySize; i++) {
                    NewsInfo item = new NewsInfo();
                    JSONObject jsonObjItem = jsonArray.optJSONObject(i);
                    item.setId(jsonObjItem.optInt("newsId"));
                    item.setTitle(jsonObjItem.optString("title"));
                    item.setBody(jsonObjItem.optString("body"));
                    item.setImagePath(jsonObjItem.optString("imagePath"));
                    item.setPublishFlg(jsonObjItem.optString("publishFlg"));
                    item.setUrl(jsonObjItem.optString("url"));
                    item.setUpdateDateStr(jsonObjItem.optString("updateDateStr"));
                    newsInfoList.add(item);
                }
            }
        }
        return status;
    }

}
