/*
 * Reads and writes string values in the app's private "ahnw" preference file.
 */
package pj.ahnw.gov.util;

import android.content.Context;
import android.content.SharedPreferences;

import pj.ahnw.gov.activity.AhnwApplication;

/**
 * shared preferences
 */
public class PreferencesUtil {

	public static String VERSION_CODE_NEW_WELCOME = "0";
	public static String ADS_URL = "ads_url";

	public static final String IS_SECOND_START = "isSecondStart";
	public static final String VERSION_CODE = "version_code";
	public static final String VERSION_CODE_DEFAULT = "0";

	/**
	 * Uses the application context, so no caller context is needed. Both methods name the same
	 * file, so getStringByKey reads back what this writes.
	 */
	public static void putStringContent(String key, String content) {
		SharedPreferences sharedPreferences = AhnwApplication.getContext()
				.getSharedPreferences("ahnw", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, content);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static String getStringByKey(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ahnw", Context.MODE_PRIVATE);
		// Returns null for a key that was never written.
		return sharedPreferences.getString(key, null);
	}

}
