/*
 * Content provider for the shop-cart table. Queries that give a projection go straight to the base
 * provider. A query with no projection returns coupon rows joined with the time each coupon was
 * added to the cart.
 */
package cn.com.valneren.tlab.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ShopCartContentProvider extends BaseContentProvider{

    public ShopCartContentProvider(){
        super(AeonDB.ShopCart.TABLE_NAME,AeonDB.SHOPCART_CONTENTPROVIDER_CLASSNAME,AeonDB.SHOP_CART_PATH);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder){
        Cursor cursor=null;

        // A non-null projection, such as the count(*) check in ShopCartProvider, takes the base
        // single-table path; only a null projection builds the join.
        if(projection!=null ){
            cursor = super.query(uri,projection,selection,selectionArgs,sortOrder);
        }else{
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            // Join the cart entries with their coupons
            String join="t_shop_cart ts ";
            join+=" inner join t_coupon tc ";
            join+=" on tc.coupon_id=ts.coupon_id";
            // Each result row has every coupon column plus add_time, and a row appears only for a
            // cart entry whose coupon_id matches a row in t_coupon.
            String sql="select tc.*,ts.add_time from " +join;
            // Selection and sort order are appended as given, so a column present in both tables,
            // such as coupon_id, has to be prefixed with ts. or tc. or SQLite rejects it as
            // ambiguous.
            if(selection!=null) {
                sql += " where " + selection;
            }

            if(sortOrder!=null)sql+=" order by "+sortOrder;

            cursor=db.rawQuery(sql,selectionArgs);
            // Registering the URI lets observers of the cart URI refresh this cursor when the cart
            // changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }
}
