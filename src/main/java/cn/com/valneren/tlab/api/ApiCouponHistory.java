/*
 * Fetches a user's coupon history and turns the response into CouponInfo objects plus a raw JSON
 * array of use logs. setRequestParamMap puts the token and user id into the inherited request map,
 * then defers to APIBase. parse reads the top-level object through the inherited parseJsonData,
 * hands the "coupons" array to wrapCouponList and keeps "couponUseLogs" as it arrived. Results
 * stay in instance state, so the expected order is: set the token and user id, issue the request,
 * call parse, then read the getters.
 */
package cn.com.valneren.tlab.api;

import cn.com.valneren.tlab.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCouponHistory extends APIBase{

    /**
     * Access token, sent both through setAccessToken and as the "token" request parameter; it must
     * be set before setRequestParamMap runs.
     */
    private String token;
    private int userId;
    /**
     * Created once and only ever appended to by wrapCouponList, so a second parse on the same
     * instance keeps the earlier coupons ahead of the new ones.
     */
    private List<CouponInfo> couponInfoList = new ArrayList<CouponInfo>();
    /**
     * Use-log array exactly as received; it is null until a response is parsed, and a later
     * response that lacks the key resets it to null.
     */
    private JSONArray couponUseLogs;
    public ApiCouponHistory()
    {
        // The list id and URL constants are inherited and passed to APIBase unchanged.
        super(JSON_ID_COUPON_HISTORY_LIST, URL_COUPON_HISTORY);
    }



    public void parse(String strJson)
    {
        // A null result from parseJsonData leaves both the coupon list and the use logs as they
        // were.
        JSONObject jsonObj = parseJsonData(strJson);
        if (jsonObj != null)
        {
            JSONArray couponArray = jsonObj.optJSONArray(CouponInfo.RESPONSE_COUPONINFO);
            if(couponArray != null){
                wrapCouponList(couponArray);
            }
            couponUseLogs = jsonObj.optJSONArray("couponUseLogs");
        }
    }

    /**
     * Copies each coupon object field by field; through org.json's opt getters a missing number
     * becomes 0 and a missing string becomes the empty string rather than null.
     */
    private void wrapCouponList(JSONArray couponArray){
        for(int i = 0; i < couponArray.length(); i++){
            CouponInfo item = new CouponInfo();
            JSONObject jsonObjItem = couponArray.optJSONObject(i);
            item.setMaxUseNumber(jsonObjItem.optInt(CouponInfo.RESPONSE_MAX_USE_NUMBER));
            item.setRemainNumber(jsonObjItem.optInt(CouponInfo.RESPONSE_REMAIN_NUMBER));
            item.setHotFlg(jsonObjItem.optInt(CouponInfo.RESPONSE_HOT_FLG));
            item.setCategoryId(jsonObjItem.optInt(CouponInfo.RESPONSE_CATEGORY));
            item.setUnit(jsonObjItem.optString(CouponInfo.RESPONSE_UNIT));
            item.setSpec(jsonObjItem.optString(CouponInfo.RESPONSE_SPEC));

            item.setSpecialFlg(jsonObjItem.optInt(CouponInfo.RESPONSE_SPECIAL_FLG));
            // barcodes is set only when the array exists, so it stays null on coupons without one;
            // each entry goes through optString, so a numeric barcode 123 becomes "123".
            JSONArray barcodesArray = jsonObjItem.optJSONArray(CouponInfo.RESPONSE_BARCODES);
            if(barcodesArray != null){
                final int count = barcodesArray.length();
                List<String> barcodeString = new ArrayList<String>(count);
                barcodesArray.toString();
                for(int j = 0; j < count; j++){
                    String barcode = barcodesArray.optString(j);
                    barcodeString.add(barcode);
                }

                item.setBarcodes(barcodeString);
            }

            item.setUpdateTime(jsonObjItem.optString(CouponInfo.RESPONSE_UPDATETIME));
            item.setUseUpdateDateTimeStr(jsonObjItem.optString(CouponInfo.RESPONSE_USEUPDATEDATETIMESTR));

            item.setUseCondition(jsonObjItem.optInt(CouponInfo.RESPONSE_USECONDITION));
            item.setCouponId(jsonObjItem.optInt(CouponInfo.RESPONSE_COUPONID));
            item.setCouponName(jsonObjItem.optString(CouponInfo.RESPONSE_COUPONNAME));
            item.setType(jsonObjItem.optInt(CouponInfo.RESPONSE_TYPE));

            item.setCouponType(jsonObjItem.optInt(CouponInfo.RESPONSE_COUPONTYPE));
            item.setCouponTypeName(jsonObjItem.optString(CouponInfo.RESPONSE_COUPONTYPENAME));
            item.setDisplayOrder(jsonObjItem.optInt(CouponInfo.RESPONSE_DISPLAYORDER));
            item.setDisplayDateFromStr(jsonObjItem.optString(CouponInfo.RESPONSE_DISPLAYDATEFROMSTR));
            item.setDisplayDateToStr(jsonObjItem.optString(CouponInfo.RESPONSE_DISPLAYDATETOSTR));
            item.setUseDateFromStr(jsonObjItem.optString(CouponInfo.RESPONSE_USEDATEFROMSTR));
            item.setUseDateToStr(jsonObjItem.optString(CouponInfo.RESPONSE_USEDATETOSTR));
            item.setOriginalPrice(jsonObjItem.optDouble(CouponInfo.RESPONSE_ORIGINALPRICE, 0));
            String originalPriceDisplay = jsonObjItem.optString(CouponInfo.RESPONSE_ORIGINALPRICEDISPLAY);
            // Falls back to the raw price with a ￥ prefix when no display text is sent; an
            // originalPrice of 12 gives "￥12.0" because the double is concatenated as is.
            if (originalPriceDisplay == null || originalPriceDisplay.length() == 0) {
                originalPriceDisplay = "￥" +jsonObjItem.optDouble(CouponInfo.RESPONSE_ORIGINALPRICE);
            }
            item.setOriginalPriceDisplay(originalPriceDisplay);

            item.setDiscountPrice(jsonObjItem.optDouble(CouponInfo.RESPONSE_DISCOUNTPRICE, 0));
            String discountPriceDisplay =  jsonObjItem.optString(CouponInfo.RESPONSE_DISCOUNTPRICEDISPLAY);

            if(discountPriceDisplay == null || discountPriceDisplay.length() == 0){
                discountPriceDisplay = "￥" +jsonObjItem.optDouble(CouponInfo.RESPONSE_DISCOUNTPRICE);
            }
            item.setDiscountPriceDisplay(discountPriceDisplay);

            item.setShopUseFlg(jsonObjItem.optInt(CouponInfo.RESPONSE_SHOPUSEFLG));
            item.setCouponExplain(jsonObjItem.optString(CouponInfo.RESPONSE_COUPONEXPLAIN));
            item.setImagePathList(jsonObjItem.optString(CouponInfo.RESPONSE_IMAGEPATHLIST));
            item.setImagePathDetail(jsonObjItem.optString(CouponInfo.RESPONSE_IMAGEPATHDETAIL));
            item.setUpdateDateStr(jsonObjItem.optString(CouponInfo.RESPONSE_UPDATEDATESTR));
            item.setUseDateStr(jsonObjItem.optString(CouponInfo.RESPONSE_USEDATESTR));

            // Each shop name goes both into the coupon's live shopNameList and into a joined
            // string; ["A", "B"] builds "A, B, " before the trim below.
            String strShopNames = "";
            JSONArray jsonSubArray = jsonObjItem.optJSONArray(CouponInfo.RESPONSE_SHOPNAMES);
            final int subArraySize = jsonSubArray == null ? 0 : jsonSubArray.length();
            for(int j = 0; j < subArraySize; j++){
                try {
                    item.getShopNameList().add(jsonSubArray.get(j).toString());
                    strShopNames  = strShopNames + jsonSubArray.get(j).toString()  + ", ";
                } catch (JSONException e) {
                    // An entry that cannot be read is logged, and the loop moves on to the next
                    // entry.
                    UtilLog.e(e.getMessage());
                }
            }

            // drop the trailing ", " separator
            if(strShopNames.length() >= 2){
                // With no names this branch is skipped and shopNames stays null; otherwise "A, B,
                // " is cut to "A, B".
                strShopNames = strShopNames.substring(0, strShopNames.length() - 2) ;
                item.setShopNames(strShopNames);
            }

            couponInfoList.add(item);
        }
    }


    @Override
    public void setRequestParamMap() {
        // token and userId must already be set; userId goes in as text, so 42 becomes "42", and
        // both entries are added before the base class's own setRequestParamMap runs.
        setAccessToken(token);
        requestParamMap.put("token", token);
        requestParamMap.put("userId", "" + userId);
        super.setRequestParamMap();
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

    /**
     * Returns the live list, not a copy, so changes made by callers show up in later reads.
     */
    public List<CouponInfo> getCouponInfoList() {
        return couponInfoList;
    }

    public JSONArray getCouponUseLogs(){
        return couponUseLogs;
    }


}
