/*
 * Builds the single form field the server expects and sends it synchronously. combParams and
 * combParamsForArray both go through comb. comb wraps the data map together with the device name,
 * the logged-in user's id and the action into one JSON object, and puts its text under inputStr.
 * postParams URL-encodes such a map as a form body and posts it to the host-qualified URL. It
 * blocks until the reply has been read, so it has to run off the main thread. isTimeToRequest
 * throttles requests using a time stored in preferences.
 */
package pj.ahnw.gov.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.util.FileUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.UrlConfig;

/**
 * 请求参数与同步请求
 */
public class HttpUtil {

	/** 表单字段名,值为请求的 JSON */
	private static final String INPUT_STR = "inputStr";

	/**
	 * 组合请求参数: {"data":{...},"device":"android","userid":"登录用户id或空","action":方法名}
	 */
	public static Map<String, String> combParams(String action, Map<String, String> dataParams) {
		return comb(action, dataParams);
	}

	/**
	 * 同 combParams,data 中的值可为 JSONArray
	 */
	public static Map<String, String> combParamsForArray(String action, Map<String, Object> dataParams) {
		return comb(action, dataParams);
	}

	private static Map<String, String> comb(String action, Map<String, ?> dataParams) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject dataObject = new JSONObject();
			if (dataParams != null) {
				for (Map.Entry<String, ?> entry : dataParams.entrySet()) {
					// Values are put as given, so a JSONArray becomes a nested array inside data
					// rather than its string form.
					dataObject.put(entry.getKey(), entry.getValue());
				}
			}
			jsonObject.put("data", dataObject);
			jsonObject.put("device", "android");
			// When nobody is logged in, the userid field is still sent rather than left out.
			jsonObject.put("userid", AhnwApplication.loginUser != null ? AhnwApplication.loginUser.id : "");
			jsonObject.put("action", action);
		} catch (JSONException e) {
			// On a JSON error the object keeps whatever was put before the failure and is still
			// sent.
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(INPUT_STR, jsonObject.toString());
		return params;
	}

	/**
	 * 距 key 下保存的上次请求时间(毫秒)是否已达到 time 毫秒;没有记录时为 true
	 */
	public static boolean isTimeToRequest(Context context, String key, long time) {
		String last = PreferencesUtil.getStringByKey(context, key);
		try {
			// Example: with a stored "1000", a current time of 5000 and a time of 3000, 5000 -
			// 1000 = 4000 >= 3000, so the result is true. A stored value that cannot be parsed
			// also counts as due.
			return last == null || System.currentTimeMillis() - Long.parseLong(last) >= time;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * 同步 POST 表单,返回服务返回的字符串
	 */
	public static String postParams(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The & is added only between pairs, giving for example a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.withHost(url)).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(RequestHandler.TIMEOUT_MS);
			conn.setReadTimeout(RequestHandler.TIMEOUT_MS);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw an IOException, which reaches the
			// caller.
			return new String(FileUtil.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			// disconnect runs on success and on exception alike, releasing the connection.
			conn.disconnect();
		}
	}
}
