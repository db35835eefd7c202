/*
 * Persists the home page navigation: each stored row holds a navigation id, its position and its
 * last visit time. getAllNavigationModels reads the rows in position order and maps each one
 * through NavigationUtil.addTargeForModel, dropping any for which it returns null.
 * saveAllNavigationModels rewrites the whole table, so the list index becomes the position. Every
 * method opens and closes the database itself.
 */
package pj.ahnw.gov.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.util.NavigationUtil;

/**
 * 首页导航配置:保存导航 id、顺序和最后访问时间
 */
public class NavigationDBService {

	private Context context = AhnwApplication.getContext();

	private DBOpenHelper dbOpenHelper = new DBOpenHelper(context);

	private SQLiteDatabase database;

	/**
	 * 按保存的顺序取出导航,每条对应到 NavigationUtil 中的导航(带页面类和图标)
	 */
	public List<NavigationModel> getAllNavigationModels() {
		List<NavigationModel> models = new ArrayList<NavigationModel>();
		for (NavigationModel stored : query(null)) {
			// A stored row for which addTargeForModel returns null is skipped, so the result can
			// be shorter than the stored table.
			NavigationModel model = NavigationUtil.addTargeForModel(stored);
			if (model != null) {
				models.add(model);
			}
		}
		return models;
	}

	/** 用 models 替换保存的导航,顺序即位置 */
	public void saveAllNavigationModels(List<NavigationModel> models) {
		database = dbOpenHelper.getWritableDatabase();
		// The delete and the inserts run in one transaction, so a failure part way through keeps
		// the previous rows instead of leaving the table empty or half written.
		database.beginTransaction();
		try {
			database.execSQL("delete from navigation");
			for (int i = 0; i < models.size(); i++) {
				database.execSQL("insert into navigation (navid, position, lasttime) values (?,?,?)",
						new Object[] { models.get(i).id, i, models.get(i).lastTime });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		database.close();
	}

	public void updateLastTime(int navid, String lastTime) {
		database = dbOpenHelper.getWritableDatabase();
		// An unknown navid matches no row, so the update changes nothing and raises no error.
		database.execSQL("update navigation set lasttime=? where navid=?", new Object[] { lastTime, navid });
		database.close();
	}

	/** 保存的这条导航(id、位置、时间),没有时为 null */
	public NavigationModel getSingleMode(int navid) {
		List<NavigationModel> models = query(navid);
		return models.isEmpty() ? null : models.get(0);
	}

	private List<NavigationModel> query(Integer navid) {
		List<NavigationModel> models = new ArrayList<NavigationModel>();
		database = dbOpenHelper.getReadableDatabase();
		// A null navid lists all rows by position; otherwise the id is bound as a string and
		// matches a single navid.
		Cursor cursor = navid == null ? database.rawQuery(
				"select navid, position, lasttime from navigation order by position", null) : database.rawQuery(
				"select navid, position, lasttime from navigation where navid=?", new String[] { navid + "" });
		while (cursor.moveToNext()) {
			NavigationModel model = new NavigationModel();
			model.id = cursor.getInt(0);
			model.position = cursor.getInt(1);
			model.lastTime = cursor.getString(2);
			models.add(model);
		}
		cursor.close();
		database.close();
		return models;
	}
}
