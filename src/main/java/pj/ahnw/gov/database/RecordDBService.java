/*
 * Holds the reads and writes shared by the collect and history tables, which have identical
 * columns. Subclasses pass the table and id column names, which are spliced into the SQL, while
 * values go in as bound arguments. Every query filters by userid and returns rows newest first. An
 * empty result is null, not an empty list.
 */
package pj.ahnw.gov.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.CollectModel;

/**
 * 收藏表与浏览记录表的共同操作(两表列相同,按用户 id 区分)
 */
abstract class RecordDBService {

	private final String table;
	private final String idColumn;

	private DBOpenHelper dbOpenHelper = new DBOpenHelper(AhnwApplication.getContext());

	RecordDBService(String table, String idColumn) {
		this.table = table;
		this.idColumn = idColumn;
	}

	CollectModel find(String objectId, String type, String userId) {
		List<CollectModel> models = query("objectid=? and type=? and userid=?",
				new String[] { String.valueOf(objectId), String.valueOf(type), String.valueOf(userId) });
		// query returns null when nothing matched. With several matches, the newest row (highest
		// id) is returned.
		return models == null ? null : models.get(0);
	}

	/** 新的在前;没有记录时为 null */
	List<CollectModel> findAll(String userId) {
		return query("userid=?", new String[] { String.valueOf(userId) });
	}

	void save(CollectModel model, String userId) {
		// A null model is ignored without opening the database.
		if (model == null) {
			return;
		}
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.execSQL("insert into " + table + " (objectid, title, time, type, userid) values (?,?,?,?,?)",
				new Object[] { model.objectId, model.title, model.time, model.type, String.valueOf(userId) });
		database.close();
	}

	void delete(int id, String userId) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// Because of the userid condition, an id that belongs to another user deletes nothing.
		database.execSQL("delete from " + table + " where " + idColumn + "=? and userid=?",
				new Object[] { id, String.valueOf(userId) });
		database.close();
	}

	private List<CollectModel> query(String where, String[] args) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select " + idColumn + ", objectid, title, time, type from " + table
				+ " where " + where + " order by " + idColumn + " desc", args);
		// This stays null until the first row is read, so callers must test for null rather than
		// for an empty list.
		List<CollectModel> models = null;
		while (cursor.moveToNext()) {
			if (models == null) {
				models = new ArrayList<CollectModel>();
			}
			models.add(new CollectModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor
					.getString(3), cursor.getString(4)));
		}
		cursor.close();
		database.close();
		return models;
	}
}
