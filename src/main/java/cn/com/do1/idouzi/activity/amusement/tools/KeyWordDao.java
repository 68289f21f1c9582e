/*
 * Keeps search keywords per title in the KEY_WORD table. Each call opens a fresh
 * UserDatabaseHelper database and closes it in finally. insertRecord stores a title-keyword pair
 * once, and getList returns the stored keywords for a title that contain a given text.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KeyWordDao {

	public static final String ID = "id";
	private static final String KEYWORD = "keyword";
	private static final String TITLE = "title";

	private static final String TABLE_NAME = "KEY_WORD";
	private final Context context;
	protected static final String TAG = "KeyWordDao";

	public KeyWordDao(Context context) {
		this.context = context;
	}

	public List<String> getList(String title, String key) {
		SQLiteDatabase db = null;
		try {
			UserDatabaseHelper databaseHelper = new UserDatabaseHelper(context);
			db = databaseHelper.getWritableDatabase();

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT " + KEYWORD + " FROM " + TABLE_NAME + " WHERE "
					+ TITLE + "=? and " + KEYWORD + " like ?");
			Log.v(TAG, sql.toString());

			// The key is wrapped as %key%, so "ab" matches "cab", and any % or _ inside key also
			// act as wildcards. No matching rows gives an empty list; an exception gives null.
			Cursor cursor = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(title), "%" + key + "%" });
			List<String> relations = new ArrayList<String>();
			parseCursor(relations, cursor);
			cursor.close();
			return relations;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	private void parseCursor(List<String> keys, Cursor cursor) {
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so nothing is
		// added.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String key = cursor.getString(0);

			keys.add(key);
			cursor.moveToNext();
		}
	}

	public long insertRecord(String title, String key) {
		long id = 0;
		SQLiteDatabase db = null;
		try {
			UserDatabaseHelper databaseHelper = new UserDatabaseHelper(context);
			db = databaseHelper.getWritableDatabase();

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT " + KEYWORD + " FROM " + TABLE_NAME + " WHERE "
					+ TITLE + "=? and " + KEYWORD + " =?");
			Cursor cursor = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(title), String.valueOf(key) });
			// Inserts only when no row has the exact same title and keyword. The result is the new
			// row id, -1 if the insert fails, or 0 when the pair exists or an exception occurred.
			if (cursor == null || cursor.getCount() == 0) {
				ContentValues vals = new ContentValues();
				vals.put(TITLE, title);
				vals.put(KEYWORD, key);

				id = db.insert(TABLE_NAME, null, vals);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return id;
	}

}
