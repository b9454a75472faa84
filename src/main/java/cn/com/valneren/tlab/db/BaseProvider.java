package cn.com.valneren.tlab.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Database操作的基类
 */
public abstract class BaseProvider {
	// ContentResolver
	protected ContentResolver mContentResolver;

	// context
	protected Context mContext;

	// URI
	protected Uri mUri;

	/**
	 * 初始化
	 * 
	 * @param context 当前上下文
	 * @param uri ContentProvider的URI
	 */
	public BaseProvider(final Context context, final Uri uri) {
		// context must be non-null. The resolver is taken once and reused for every call.
		mContext = context;
		mUri = uri;
		mContentResolver = context.getContentResolver();
	}

	/**
	 * 删除指定数据项
	 * 
	 * 参考 deleteValue(String key, String whereClause, String[] whereArgs)
	 * @param key
	 * @param value
	 */
	public void deleteValue(String key, int value) {
		// Builds key=? with the value as its argument, e.g. ("coupon_id", 5) deletes rows where
		// coupon_id is 5.
		deleteValue(key, key + "=?", new String[] { String.valueOf(value) });
	}

	/**
	 * 删除指定的数据
	 * 
	 * @param key
	 * @param whereClause
	 * @param whereArgs
	 */
	public void deleteValue(String key, String whereClause, String[] whereArgs) {
		mContentResolver.delete(mUri, whereClause, whereArgs);
	}

	/**
	 * 更新Boolean类型数据
	 * 
	 * 参考 set String类型
	 * 
	 * @param key
	 * @param value
	 */
	public void updateValue(String key, boolean value) {
		// No selection, so every row in the table gets the value.
		updateValue(key, value, null, null);
	}

	/**
	 * 更新指定的数据
	 * 
	 * @param key
	 * @param whereClause
	 * @param whereArgs
	 */
	public void updateValue(String key, boolean value, String whereClause, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		mContentResolver.update(mUri, values, whereClause, whereArgs);
	}

	/**
	 * 更新int类型数据
	 * 
	 * 参考 set String类型
	 * 
	 * @param key
	 * @param value
	 */
	public void updateValue(String key, int value) {
		// No selection, so every row in the table gets the value.
		updateValue(key, value, null, null);
	}

	/**
	 * 更新指定的数据
	 * 
	 * @param key
	 * @param whereClause
	 * @param whereArgs
	 */
	public void updateValue(String key, int value, String whereClause, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		mContentResolver.update(mUri, values, whereClause, whereArgs);
	}

	/**
	 * 更新String数据
	 * 
	 * @param key 更新的数据列名
	 * @param value 需要设定的值
	 */
	public void updateValue(String key, String value) {
		// No selection, so every row in the table gets the value.
		updateValue(key, value, null, null);
	}

	/**
	 * 
	 * 更新指定的数据
	 * 
	 * @param key
	 * @param value
	 * @param whereClause
	 * @param whereArgs
	 */
	public void updateValue(String key, String value, String whereClause, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		mContentResolver.update(mUri, values, whereClause, whereArgs);
	}

	/**
	 * 查询int类型值
	 * 
	 * 查询结果：失败或无数据时，返回-1；
	 * 
	 * @param key 查询的列名
	 * @return 如果查询成功，则返回指定的值；否则返回-1
	 */
	public int queryIntValue(String key) {
		return queryIntValue(key, null, null);
	}

	/**
	 * 查询int类型值
	 * 
	 * 查询结果：失败或无数据时，返回-1；
	 * 
	 * @param key 查询的列名
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件的参数
	 * @return 如果查询成功，则返回指定的值；否则返回-1
	 */
	public int queryIntValue(String key, String selection, String[] selectionArgs) {
		// -1 stands for no row or no cursor, so a stored -1 reads the same as a missing row.
		int value = -1;

		String[] projection = { key };
		Cursor cursor = mContentResolver.query(mUri, projection, selection, selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first row is read. With several matches, which one comes first depends on
			// the provider's default order.
			cursor.moveToFirst();
			value = cursor.getInt(cursor.getColumnIndex(key));
		}
		if (cursor != null) {
			cursor.close();
		}

		return value;
	}

	/**
	 * 查询String类型值
	 * 
	 * 查询结果：失败或无数据时，返回空字串；
	 * 
	 * @param key 查询的列名
	 * @return 如果查询成功，则返回指定的值；否则返回空字串。
	 */
	public String queryStringValue(String key) {
		return queryStringValue(key, null, null);
	}

	/**
	 * 查询String类型值
	 * 
	 * 查询结果：失败或无数据时，返回空字串；
	 * 
	 * @param key 查询的列名
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件的参数
	 * @return 如果查询成功，则返回指定的值；否则返回空字串。
	 */
	public String queryStringValue(String key, String selection, String[] selectionArgs) {
		// The empty string stands for no row or no cursor.
		String value = "";

		String[] projection = { key };
		Cursor cursor = mContentResolver.query(mUri, projection, selection, selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			value = cursor.getString(cursor.getColumnIndex(key));
		}
		if (cursor != null) {
			cursor.close();
		}

		return value;
	}

	/**
	 * 获取表格的纪录数目。
	 * 如果表不存在返回0
	 * 
	 * @return 表格对应的纪录数目
	 */
	public int getCount() {
		int nRet = 0;
		// Counts rows by fetching them all, and returns 0 when the provider gives no cursor.
		Cursor c = mContentResolver.query(mUri, null, null, null, null);
		if (c != null) {
			nRet = c.getCount();
			c.close();
		}
		return nRet;
	}

	/**
	 * 获取满足条件的纪录数目。
	 * 如果表不存在返回0
	 * 
	 * @return 满足条件的纪录数目
	 */
	protected int getCount(String key, String selection, String[] selectionArgs) {
		int nRet = 0;
		String[] projection = { key };
		Cursor c = mContentResolver.query(mUri, projection, selection, selectionArgs, null);
		if (c != null) {
			nRet = c.getCount();
			c.close();
		}
		return nRet;
	}

	/**
	 * 删除表的数据
	 */
	public void deleteTable() {
		// A null selection removes every row in this table.
		mContentResolver.delete(mUri, null, null);
	}

	/**
	 * 登出时清除用户相关的表数据
	 */
	public static void deleteTableForLogout(Context context) {
		(new AccessLogProvider(context)).deleteTable();
		(new CouponProvider(context)).deleteTable();
		(new ShopProvider(context)).deleteTable();
		(new UsedCouponProvider(context)).deleteTable();
		(new UserProvider(context)).deleteTable();
		(new ShopCartProvider(context)).clear();
		(new CouponHistoryProvider(context)).clear();
	}
}
