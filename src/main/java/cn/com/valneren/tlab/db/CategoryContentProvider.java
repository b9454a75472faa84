/*
 * Serves the category table through the shared content-provider base and adds an "alias" URI whose
 * queries run as raw SQL on t_category. Every other URI falls through to the base query.
 */
package cn.com.valneren.tlab.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class CategoryContentProvider extends BaseContentProvider {

	/**
	 * Match code registered for the alias path and tested in query.
	 */
	private static final int ALIAS = 3;

	public CategoryContentProvider() {
		super(AeonDB.Category.TABLE_NAME, AeonDB.CATEGORY_CONTENTPROVIDER_CLASSNAME, AeonDB.CATEGORY_PATH);
		mUriMatcher.addURI(mAuthority, "alias", ALIAS);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		if (mUriMatcher.match(uri) == ALIAS) {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			String sql = "select * from t_category ct ";
			// A clause gets its keyword only when it is non-empty. rawQuery binds selectionArgs to
			// the ? placeholders, and projection is ignored because every column is selected.
			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrder = " order by " + sortOrder;
			}
			if (!TextUtils.isEmpty(selection)) {
				selection = " where " + selection;
			}

			// a missing selection or sort order adds nothing to the statement
			sql += (selection == null ? "" : selection) + (sortOrder == null ? "" : sortOrder);

			cursor = db.rawQuery(sql, selectionArgs);
		} else {
			cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		return cursor;
	}
}
