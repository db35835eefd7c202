/*
 * Turns the server's JSON reply into a tag, an optional error message and a data map of plain Java
 * values. parse reads the object. toMap and toValue convert nested objects to maps, arrays to
 * lists and every scalar to its string form, with JSON null becoming null. initFromCache rebuilds
 * a response from stored text and takes the tag from the action field, since no request is at
 * hand.
 */
package pj.ahnw.gov.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务返回结果: {"action":"方法名","data":{...}} 或 {"action":"方法名","error":"错误信息"}
 */
public class ResponseOwn {

	public RequestTag requestTag;
	/** 数据:标量为字符串,列表为 List<Map<String, Object>> */
	public Map<String, Object> data;
	public String errorMessage;
	/** 服务返回的原始字符串 */
	public String responseString;

	/**
	 * 解析服务返回的字符串
	 * 
	 * @throws JSONException 不是 JSON 对象时
	 */
	static ResponseOwn parse(String json, RequestTag tag) throws JSONException {
		ResponseOwn response = new ResponseOwn();
		response.responseString = json;
		response.requestTag = tag;
		JSONObject object = new JSONObject(json);
		if (tag == null) {
			try {
				// An action name that matches no RequestTag constant leaves requestTag null
				// instead of failing.
				response.requestTag = RequestTag.valueOf(object.optString("action"));
			} catch (IllegalArgumentException e) {
			}
		}
		// The mere presence of the key marks the reply as an error.
		if (object.has("error")) {
			response.errorMessage = object.optString("error");
		}
		JSONObject data = object.optJSONObject("data");
		if (data != null) {
			response.data = toMap(data);
		} else if (response.errorMessage == null) {
			response.data = new HashMap<String, Object>();
		}
		return response;
	}

	/**
	 * 从缓存的返回字符串还原结果,requestTag 取自 "action";没有缓存时 data 为 null
	 */
	public static ResponseOwn initFromCache(String json) {
		if (json == null || json.trim().equals("")) {
			// Null or blank text gives a response whose fields are all null.
			return new ResponseOwn();
		}
		try {
			return parse(json, null);
		} catch (JSONException e) {
			// Cached text that is not JSON is kept in responseString, with data and requestTag
			// left null.
			ResponseOwn response = new ResponseOwn();
			response.responseString = json;
			return response;
		}
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(object.opt(key)));
		}
		return map;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.opt(i)));
			}
			return list;
		}
		// Scalars become strings; for example, 3 and true become "3" and "true".
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
