package cn.com.valneren.tlab.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * ContentProvider的基类，对应一个表格
 * <p>
 * The authority is AeonDB.URI_PACKAGE + providerName. "path" is the whole table; subclasses add
 * their own paths from code 3 on. Selection and sort order go to
 * SQLite as given, so callers may append "group by" to the selection and "limit" to the order.
 */
public class BaseContentProvider extends ContentProvider {

	protected static final int CODE_TABLE = 1;

	protected final String mTable;
	protected final String mAuthority;
	protected final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	protected DbHelper mDbHelper;

	public BaseContentProvider(String table, String providerName, String path) {
		mTable = table;
		mAuthority = AeonDB.URI_PACKAGE + providerName;
		mUriMatcher.addURI(mAuthority, path, CODE_TABLE);
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + mAuthority + "." + mTable;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDbHelper.getWritableDatabase().insert(mTable, null, values);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Inserts every non-null entry in one transaction and returns how many rows went in.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (value != null && db.insert(mTable, null, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDbHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDbHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	protected void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
