/*
 * Creates the app's single SQLite file with its six tables the first time it is opened. The
 * service classes each build their own helper on it and open and close the database on every call.
 */
package pj.ahnw.gov.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库:切换用户、离线视频、收藏、浏览记录、首页导航、启动图
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ahnw.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables as they are; a changed
	 * schema reaches only databases created fresh by onCreate.
	 */
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 列的顺序与按下标读取的查询一致
		db.execSQL("create table switchuser (switchuserid integer primary key autoincrement, username text, "
				+ "password text, iconimageurl text)");
		// videoid is a plain integer, not an autoincrement key, so the caller supplies it and a
		// repeated id is not rejected.
		db.execSQL("create table video (videoid integer, title text, releasetime text, iconimageurl text, "
				+ "time text, streamurl text)");
		db.execSQL("create table collect (collectid integer primary key autoincrement, objectid text, "
				+ "title text, time text, type text, userid text)");
		db.execSQL("create table history (historyid integer primary key autoincrement, objectid text, "
				+ "title text, time text, type text, userid text)");
		// navid is likewise supplied by the caller; position holds the list index written by
		// NavigationDBService.
		db.execSQL("create table navigation (navid integer, position integer, lasttime text)");
		db.execSQL("create table launcherimage (launcherimageid integer primary key autoincrement, "
				+ "version text, imageurl text, position text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
