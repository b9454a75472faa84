/*
 * Wraps content-resolver calls on the shop-cart URI. A coupon can be added or have its add time
 * refreshed, removed by id or by list, or the whole cart can be emptied. Rows are keyed by
 * coupon_id, and add_time holds the current date in the year-month-day format.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.utils.date.DateUtils;

import java.util.List;

public class ShopCartProvider extends BaseProvider{

    public ShopCartProvider(Context context){
        super(context,AeonDB.ShopCart.URI_SHOP_CART);
    }

    /**
     * Returns the number of rows the resolver deleted for that coupon id.
     */
    public int remove(int couponId){
        return mContentResolver.delete(AeonDB.ShopCart.URI_SHOP_CART,
                "coupon_id = ?",
                new String[]{String.valueOf(couponId)});
    }

    /**
     * Builds an IN list from the ids. For ids 3 and 5 the loop gives "coupon_id in (3,5,", the
     * substring drops the trailing comma, and the result is "coupon_id in (3,5)".
     */
    public int remove(List<CouponUseModel> selectedCoupons){
        String condition="coupon_id in (";
        for(CouponUseModel model:selectedCoupons)
        {
            condition+=model.couponId+",";
        }
        condition=condition.substring(0,condition.length()-1);
        condition+=")";
        return mContentResolver.delete(AeonDB.ShopCart.URI_SHOP_CART, condition, null);
    }

    /**
     * Acts like an upsert. It counts the rows for the coupon, then refreshes add_time on an
     * existing entry or inserts a new one.
     */
    public void addToShopCart(int couponId){
        String[]columns=new String[1];
        columns[0]="count(*)";
        boolean isInCart = false;

        Cursor cursor=mContentResolver.query(AeonDB.ShopCart.URI_SHOP_CART,columns,
                "coupon_id=?", new String[]{
                        String.valueOf(couponId)
                },null);
        // If the resolver returns no cursor, isInCart stays false and a new row is inserted.
        if(cursor!=null){
            // A count(*) query returns exactly one row, so a single moveToNext lands on the count.
            cursor.moveToNext();
            if(cursor.getInt(0) > 0)isInCart=true;
            else isInCart=false;
            cursor.close();
        }

        if(isInCart){
            updateValue("add_time",
                    DateUtils.currentTime(DateUtils.FORMAT_YMD), "coupon_id=?",
                    new String[]{String.valueOf(couponId)});
        }else{
            ContentValues values=new ContentValues();
            values.put("add_time", DateUtils.currentTime(DateUtils.FORMAT_YMD));
            values.put("coupon_id",couponId);
            mContentResolver.insert(AeonDB.ShopCart.URI_SHOP_CART, values);
        }

    }

    public void clear(){
        mContentResolver.delete(AeonDB.ShopCart.URI_SHOP_CART,null,null);
    }
}
