/*
 * Requests a user's coupon list and turns each returned coupon into a CouponInfo appended to
 * couponInfoList. setRequestParamMap picks the update stamp, which is both sent as upDa and used
 * as the access-token salt input, and adds the optional hot-coupon flag. parseJson then reads
 * maxUpdate and every coupon field, falling back to opt* defaults for missing keys. Display prices
 * and the joined shop-name text are built here when the reply lacks them. The list is created once
 * and only appended to, so coupons from repeated parses accumulate.
 */
package cn.com.valneren.tlab.api;

import cn.com.valneren.tlab.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APICouponList extends APIBase {
    private List<CouponInfo> couponInfoList = new ArrayList();
    /**
     * Null means the hot-flag parameter is left out of the request.
     */
    private Integer hotCouponFlg;
    private String maxUpdate;
    private String token;
    private int type;
    private String upDa;
    private String userCardId;
    private int userId;

    public APICouponList() {
        super(JSON_ID_COUPONLIST, URL_COUPONLIST);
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

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpDa() {
        return this.upDa;
    }

    public void setUpDa(String upDa) {
        this.upDa = upDa;
    }

    public String getMaxUpdate() {
        return this.maxUpdate;
    }

    public void setMaxUpdate(String maxUpdate) {
        this.maxUpdate = maxUpdate;
    }

    public List<CouponInfo> getCouponInfoList() {
        return this.couponInfoList;
    }

    public void setCouponInfoList(List<CouponInfo> couponInfoList) {
        this.couponInfoList = couponInfoList;
    }

    public Integer getHotCouponFlg() {
        return this.hotCouponFlg;
    }

    public void setHotCouponFlg(Integer hotCouponFlg) {
        this.hotCouponFlg = hotCouponFlg;
    }

    @Override
    public void setRequestParamMap() {
        // A null or empty stamp falls back to the fixed stamp 20000101000000 in both the parameter
        // and the token, so upDa is sent in every case.
        if (this.upDa == null || this.upDa.length() == 0) {
            setAccessToken("20000101000000");
            this.requestParamMap.put("upDa", "20000101000000");
        } else {
            setAccessToken(this.upDa);
            this.requestParamMap.put("upDa", this.upDa);
        }
        this.requestParamMap.put("token", this.token);
        this.requestParamMap.put("userId", this.userId + "");
        this.requestParamMap.put("userCardId", this.userCardId);
        this.requestParamMap.put("type", this.type + "");
        if (this.hotCouponFlg != null) {
            // The parameter key is spelled hotFlgTpye and is put only when hotCouponFlg is
            // non-null.
            this.requestParamMap.put("hotFlgTpye", String.valueOf(this.hotCouponFlg));
        }
        super.setRequestParamMap();
    }

    public void parseJson(String strJson) {
        JSONObject jsonObj = parseJsonData(strJson);
        if (jsonObj != null) {
            this.maxUpdate = jsonObj.optString(RESPONSE_MAXUPDATE);
            JSONArray jsonArray = jsonObj.optJSONArray("coupons");
            // A missing coupons array gives zero iterations, leaving the list as it was.
            int arraySize = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < arraySize; i++) {
                CouponInfo item = new CouponInfo();
                // Every field below uses opt* reads, so a missing int becomes 0 and a missing
                // string becomes "".
                JSONObject jsonObjItem = jsonArray.optJSONObject(i);
                item.setMaxUseNumber(jsonObjItem.optInt("maxUseNumber"));
                item.setRemainNumber(jsonObjItem.optInt("remainNumber"));
                item.setHotFlg(jsonObjItem.optInt("hotFlg"));
                item.setCategoryId(jsonObjItem.optInt("categoryId"));
                item.setUnit(jsonObjItem.optString("unit"));
                item.setSpec(jsonObjItem.optString("spec"));
                item.setSpecialFlg(jsonObjItem.optInt("specialFlg"));
                JSONArray barcodesArray = jsonObjItem.optJSONArray("barcodes");
                // Barcodes are set only when the array exists; otherwise the item keeps whatever
                // value CouponInfo starts with.
                if (barcodesArray != null) {
                    int count = barcodesArray.length();
                    List<String> barcodeString = new ArrayList<>(count);
                    barcodesArray.toString();
                    for (int j = 0; j < count; j++) {
                        // Each element is stored as text through optString.
                        String barcode = barcodesArray.optString(j);
                        barcodeString.add(barcode);
                    }
                    item.setBarcodes(barcodeString);
                }
                item.setUpdateTime(jsonObjItem.optString("updateTime"));
                item.setUseUpdateDateTimeStr(jsonObjItem.optString("useUpdateDateTimeStr"));
                item.setUseCondition(jsonObjItem.optInt("useCondition"));
                item.setCouponId(jsonObjItem.optInt("couponId"));
                item.setCouponName(jsonObjItem.optString("couponName"));
                item.setType(jsonObjItem.optInt("type"));
                item.setCouponType(jsonObjItem.optInt("couponType"));
                item.setCouponTypeName(jsonObjItem.optString("couponTypeName"));
                item.setDisplayOrder(jsonObjItem.optInt("displayOrder"));
                item.setDisplayDateFromStr(jsonObjItem.optString("displayDateFromStr"));
                item.setDisplayDateToStr(jsonObjItem.optString("displayDateToStr"));
                item.setUseDateFromStr(jsonObjItem.optString("useDateFromStr"));
                item.setUseDateToStr(jsonObjItem.optString("useDateToStr"));
                // A missing price is stored as 0 because of the explicit default.
                item.setOriginalPrice(jsonObjItem.optDouble("originalPrice", 0));
                String originalPriceDisplay = jsonObjItem.optString("originalPriceDisplay");
                // Without display text, one is built from the raw price, e.g. 12 gives "￥12.0".
                // This second optDouble has no default, so a missing price gives "￥NaN".
                if (originalPriceDisplay == null || originalPriceDisplay.length() == 0) {
                    originalPriceDisplay = "￥" + jsonObjItem.optDouble("originalPrice");
                }
                item.setOriginalPriceDisplay(originalPriceDisplay);
                item.setDiscountPrice(jsonObjItem.optDouble("discountPrice", 0));
                String discountPriceDisplay = jsonObjItem.optString("discountPriceDisplay");
                // The discount display text is built the same way, e.g. 8.5 gives "￥8.5".
                if (discountPriceDisplay == null || discountPriceDisplay.length() == 0) {
                    discountPriceDisplay = "￥" + jsonObjItem.optDouble("discountPrice");
                }
                item.setDiscountPriceDisplay(discountPriceDisplay);
                item.setShopUseFlg(jsonObjItem.optInt("shopUseFlg"));
                item.setCouponExplain(jsonObjItem.optString("couponExplain"));
                item.setImagePathList(jsonObjItem.optString("imagePathList"));
                item.setImagePathDetail(jsonObjItem.optString("imagePathDetail"));
                item.setUpdateDateStr(jsonObjItem.optString("updateDateStr"));
                item.setUseDateStr(jsonObjItem.optString("useDateStr"));
                String strShopNames = "";
                JSONArray jsonSubArray = jsonObjItem.optJSONArray("shopNames");
                int subArraySize = jsonSubArray != null ? jsonSubArray.length() : 0;
                // Each shop name goes into the item's list and is also appended to a text with ",
                // " after it.
                for (int j = 0; j < subArraySize; j++) {
                    try {
                        item.getShopNameList().add(jsonSubArray.get(j).toString());
                        strShopNames = strShopNames + jsonSubArray.get(j).toString() + ", ";
                    } catch (JSONException e) {
                        UtilLog.e(e.getMessage());
                    }
                }
                // The trailing ", " is cut, e.g. names A and B give "A, B, " then "A, B". With no
                // names, setShopNames is never called.
                if (strShopNames.length() >= 2) {
                    item.setShopNames(strShopNames.substring(0, strShopNames.length() - 2));
                }
                // Items are appended to the existing list, never replacing earlier entries.
                this.couponInfoList.add(item);
            }
        }
    }
}
