/*
 * Keeps the logged-in user's row. It holds identity and token, purchase totals, notification
 * counts, update markers, and cached agreement and help text. addUser decides whether a login
 * updates the stored row or replaces it. The update methods send no selection, so they change
 * whichever row exists and insert nothing. The getters each read one column through the inherited
 * query helpers.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.UserInfo;

public class UserProvider extends BaseProvider{

    public UserProvider(Context context){
        super(context,AeonDB.User.USER_URI);
    }
    /**
     * Three cases: no stored user inserts a row; the same user id updates the row; a different
     * user id clears the data and inserts a new row.
     */
    public void addUser(final UserInfo userInfo){
        ContentValues values = new ContentValues();
        values.put("user_id", userInfo.getUserId());
        values.put("protocol_agree_flg",
                userInfo.getProtocolAgreeFlg());
        values.put("user_card_id", userInfo.getUserCardId());
        values.put("mobile", userInfo.getMobile());
        values.put("shop_id", userInfo.getShopId());
        values.put("token", userInfo.getToken());

        // A result of -1 is treated as meaning no user is stored yet.
        int nUserId = queryIntValue("user_id");
        if(nUserId != -1){
            if(nUserId == userInfo.getUserId()){
                // Only the six login columns are in values, so the same user keeps previously
                // stored totals, counters and markers.
                mContentResolver.update(mUri, values, null, null);
            }else{
                //Clear other data
                deleteTableForLogout(mContext);
                // The old row is deleted before the insert, so the new user does not inherit the
                // previous user's totals, counters or markers.
                mContentResolver.delete(mUri, null, null);

                mContentResolver.insert(mUri, values);

            }
        }else{
            mContentResolver.insert(mUri, values);
        }

    }

    /**
     * Writes the three purchase-summary fields into the existing row; if no user row exists,
     * nothing is stored.
     */
    public void updateBuyInfo(final UserInfo userInfo) {

        ContentValues values = new ContentValues();
        values.put("over_plus_coupons", userInfo.getOverPlusCoupons());
        values.put("save_money", userInfo.getSaveMoney());
        values.put("used_coupons", userInfo.getUsedCoupons());
        mContentResolver.update(mUri, values, null, null);
    }

    public void updateNotifyCount(final UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("notify_coupon_count",
                userInfo.getNotifyCouponCount());
        values.put("notify_campaign_count",
                userInfo.getNotifyCampaignCount());
        values.put("notify_news_count",
                userInfo.getNotifyNewsCount());

        // A marker is written only when its count is non-zero, so a zero count keeps the previous
        // marker. For example, coupon count 0 and news count 2 update only the news marker.
        if(userInfo.getNotifyCouponCount() != 0){
            values.put("notify_coupon_count_max_update",
                    userInfo.getNotifyCouponCountMaxUpdate());
        }

        if(userInfo.getNotifyCampaignCount() != 0){
            values.put("notify_campaign_count_max_update",
                    userInfo.getNotifyCampaignCountMaxUpdate());
        }

        if(userInfo.getNotifyNewsCount() != 0){
            values.put("notify_news_count_max_update",
                    userInfo.getNotifyNewsCountMaxUpdate());
        }

        mContentResolver.update(mUri, values, null, null);
    }

    public void updateMobile(String strMobile){
        // The single-column setters below all go through the inherited updateValue with the column
        // name given.
        updateValue("mobile", strMobile);
    }

    public void updateShopId(String strShopId){
        updateValue("shop_id", strShopId);
    }

    public void updateShopUpdate(String strShopUpdate){
        updateValue("max_shop_update", strShopUpdate);
    }

    public void updateMaxCoupon(String strMaxCoupon){
        updateValue("max_coupon_update", strMaxCoupon);
    }

    public void updateMaxCampaign(String strMaxCampaign){
        updateValue("max_campaign_update", strMaxCampaign);
    }

    public void updateMaxNews(String strMaxNews){
        updateValue("max_news_update", strMaxNews);
    }

    /**
     * Reads the first row into a UserInfo. Campaign columns are not copied here; getCampaignUpdate
     * and getCampaignUpDa read them separately.
     */
    public UserInfo getUser(){
        UserInfo userInfo = new UserInfo();
        Cursor c = mContentResolver.query(mUri, null,
                null,null, null);
        // A null cursor or an empty table returns a UserInfo straight from its constructor.
        if(c != null){
            if(c.getCount() > 0){
                c.moveToFirst();
                userInfo.setUserId(c.getInt(c.getColumnIndex("user_id")));
                userInfo.setProtocolAgreeFlg(
                        c.getInt(c.getColumnIndex("protocol_agree_flg")));
                userInfo.setUserCardId(c.getString(c.getColumnIndex("user_card_id")));
                userInfo.setMobile(c.getString(c.getColumnIndex("mobile")));
                userInfo.setShopId(c.getString(c.getColumnIndex("shop_id")));
                userInfo.setToken(c.getString(c.getColumnIndex("token")));
                userInfo.setOverPlusCoupons(
                        c.getString(c.getColumnIndex("over_plus_coupons")));
                userInfo.setSaveMoney(c.getString(c.getColumnIndex("save_money")));
                userInfo.setUsedCoupons(c.getString(c.getColumnIndex("used_coupons")));
                userInfo.setMaxShopUpdate(
                        c.getString(c.getColumnIndex("max_shop_update")));
                userInfo.setMaxCouponUpdate(
                        c.getString(c.getColumnIndex("max_coupon_update")));
                userInfo.setMaxNewsUpdate(
                        c.getString(c.getColumnIndex("max_news_update")));

                userInfo.setNotifyCouponCount(
                        c.getInt(c.getColumnIndex("notify_coupon_count")));
                userInfo.setNotifyNewsCount(
                        c.getInt(c.getColumnIndex("notify_news_count")));

                userInfo.setNotifyCouponCountMaxUpdate(
                        c.getString(c.getColumnIndex("notify_coupon_count_max_update")));
                userInfo.setNotifyNewsCountMaxUpdate(
                        c.getString(c.getColumnIndex("notify_news_count_max_update")));

            }
        }
        if(c != null){
            c.close();
        }

        return userInfo;
    }

    public String getUserToken(){
        return queryStringValue("token");
    }
    public int getUserId(){
        return queryIntValue("user_id");
    }
    public String getMobile(){
        return queryStringValue("mobile");
    }
    public String getUserCardId(){
        return queryStringValue("user_card_id");
    }
    public String getShopId(){
        return queryStringValue("shop_id");
    }
    public String getCouponUpdate(){
        return queryStringValue("max_coupon_update");
    }
    public String getCampaignUpdate(){
        return queryStringValue("max_campaign_update");
    }
    /**
     * Reads the campaign notification marker written by updateNotifyCount, not
     * max_campaign_update.
     */
    public String getCampaignUpDa(){
        return queryStringValue("notify_campaign_count_max_update");
    }
    public String getNewsUpdate(){
        return queryStringValue("max_news_update");
    }
    public String getShopUpdate(){
        return queryStringValue("max_shop_update");
    }

    public String getRemainCoupons() {
        String strRemainCoupons = queryStringValue("over_plus_coupons");
        // A null becomes "0" so callers always get a numeric string; an empty string passes
        // through unchanged. The two getters below apply the same rule.
        if(strRemainCoupons == null){
            strRemainCoupons = "0";
        }
        return strRemainCoupons;
    }
    public String getUsedCoupons() {
        String strUsedCoupons = queryStringValue("used_coupons");
        if(strUsedCoupons == null){
            strUsedCoupons = "0";
        }
        return strUsedCoupons;
    }
    public String getSaveMoney() {
        String strSaveMoney = queryStringValue("save_money");
        if(strSaveMoney == null){
            strSaveMoney = "0";
        }
        return strSaveMoney;
    }

    public void updateAgreement(String strAgreement){
        // The agreement text is cached in the user row and read back by getAgreement.
        updateValue("agreement", strAgreement);
    }
    public String getAgreement(){
        return queryStringValue("agreement");
    }

    public void updateHelp(String strHelp){
        // The help text is cached in the user row and read back by getHelp.
        updateValue("help", strHelp);
    }
    public String getHelp(){
        return queryStringValue("help");
    }

    public void clearToken() {
        // Sets the token to an empty string instead of deleting the row, so the user id and other
        // stored fields remain.
        updateValue("token", "");
    }

}
