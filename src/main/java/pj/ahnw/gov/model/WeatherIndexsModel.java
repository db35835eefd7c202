/*
 * Holds one weather index entry read from a map: a text description, a level string and an integer
 * type. initWithMap reads the two strings with ModelUtil.getStringValue and the type with
 * getIntValue.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class WeatherIndexsModel implements Serializable {
	public String description;
	public int type;
	public String level;

	public WeatherIndexsModel() {
	}

	public static WeatherIndexsModel initWithMap(Map<String, Object> map) {
		WeatherIndexsModel newItem = new WeatherIndexsModel();
		newItem.description = ModelUtil.getStringValue(map, "description");
		newItem.level = ModelUtil.getStringValue(map, "level");
		// Only the type is read as an int; description and level stay strings.
		newItem.type = ModelUtil.getIntValue(map, "type");
		return newItem;
	}
}
