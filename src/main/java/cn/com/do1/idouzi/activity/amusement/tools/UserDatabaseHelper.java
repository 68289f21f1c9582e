/*
 * Creates and versions the keyword.db SQLite database that KeyWordDao opens. It holds one KEY_WORD
 * table with an autoincrement id plus title and keyword text. KeyWordDao's lowercase column names
 * still match, because SQLite column names ignore case.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "keyword.db";
	/**
	 * Both text columns are not null, so inserting a pair with a null title or keyword fails.
	 */
	private static final String KEY_WORD_TABLE_CREATE = "create table "
			+ "KEY_WORD (ID integer primary key autoincrement,"
			+ "TITLE NVARCHAR(50) not null," + "KEYWORD NVARCHAR(50) not null"
			+ ");";

	// Calls the super constructor, requesting the default cursor factory.
	/**
	 * 提供一个统一的对象来进行db版本的管理，在对数据库进行操作的时候自动检测db的版本，然后做onCreate或者onUpdate操作
	 * <p>
	 * 构造函数调用父类SQLiteOpenHelper的构造函数，其参数分别是：应用程序上下文Context，数据库名字，一个可选的游标工厂（通常为null，这里就是，可以从父类源码中看到），数据库版本。
	 * <p>
	 * 在创建SQLiteDatabase 实例时，不是马上创建数据库，只是在真正访问数据库时，
	 * 才会隐式去创建数据库，或者，在其它地方显式使SQLiteOpenHelper. getReadableDatatbase 或
	 * SQLiteOpenHelper.getWriteableDatabase 这两个方法其中一个来进行数据库的创建
	 */
	public UserDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createKeyWordTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database from before version 2 gains the KEY_WORD table here.
		if (oldVersion < 2) {
			createKeyWordTable(db);
		} else {
			onCreate(db);
		}

	}

	private void createKeyWordTable(SQLiteDatabase db) {
		db.execSQL(KEY_WORD_TABLE_CREATE);
	}

}
