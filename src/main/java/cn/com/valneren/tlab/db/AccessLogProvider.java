/*
 * Counts accesses per id in the access log table through the content resolver at AccessLog's URI,
 * with id 0 for app launches and other ids for coupons. updateAccessCount reads the current count
 * through queryIntValue, then inserts or updates the row. getAccessCount reads every row back as
 * an id-to-count map.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;
import java.util.Map;

public class AccessLogProvider extends BaseProvider {

	/**
	 * 记录App打开的次数，保存在ID中<br>
	 * 在nCount中记录次数
	 */
	private static int appAccessId = 0;

	public AccessLogProvider(Context context) {
		super(context, AeonDB.AccessLog.ACCESSLOG_URI);
	}

	/**
	 * 更新App打开计数
	 */
	public void updateAppAccessCount() {
		updateAccessCount(appAccessId);
	}

	/**
	 * 更新指定优惠券的访问次数
	 * 
	 * @param nCouponId 优惠券id
	 */
	public void updateCouponAccessCount(int nCouponId) {
		updateAccessCount(nCouponId);
	}

	/**
	 * 更新次数
	 * 
	 * @param nId
	 */
	public void updateAccessCount(int nId) {
		final String[] args = { String.valueOf(nId) };
		int nCount = queryIntValue(AeonDB.AccessLog.COLUMN_NAME_COUNT, AeonDB.AccessLog.COLUMN_NAME_ID + "=?", args);

		// queryIntValue gives -1 when no row matches, so a first access inserts a count of 1,
		// while a stored count of 4 is updated to 5.
		if (nCount == -1) {
			ContentValues values = new ContentValues();
			values.put(AeonDB.AccessLog.COLUMN_NAME_ID, nId);
			values.put(AeonDB.AccessLog.COLUMN_NAME_COUNT, 1);
			mContentResolver.insert(mUri, values);
		} else {
			updateValue(AeonDB.AccessLog.COLUMN_NAME_COUNT, ++nCount, AeonDB.AccessLog.COLUMN_NAME_ID + "=?", args);
		}
	}

	/**
	 * 获取访问次数列表
	 * 
	 * @return
	 */
	public Map<Integer, Integer> getAccessCount() {
		Map<Integer, Integer> accessCountMap = new Hashtable<Integer, Integer>();

		Cursor c = mContentResolver.query(mUri, null, null, null, null);
		// A null or empty cursor yields an empty map; if an id appears on two rows, the later
		// row's count wins.
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex(AeonDB.AccessLog.COLUMN_NAME_ID));
				int count = c.getInt(c.getColumnIndex(AeonDB.AccessLog.COLUMN_NAME_COUNT));
				accessCountMap.put(id, count);
			}
		}
		if (c != null) {
			c.close();
		}

		return accessCountMap;
	}
}
