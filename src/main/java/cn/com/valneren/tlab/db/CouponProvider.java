/*
 * Keeps the local coupon table in step with the server and with local redemptions. addCouponList
 * replaces rows by coupon_id while carrying a stored type 2 forward, and getCouponList maps rows
 * back to CouponInfo. The updateCouponForUsed overloads lower remain_number, never below zero, and
 * stamp the use date. Single-column reads and writes go through the base queryIntValue,
 * updateValue and getCount helpers on the coupon URI.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.CouponInfo;
import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.utils.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券 表
 */
public class CouponProvider extends BaseProvider {

    public CouponProvider(Context context) {
        super(context, AeonDB.Coupon.COUPON_URI);
    }

    public int getCount(String type, String[] arg) {
        return getCount("type", type, arg);
    }

    /**
     * Builds one ContentValues per coupon and inserts them all with a single bulkInsert at the
     * end. No coupon is skipped, so every slot of the array is filled.
     */
    public void addCouponList(List<CouponInfo> couponInfoList) {

        ContentValues[] contentValues = new ContentValues[couponInfoList.size()];
        for (int i = 0; i < couponInfoList.size(); i++) {
            CouponInfo cInfo = couponInfoList.get(i);
            // The stored type must be read before the delete below, because afterwards the old row
            // is gone. For example, stored 2 with incoming 1 gives 2, stored 2 with incoming 3
            // gives 3, and stored 1 with incoming 1 gives 1.
            int type = queryIntValue("type", "coupon_id=?", new String[]{String.valueOf(cInfo.getCouponId())});
            // a stored type 2 is kept when the server sends type 1
            if (type == 2 && cInfo.getType() == 1) {
                cInfo.setType(2);
            }
            mContentResolver.delete(mUri, "coupon_id=?", new String[]{String.valueOf
                    (cInfo.getCouponId())});
            ContentValues value = new ContentValues();
            value.put("coupon_id", cInfo.getCouponId());
            value.put("coupon_name", cInfo.getCouponName());
            value.put("discount_price", cInfo.getDiscountPrice());
            value.put("discount_price_display", cInfo.getDiscountPriceDisplay());
            value.put("display_date_from", cInfo.getDisplayDateFromStr());
            value.put("display_date_to", cInfo.getDisplayDateToStr());
            value.put("displayOrder", cInfo.getDisplayOrder());
            value.put("coupon_explain", cInfo.getCouponExplain());
            value.put("image_path_detail", cInfo.getImagePathDetail());
            value.put("image_path_list", cInfo.getImagePathList());
            value.put("original_price", cInfo.getOriginalPrice());
            value.put("original_price_display", cInfo.getOriginalPriceDisplay());
            value.put("shopNames", cInfo.getShopNames());
            value.put("shopUseFlg", cInfo.getShopUseFlg());
            value.put("type", cInfo.getType());
            value.put("couponType", cInfo.getCouponType());
            value.put("couponTypeName", cInfo.getCouponTypeName());
            value.put("updateDateStr", cInfo.getUpdateDateStr());
            value.put("updateTime", cInfo.getUpdateTime());
            // The column name useConditon is written with this exact spelling here and in the
            // reads and updates below, so they have to change together.
            value.put("useConditon", cInfo.getUseCondition());
            value.put("use_date_from", cInfo.getUseDateFromStr());
            value.put("use_date_to", cInfo.getUseDateToStr());
            value.put("useUpdateDateTimeStr", cInfo.getUseUpdateDateTimeStr());
            value.put("use_date_str", cInfo.getUseDateStr());
            value.put("remain_number", cInfo.getRemainNumber());
            value.put("max_use_number", cInfo.getMaxUseNumber());
            value.put("hot_flg", cInfo.getHotFlg());
            value.put("category_id", cInfo.getCategoryId());
            value.put("unit", cInfo.getUnit());
            value.put("spec", cInfo.getSpec());
            value.put("special_flg", cInfo.getSpecialFlg());
            // Barcodes are stored as one string: the toString form with every '[' and ']' removed,
            // so text such as [A, B] becomes A, B. When getBarcodes is null, the barcode column is
            // left out of the row.
            if (cInfo.getBarcodes() != null) {
                String barcode = cInfo.getBarcodes().toString().replace("[", "").replace("]", "");
                value.put("barcode", barcode);
            }
            contentValues[i] = value;
        }
        mContentResolver.bulkInsert(mUri, contentValues);
    }

    /**
     * Returns every stored row in provider order, and a null or empty cursor gives an empty list.
     * Only the columns read below are copied back, so remain_number, barcode, category_id and the
     * other columns written by addCouponList are not set.
     */
    public List<CouponInfo> getCouponList() {
        List<CouponInfo> responseList = new ArrayList<CouponInfo>();
        Cursor c = mContentResolver.query(mUri, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                CouponInfo couponInfo = new CouponInfo();
                couponInfo.setCouponId(c.getInt(c.getColumnIndex("coupon_id")));
                couponInfo.setCouponName(c.getString(c.getColumnIndex("coupon_name")));
                couponInfo.setDiscountPrice(c.getDouble(c.getColumnIndex("discount_price")));
                couponInfo.setDiscountPriceDisplay(c.getString(c.getColumnIndex("discount_price_display")));
                couponInfo.setDisplayDateFromStr(c.getString(c.getColumnIndex("display_date_from")));
                couponInfo.setDisplayDateToStr(c.getString(c.getColumnIndex("display_date_to")));
                couponInfo.setDisplayOrder(c.getInt(c.getColumnIndex("displayOrder")));
                couponInfo.setCouponExplain(c.getString(c.getColumnIndex("coupon_explain")));
                couponInfo.setImagePathDetail(c.getString(c.getColumnIndex("image_path_detail")));
                couponInfo.setImagePathList(c.getString(c.getColumnIndex("image_path_list")));
                couponInfo.setOriginalPrice(c.getDouble(c.getColumnIndex("original_price")));
                couponInfo.setOriginalPriceDisplay(c.getString(c.getColumnIndex("original_price_display")));
                couponInfo.setShopNames(c.getString(c.getColumnIndex("shopNames")));
                couponInfo.setShopUseFlg(c.getInt(c.getColumnIndex("shopUseFlg")));
                couponInfo.setType(c.getInt(c.getColumnIndex("type")));
                couponInfo.setCouponType(c.getInt(c.getColumnIndex(
                        "couponType")));
                couponInfo.setCouponTypeName(c.getString(c.getColumnIndex("couponTypeName")));
                couponInfo.setUpdateDateStr(c.getString(c.getColumnIndex("updateDateStr")));
                couponInfo.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
                couponInfo.setUseCondition(c.getInt(c.getColumnIndex("useConditon")));
                couponInfo.setUseDateFromStr(c.getString(c.getColumnIndex("use_date_from")));
                couponInfo.setUseDateToStr(c.getString(c.getColumnIndex("use_date_to")));
                couponInfo.setUseUpdateDateTimeStr(c.getString(c.getColumnIndex("useUpdateDateTimeStr")));
                couponInfo.setUseDateStr(c.getString(c.getColumnIndex("use_date_str")));

                responseList.add(couponInfo);
            }
        }
        // The cursor is closed outside the count check, so an empty cursor is released too.
        if (c != null) {
            c.close();
        }
        return responseList;
    }

    /**
     * Reads remain_number, subtracts used and floors the result at zero: remaining 5 with used 2
     * gives 3, and remaining 3 with used 5 gives 0. A missing row counts as 0. Nothing is written
     * when the query returns a null cursor.
     */
    public void updateCouponForUsed(int couponId, int used, String date) {

        String[] args = {String.valueOf(couponId)};
        Cursor cursor = mContentResolver.query(mUri, new String[]{"remain_number"}, "coupon_id = ?", args, null);
        int remainNumber;
        if (cursor != null) {
            remainNumber = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();

            remainNumber = remainNumber - used;
            if (remainNumber <= 0) {
                remainNumber = 0;
            }


            // Three separate provider updates set useConditon to 2, set the use date and store the
            // new count, in that order.
            updateValue("useConditon",
                    2, "coupon_id=?",
                    args);
            updateValue("use_date_str", date,
                    "coupon_id=?", args);

            updateValue("remain_number", remainNumber,
                    "coupon_id=?", args);
        }
    }

    /**
     * Applies the same floor-at-zero subtraction once per model, dated today in FORMAT_YMD with
     * Locale.CHINA. It writes remain_number and use_date_str in one update and leaves useConditon
     * unchanged.
     */
    public void updateCouponForUsed(List<CouponUseModel> couponUseModelList) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.FORMAT_YMD, Locale.CHINA);
        String date = dateFormat.format(new Date());
        for (CouponUseModel couponUse : couponUseModelList) {
            Cursor cursor = mContentResolver.query(mUri, new String[]{"remain_number"}, "coupon_id = ?", new String[]{String.valueOf(couponUse.couponId)}, null);
            int remainNumber;
            if (cursor != null) {
                remainNumber = cursor.moveToNext() ? cursor.getInt(0) : 0;
                cursor.close();

                ContentValues update = new ContentValues();
                remainNumber = remainNumber - couponUse.useNumber;
                if (remainNumber <= 0) {
                    remainNumber = 0;
                }
                update.put("remain_number", remainNumber);
                update.put("use_date_str", date);

                mContentResolver.update(mUri, update, "coupon_id = ?", new String[]{String.valueOf
                        (couponUse.couponId)});
            }

        }
    }

    /**
     * Sets the stored type to 2, the value that addCouponList keeps when the server later sends
     * type 1.
     */
    public void updateCouponType(int couponId) {
        String[] args = {String.valueOf(couponId)};
        updateValue("type", 2, "coupon_id=?", args);
    }
}
