/*
 * Reads typed values from a map without throwing on missing or malformed entries: numbers are
 * parsed from String values and fall back to -1, and strings fall back to an empty string.
 */
package pj.ahnw.gov.util;

import java.util.Map;

public class ModelUtil {
	
	// 从map中获取数据 不出错;
	public static int getIntValue(Map<String, Object> data,String key) {
		int value = -1;
		Object objValue = data.get(key);
		if (null != objValue) {
			try {
				// The stored value must be a String, because an Integer would throw an uncaught
				// ClassCastException.
				value = Integer.parseInt((String)objValue);				
			} catch (NumberFormatException e) {				
			}
		}
		return value;
	}
	
    public static float getFloatValue(Map<String, Object> data,String key) {
		float value = -1.0f;
		Object objValue = data.get(key);
		if (null != objValue) {
			try {
				value = Float.parseFloat((String)objValue);				
			} catch (NumberFormatException e) {				
			}
		}
		return value;
	}
	
	public static String getStringValue(Map<String, Object> data,String key) {
		String value = ""; 
		Object objValue = data.get(key);
		if (null == objValue) {
		} else {
			value = (String)objValue;
			// A stored "NULL" or "null", in any letter case, is returned as an empty string.
			if ("null".equalsIgnoreCase(value))
				value = "";
		}
		return value;
	}

}
