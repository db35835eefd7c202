/*
 * Reads and writes rows of the local video table, mapping each row's six columns into a VideoModel
 * in one fixed column order. Every method opens a fresh handle into the shared database field. The
 * two read methods close it before returning, while the insert and delete methods leave it open.
 * The row check goes through the single-row lookup, and the test-data builder inserts six fixed
 * models and then reads the whole table back.
 */
package pj.ahnw.gov.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.VideoModel;

/**
 * 离线视频数据库操作
 *
 */
public class OfflineVideoDBService {

	private Context context = AhnwApplication.getContext();

	/**
	 * The helper is built once per service instance from the application-wide context.
	 */
	private DBOpenHelper dbOpenHelper = new DBOpenHelper(context);

	/**
	 * Reassigned at the start of each method, so it holds whichever handle was opened last.
	 */
	private SQLiteDatabase database;


	/**
	 * 获取离线视频数据表所有记录
	 *
	 * @return
	 */
	public List<VideoModel> getAllOfflineVideoModels() {

		// Stays null when the table has no rows, so callers receive null rather than an empty
		// list.
		List<VideoModel> videoModels = null;

		database = dbOpenHelper.getReadableDatabase();

		// The select order fixes the column indexes read below: 0 videoid, 1 title, 2 releasetime,
		// 3 iconimageurl, 4 time, 5 streamurl.
		String sql = "select videoid,title,releasetime,iconimageurl,time,streamurl from video order by " +
				"videoid";

		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {

			videoModels = new ArrayList<VideoModel>();

			while (cursor.moveToNext()) {

				// Constructor arguments follow the select list position by position, so reordering
				// either one breaks the mapping.
				VideoModel model = new VideoModel(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor
						.getString(3), cursor.getString(4), cursor.getString(5));
				videoModels.add(model);
			}
		}

		// Close failures are swallowed so that the list already built is still returned.
		try {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		} catch (Exception e) {
		}

		return videoModels;
	}

	/**
	 * 获取单条视频记录
	 *
	 * @param id
	 * @return
	 */
	public VideoModel getSingleMode(int id) {

		VideoModel model = null;

		database = dbOpenHelper.getReadableDatabase();

		String sql = "select videoid,title,releasetime,iconimageurl,time,streamurl from video where " +
				"videoid =?";
		// The int id is bound as its decimal text; for example, 7 is bound as "7".
		Cursor cursor = database.rawQuery(sql, new String[]{id + ""});

		if (cursor != null && cursor.getCount() > 0) {// 有数据

			// Only the first matching row is read, and any further rows with the same videoid are
			// ignored.
			cursor.moveToNext();

			model = new VideoModel(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor
					.getString(3), cursor.getString(4), cursor.getString(5));

		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();
		return model;
	}

	/***
	 * 构造测试数据
	 */
	public List<VideoModel> creatTestOfflineVideoModels() {

		VideoModel model;
		List<VideoModel> videoModels = new ArrayList<>();

		model = new VideoModel(1, "专家详解水稻病虫害", "2014-09-01", "", "", "1.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		model = new VideoModel(2, "民进专家谈职业教育", "2014-09-01", "", "", "2.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		model = new VideoModel(3, "夏季水产养殖管理专", "2014-09-01", "", "", "zj1.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		model = new VideoModel(4, "夏季鸡群管理及疾病", "2014-09-01", "", "", "1.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		model = new VideoModel(5, "世界环境日—民进专", "2014-09-01", "", "", "2.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		model = new VideoModel(6, "民进专家谈职业教育", "2014-09-01", "", "", "2.jpg");
		videoModels.add(model);
		saveCollectModel(model);

		// Returns the re-read table rather than the locally built list, so the result also
		// includes any rows that were already stored.
		return getAllOfflineVideoModels();
	}

	/**
	 * 缓存视频
	 *
	 * @param model
	 */
	public void saveCollectModel(VideoModel model) {

		// A null model is ignored without any error.
		if (model != null) {
			database = dbOpenHelper.getWritableDatabase();
			final String sql = "insert into video(videoid,title,releasetime,iconimageurl,time," +
					"streamurl) values(?,?,?,?,?,?)";
			// String.valueOf stores a null field as the text "null" rather than as SQL NULL.
			database.execSQL(sql, new Object[]{model.id, String.valueOf(model.title),
					String.valueOf(model.releaseTime), String.valueOf(model.iconImageUrl),
					String.valueOf(model.time), String.valueOf(model.streamUrl)});
		}

	}

	/**
	 * 删除离线信息
	 *
	 * @param videoId
	 */
	public void deleteOfflineVideoModel(int videoId) {

		database = dbOpenHelper.getWritableDatabase();
		// If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
		// delete back and the exception is discarded.
		database.beginTransaction();

		try {
			database.execSQL("delete from video where videoid = ? ", new Object[]{videoId});
			database.setTransactionSuccessful();
		} catch (Exception e) {

		}

		database.endTransaction();

	}

	/**
	 * True exactly when a row with the model's id exists; it goes through getSingleMode, which
	 * opens and closes its own handle.
	 */
	public boolean checkRecordFromDB(VideoModel model) {
		VideoModel item = getSingleMode(model.id);
		return item != null ? true : false;
	}

}
