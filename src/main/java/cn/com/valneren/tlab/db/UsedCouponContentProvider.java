/*
 * Content provider for used-coupon records. It adds a "history" URI whose query joins each used
 * record with its coupon. Every other URI goes to the base provider unchanged.
 */
package cn.com.valneren.tlab.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class UsedCouponContentProvider extends BaseContentProvider{

    public UsedCouponContentProvider(){
        super(AeonDB.UsedCoupon.TABLE_NAME,AeonDB.USEDCOUPON_CLASSNAME,AeonDB.USEDCOUPON_PATH);

        // Match code 3 is what query checks to pick the history join.
        mUriMatcher.addURI(mAuthority,
                "history", 3);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder){

        Cursor cursor=null;
        int type = mUriMatcher.match(uri);

        // Any URI that does not match code 3 is served by the base provider.
        if(type != 3){
            cursor = super.query(uri,projection,selection,selectionArgs,sortOrder);
        }else{
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            // History: used coupon records joined with their coupons
            String join = "t_used_coupon as uc inner join ";
            join += "t_coupon as u";
            join += " on uc.coupon_id=u.coupon_id";
            // Returns only the coupon columns, one row for each used record whose coupon exists,
            // so a coupon recorded twice appears twice.
            String sql = "select u.* from "+join;

            // Selection and sort order are appended as given; both tables have coupon_id, so a
            // condition on it needs a uc. or u. prefix.
            if(selection != null)
                sql += " where  "+selection;
            if(sortOrder != null){
                sql += " order by "+sortOrder;
            }

            cursor = db.rawQuery(sql, selectionArgs);
        }

        return cursor;

    }
}
