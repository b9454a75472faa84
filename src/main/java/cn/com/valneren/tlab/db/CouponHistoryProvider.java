/*
 * Stores coupon-use history rows, each holding a user id, a use count, a coupon id and a use time.
 * insertRecord replaces the whole table from a server JSON array. The addUsedRecord overloads
 * append rows for local uses, and clear empties the table.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;

import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.utils.date.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponHistoryProvider extends BaseProvider {
    public CouponHistoryProvider(Context context) {
        super(context, AeonDB.CouponUsedHistory.HISTORY_URI);

    }

    /**
     * A null or empty array changes nothing and returns 0. Otherwise every existing row is deleted
     * before the insert, so the table mirrors the response, and the bulkInsert count is returned.
     */
    public int insertRecord(JSONArray responseData) {
        int recordCount = 0;
        if (responseData != null && responseData.length() > 0) {
            UserProvider tableUser = new UserProvider(mContext);
            mContentResolver.delete(mUri, null, null);

            ContentValues[] contentValues = new ContentValues[responseData.length()];
            for (int i = 0; i < responseData.length(); i++) {
                JSONObject used = responseData.optJSONObject(i);
                ContentValues jsonContentValues = new ContentValues();
                // The user id is read once from UserProvider and is the same on every row of the
                // batch. coupon_id comes from the couponIdStr key through optInt.
                jsonContentValues.put("user_id", tableUser.getUserId());
                jsonContentValues.put("use_number", used.optInt("useNumber"));
                jsonContentValues.put("coupon_id", used.optInt("couponIdStr"));
                jsonContentValues.put("coupon_used_time", used.optString("usingDateStr"));
                contentValues[i] = jsonContentValues;
            }
            recordCount = mContentResolver.bulkInsert(mUri, contentValues);
        }
        return recordCount;
    }


    public void addUsedRecord(int userId, int couponId, String couponUsedTime) {
        //init data
        ContentValues addNum = new ContentValues();
        addNum.put("user_id", userId);
        addNum.put("use_number", 1);
        addNum.put("coupon_id", couponId);
        addNum.put("coupon_used_time", couponUsedTime);

        mContentResolver.insert(mUri, addNum);
    }


    /**
     * Appends one row per model, each with user_id 0 and today's date in FORMAT_YMD. Every row is
     * a separate insert call rather than part of a batch.
     */
    public void addUsedRecord(List<CouponUseModel> couponUseModelList) {
        String couponUsedTime = DateUtils.currentTime(DateUtils.FORMAT_YMD);
        for (CouponUseModel couponUse : couponUseModelList) {
            //init data
            ContentValues addNum = new ContentValues();
            addNum.put("user_id", 0);
            addNum.put("use_number", couponUse.useNumber);
            addNum.put("coupon_id", couponUse.couponId);
            addNum.put("coupon_used_time", couponUsedTime);

            mContentResolver.insert(mUri, addNum);
        }
    }

    public void clear() {
        mContentResolver.delete(mUri, null, null);
    }
}
