/*
 * Opens the app's SQLite database and builds it from SQL scripts in the assets schema folder.
 * onCreate runs schema.sql and seeds a t_system row inside one transaction. onUpgrade runs one
 * upgrade script for each version step.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "Aeon.db";
	public static final String DATABASE_PATH = "schema";
	private Context m_context;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			executeAssetsSQL(db, "schema.sql");

			ContentValues values = new ContentValues();
			// Seeds t_system with guide_page_flag set to true.
			values.put("guide_page_flag", true);
			db.insert("t_system", null, values);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 指定されたファイルからSQLファイルを読み込む
	 * 
	 * @param db
	 * @param strSQLFileName
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String strSQLFileName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(m_context.getAssets().open(
					DATABASE_PATH + "/" + strSQLFileName)));

			String line;
			// Lines are joined with no separator until a line ends in ';', so a statement split
			// across lines needs a space at a line end or start. Each statement then runs with
			// every ';' removed, and text after the last ';' never runs. Read errors are only
			// logged.
			String buffer = "";
			while ((line = in.readLine()) != null) {
				buffer += line;
				if (line.trim().endsWith(";")) {
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
			Log.e("db-error", e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e("db-error", e.toString());
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run upward from oldVersion: going from 1 to 3 runs upgrade_1_2.sql and then
		// upgrade_2_3.sql. Unlike onCreate, no transaction is opened here.
		if (newVersion > oldVersion) {
			int changeCnt = newVersion - oldVersion;
			for (int i = 0; i < changeCnt; i++) {
				String strSQLFileName = "upgrade_" + (oldVersion + i) + "_" + (oldVersion + i + 1)
						+ ".sql";
				executeAssetsSQL(db, strSQLFileName);
			}

		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
