/*
 * Requests shops around a latitude and longitude and builds a ShopInfo for each entry of
 * shopInfos, together with the server's maxShopUpdate value. Coordinates travel as strings in both
 * directions, as does each shop's distance.
 */
package cn.com.valneren.tlab.api;

import cn.com.valneren.tlab.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIShopList extends APIBase {

    public static final String RESPONSE_MAXSHOPUPDATE = "maxShopUpdate";

    private String maxShopUpdate;
    private String latitude;
    private String longitude;
    private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

    public APIShopList() {
        super(JSON_ID_SHOPLIST, URL_SHOPLIST);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMaxShopUpdate() {
        return maxShopUpdate;
    }

    public void setMaxShopUpdate(String maxShopUpdate) {
        this.maxShopUpdate = maxShopUpdate;
    }

    public List<ShopInfo> getShopInfoList() {
        return shopInfoList;
    }

    public void setShopInfoList(List<ShopInfo> shopInfoList) {
        this.shopInfoList = shopInfoList;
    }

    /**
     * No user identity is sent: the access token input is a fixed empty string, and only the two
     * coordinates go into the map.
     */
    @Override
    public void setRequestParamMap() {
    	setAccessToken("");
        requestParamMap.put("longitude", longitude);
        requestParamMap.put("latitude", latitude);
        super.setRequestParamMap();
    }

    /**
     * maxShopUpdate becomes "" when absent. New shops are appended to shopInfoList, which this
     * class never clears. Returns the inherited status.
     */
    public int parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            maxShopUpdate = jsonObj.optString(RESPONSE_MAXSHOPUPDATE);
            JSONArray jsonArray = jsonObj.optJSONArray("shopInfos");
            int arraySize = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < arraySize; i++) {
                ShopInfo item = new ShopInfo();
                JSONObject jsonObjItem = jsonArray.optJSONObject(i);
                item.setShopId(jsonObjItem.optString("shopId"));
                item.setShopCd(jsonObjItem.optString("shopCd"));
                item.setShopName(jsonObjItem.optString("shopName"));
                item.setAddress(jsonObjItem.optString("address"));
                item.setLatitude(jsonObjItem.optString("latitude"));
                item.setLongitude(jsonObjItem.optString("longitude"));
                item.setDistance(jsonObjItem
                        .optString("distance"));
                // A plain string businessTime is kept as is; when the value is an array, the block
                // below replaces this with the joined lines.
                item.setBusinessTime(jsonObjItem.optString("businessTime"));	
                JSONArray jsonSubArray = jsonObjItem.optJSONArray("businessTime");
                // business hours sent as an array are joined one per line
                if (jsonSubArray != null) {
                    int arraySizeSub = jsonSubArray.length();
                    String strBusinesstime = "";
                    for (int j = 0; j < arraySizeSub; j++) {
                    	try {
						    strBusinesstime += jsonSubArray.get(j).toString() + "\n";
					    } catch (JSONException e) {
                            UtilLog.e(e.getMessage());
					    }
                    }
                    // trim drops the trailing newline, so ["9:00-12:00","13:00-18:00"] becomes
                    // "9:00-12:00\n13:00-18:00"; an element that fails to read is logged and left
                    // out.
                    item.setBusinessTime(strBusinesstime.trim());
                }
                item.setTel(jsonObjItem.optString("tel"));
                item.setGroupBuyingTel(jsonObjItem.optString("groupBuyingTel"));
                item.setUpdateDateStr(jsonObjItem.optString("updateDateStr"));
                shopInfoList.add(item);
            }
        }
        return status;
    }

}
