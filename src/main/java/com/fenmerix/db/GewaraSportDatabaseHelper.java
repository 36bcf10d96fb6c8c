/*
 * Opens the app's SQLite file through SQLiteOpenHelper. onCreate builds the gym-name table and the
 * search-history table. Callers write with executeSqls and read with rawQuery, and each call
 * fetches the database again from the helper.
 */
package com.fenmerix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenmerix.util.Constant;

/**
 * 本地数据库：健身房名称（搜索提示）和搜索历史。close() 之后的下一次调用会重新打开数据库。
 */
public class GewaraSportDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gewara.db";

	public GewaraSportDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, Constant.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The gym names are inserted again at every start; a repeated name is ignored.
		db.execSQL("CREATE TABLE IF NOT EXISTS ALL_GYMNASIUM(GYM_NAME TEXT UNIQUE ON CONFLICT IGNORE)");
		// The AUTOINCREMENT ID records the order in which searches were saved.
		db.execSQL("CREATE TABLE IF NOT EXISTS SEARCH_HISTORY(ID INTEGER PRIMARY KEY AUTOINCREMENT, SEARCH_NAME TEXT)");
	}

	/**
	 * Empty, so raising the version leaves both tables and their rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 执行一条或多条 sql，多条时在一个事务中执行
	 */
	public void executeSqls(String... sqls) {
		SQLiteDatabase db = getWritableDatabase();
		// A single statement runs without an explicit transaction. An empty argument list goes to
		// the loop below and commits nothing.
		if (sqls.length == 1) {
			db.execSQL(sqls[0]);
			return;
		}
		db.beginTransaction();
		try {
			// If any statement throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back every earlier statement in the call.
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}
}
