/*
 * Stores each launcher image's version, URL and position in the launcherimage table. Each method
 * opens the database itself, runs its statement and closes it before returning.
 */
package pj.ahnw.gov.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.LaucherImageModel;

/**
 * 启动图数据库操作
 */
public class LaucherImgDBService {

	private Context context = AhnwApplication.getContext();

	private DBOpenHelper dbOpenHelper = new DBOpenHelper(context);

	private SQLiteDatabase database;

	/** 所有启动图,按保存顺序;没有时为空列表 */
	public List<LaucherImageModel> getAllLaucherImageModels() {
		List<LaucherImageModel> models = new ArrayList<LaucherImageModel>();
		database = dbOpenHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select version, imageurl, position from launcherimage order by launcherimageid", null);
		while (cursor.moveToNext()) {
			LaucherImageModel model = new LaucherImageModel();
			// The indexes follow the select list: 0 is version, 1 is imageurl and 2 is position.
			model.version = cursor.getString(0);
			model.imageurl = cursor.getString(1);
			model.position = cursor.getString(2);
			models.add(model);
		}
		cursor.close();
		database.close();
		return models;
	}

	public void saveLaucherImageModel(LaucherImageModel model) {
		database = dbOpenHelper.getWritableDatabase();
		database.execSQL("insert into launcherimage (version, imageurl, position) values (?,?,?)",
				new Object[] { model.version, model.imageurl, model.position });
		database.close();
	}

	/** 删除所有启动图记录 */
	public void deleteLaucherImageModel() {
		database = dbOpenHelper.getWritableDatabase();
		// There is no where clause, so every launcher image row is removed at once.
		database.execSQL("delete from launcherimage");
		database.close();
	}
}
