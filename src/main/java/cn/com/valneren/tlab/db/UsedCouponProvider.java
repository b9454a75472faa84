/*
 * Stores coupon uses locally as rows holding a coupon id, a use count and a time. Records can be
 * added singly or as a batch, listed back as CouponUseModel objects, and deleted by coupon id once
 * the caller has finished with them.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.utils.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UsedCouponProvider extends BaseProvider{

    public UsedCouponProvider(Context context){
        super(context,AeonDB.UsedCoupon.USEDCOUPON_URI);
    }

    /**
     * Records a single use for the given user with use_number fixed at 1 and the time string
     * passed in.
     */
    public void addUsedRecord(int userId, int couponId, String couponUsedTime){
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("use_number", 1);
        values.put("coupon_id", couponId);
        values.put("coupon_used_time", couponUsedTime);
        mContentResolver.insert(mUri, values);
    }

    /**
     * The time is computed once before the loop, so every record in one call shares the same date.
     * user_id is written as 0.
     */
    public void addUsedRecord(List<CouponUseModel> models){
        String couponUsedTime=DateUtils.currentTime(DateUtils.FORMAT_YMD);
        for(CouponUseModel model:models){
            ContentValues values = new ContentValues();
            values.put("user_id", 0);
            values.put("use_number", model.useNumber);
            values.put("coupon_id", model.couponId);
            values.put("coupon_used_time", couponUsedTime);

            // One insert per model; there is no batching, so a failure midway leaves the earlier
            // rows stored.
            mContentResolver.insert(mUri, values);
        }
    }

    /**
     * Each row becomes a CouponUseModel whose offlineUseTime comes from coupon_used_time. A null
     * cursor or an empty table returns an empty list.
     */
    public List<CouponUseModel> getCouponList(){

        List<CouponUseModel> useModels=new ArrayList<CouponUseModel>();
        Cursor c = mContentResolver.query(mUri, null,
                null,null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    int couponID = c.getInt(c.getColumnIndex("coupon_id"));
                    String usedTime = c.getString(c.getColumnIndex("coupon_used_time"));
                    int useNumber =c.getInt(c.getColumnIndex("use_number"));

                    CouponUseModel model=new CouponUseModel();
                    model.useNumber=useNumber;
                    model.couponId=couponID;
                    model.offlineUseTime=usedTime;
                    useModels.add(model);
                }
            }
        }

        if(c != null)
            c.close();

        return useModels;
    }

    /**
     * Each id builds its own coupon_id=? condition and passes it to the inherited deleteValue, one
     * call per id.
     */
    public void deleteFinishedIds(List<Integer> finishedid){
        for(Integer id:finishedid){
            String condition="coupon_id=?";
            String[]args=new String[1];
            args[0]=String.valueOf(id);
            deleteValue("coupon_id", condition, args);
        }
    }
}
