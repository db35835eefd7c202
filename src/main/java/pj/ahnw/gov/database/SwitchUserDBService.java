/*
 * Keeps a local table of saved login accounts, each with a user name, password and avatar path.
 * Accounts can be listed, looked up by name, added, given a new avatar, and removed by name, by
 * row id or all at once. Each method opens a new handle into the shared database field and closes
 * it before returning. Reads map columns by position, skip column 0 and take columns 1 to 3 as
 * name, password and avatar path, so they rely on the table's column order. Failed deletes are
 * rolled back and reported with a toast instead of throwing.
 */
package pj.ahnw.gov.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.UserModel;

public class SwitchUserDBService {

	private Context context = AhnwApplication.getContext();

	private DBOpenHelper dbOpenHelper = new DBOpenHelper(context);

	private SQLiteDatabase database;

	/**
	 * 登陆切换数据库表中的所有记录
	 * 
	 * @return List<UserModel> 所有记录数据的Model
	 */
	public List<UserModel> getAllSwitchUserModels() {

		// Null rather than an empty list when the table has no rows.
		List<UserModel> switchUserModels = null;

		database = dbOpenHelper.getReadableDatabase();

		// 查询登陆切换表中的所有信息
		String sql = "select * from switchuser";

		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {// 有数据

			switchUserModels = new ArrayList<UserModel>();

			while (cursor.moveToNext()) {

				UserModel model = new UserModel();
				model.userName = cursor.getString(1);
				model.passwrod =cursor.getString(2);
				model.iconimageurl = cursor.getString(3);

				switchUserModels.add(model);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();

		return switchUserModels;
	}

	/**
	 * 保存添加的切换用户
	 * 
	 * @param userModel
	 */
	public void saveSwitchUserModel(UserModel userModel,String path,String password) {

		if (userModel != null) {
			database = dbOpenHelper.getWritableDatabase();

			final String sql = "insert into switchuser (username, password,iconimageurl) values (?,?,?)";

			database.execSQL(sql, new Object[] {String.valueOf(userModel.userName), String.valueOf(password), String.valueOf(path)});
			database.close();
		}
	}

	//更新 头像
	public void updateSwitchUserModel(String path,String userName) {

			database = dbOpenHelper.getWritableDatabase();

	  		final String sql = "update switchuser set iconimageurl=? where username=?";
			database.execSQL(sql, new Object[] {path,userName});
			database.close();	
	 
	}

	/**
	 * Runs the same insert as the three-argument overload, but takes the avatar path from the
	 * model itself.
	 */
	public void saveSwitchUserModel(UserModel userModel,String password) {

		if (userModel != null) {
			database = dbOpenHelper.getWritableDatabase();

			final String sql = "insert into switchuser (username, password,iconimageurl) values (?,?,?)";

			database.execSQL(sql, new Object[] {String.valueOf(userModel.userName), String.valueOf(password), String.valueOf(userModel.iconimageurl)});
			database.close();
		}
	}

	
	/**
	 * 按用户名删除切换用户
	 * 
	 * @param userName
	 */
	public void deleteSwitchUserModel(String userName) {

		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();

		// The finally block always ends the transaction, which rolls it back if the delete threw;
		// the handle is then closed either way.
		try {


			final String sql = "delete from switchuser where username =?";

			// Because of String.valueOf, a null name matches rows whose username is the text
			// "null".
			database.execSQL(sql, new Object[] {String.valueOf(userName)});
			database.setTransactionSuccessful();

		} catch (Exception e) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		database.close();
	}

	
	/**
	 * 删除切换用户
	 * 
	 * @param userId
	 */
	public void deleteSwitchUserModel(int userId) {

		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();

		try {

			// Matches on the switchuserid column, with the int id bound as text; for example, 12
			// is bound as "12".
			database.delete("switchuser", "switchuserid=?",
					new String[] { userId + "" });
			database.setTransactionSuccessful();

		} catch (Exception e) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		database.close();
	}
	
	
	
	
	/**
	 * 根据用户名 查询  是否本地有记录
	 * 
	 * @param userName
	 * @return
	 */
	public UserModel getSingleMode(String userName) {

		UserModel model = null;

		database = dbOpenHelper.getReadableDatabase();

		String sql = "select * from switchuser where username=?";
		// Appending "" turns a null name into "null", so the bound argument is never null.
		Cursor cursor = database.rawQuery(sql, new String[] { userName + "" });

		if (cursor != null && cursor.getCount() > 0) {// 有数据

			// Only the first row stored under this name is read.
			cursor.moveToNext();

			model = new UserModel();
			model.userName = cursor.getString(1);
			model.passwrod =cursor.getString(2);
			model.iconimageurl = cursor.getString(3);
			
		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();
		return model;
	}
	
	
	/*** 
	 * 删除所有切换用户信息
	 * */
	public void deleteSwitchUserModel() {
		
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();

		try {

			// A null where clause deletes every row in the table.
			database.delete("switchuser", null, null);
			database.setTransactionSuccessful();

		} catch (Exception e) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
		}
		database.endTransaction();
		database.close();
		
	}

}
