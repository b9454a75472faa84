/*
 * Serves the used-coupon history table. URIs matching the extra "/item" code query that table
 * alone, while every other URI joins history rows to their coupons on coupon_id through raw SQL.
 */
package cn.com.valneren.tlab.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CouponHistoryContentProvider extends BaseContentProvider {

    public CouponHistoryContentProvider() {
        super(AeonDB.CouponUsedHistory.TABLE_NAME, AeonDB.USEDHISTORY_CLASSNAME,
                AeonDB.USEDCOUPON_PATH);

        // Code 3 selects the plain single-table query path below.
        mUriMatcher.addURI(mAuthority, "/item", 3);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        int uriType = mUriMatcher.match(uri);
        if (uriType == 3) {
            cursor = db.query(mTable, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } else {
            // Projection columns are joined with commas. A null projection selects only the coupon
            // columns (u.*), not the history columns.
            String sql = "select ";
            if (projection != null) {
                int len = projection.length;
                for (int i = 0; i < len; i++) {
                    if (i == len - 1) {
                        sql += projection[i];
                    } else {
                        sql += projection[i] + ",";
                    }
                }
            } else {
                sql += " u.* ";
            }
            sql += " from t_used_coupon_history as uc inner join t_coupon as u on uc.coupon_id=u.coupon_id";

            // Only null clauses are skipped here, so callers pass null rather than an empty string
            // when they want no filter or ordering.
            if (selection != null) {
                sql += " where  " + selection;
            }
            if (sortOrder != null) {
                sql += " order by " + sortOrder;
            }

            cursor = db.rawQuery(sql, selectionArgs);
        }

        return cursor;
    }
}
