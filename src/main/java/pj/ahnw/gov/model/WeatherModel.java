/*
 * Holds one weather forecast entry and the display values derived from it. initWithMap copies the
 * server fields out of a map through ModelUtil. It then derives typeStr from the codes type1 and
 * type2, and two drawable ids from type1 alone. The three lookups, getTypeStr, getTypeResourceId
 * and getTypeMinResourceId, each map the codes 0 to 31 through a switch, so their cases must be
 * kept in step. A second constructor and getModels build fixed sample entries that skip all
 * derivation.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.util.ModelUtil;

public class WeatherModel implements Serializable {

	/**
	 * Current temperature, kept as a string, unlike the integer minimum and maximum.
	 */
	public String currentTemperature;
	/** 最低温度 **/
	public int minTemperature;
	/** 最高温度 **/
	public int maxTemperature;
	/** 天气状况 **/
	public String Status;
	/** 天气类型1 （0-31依次为：晴、多云、阴、阵雨、雷阵雨、雷阵雨并伴有冰雹、雨夹雪、小雨、中雨、大雨、暴雨、大暴雨、特大暴雨、阵雪、小雪、中雪、大雪、暴雪、雾、冻雨、沙尘暴、小雨-中雨、中雨-大雨、大雨-暴雨、暴雨-大暴雨、大暴雨-特大暴雨、小雪-中雪、中雪-大雪、大雪-暴雪、浮沉、扬沙、强沙尘暴） **/
	public int type1;
	/**
	 * Second weather code, in the same 0 to 31 range as type1. It is only used to build typeStr.
	 */
	public int type2;
	/**
	 * Display name derived in initWithMap, for example "晴" or "晴转多云".
	 */
	public String typeStr;

	// #########非服务器提供########
	public int typeResourceId;
	/**
	 * Smaller icon for type1, chosen by getTypeMinResourceId; typeResourceId is set the same way
	 * by getTypeResourceId.
	 */
	public int typeMinResourceId;

	/**
	 * Time label of the entry; the sample data uses weekday text such as "周三".
	 */
	public String time;
	public String lunar;
	/**
	 * Humidity, kept as the string read from the map.
	 */
	public String humidity;
	public String description;
	public String level;
	/**
	 * Picture value read from the "pic" key and stored as given.
	 */
	public String pic;

	public WeatherModel() {

	}

	/**
	 * Copies the fields first, because the derived fields below read type1 and type2 from newItem.
	 */
	public static WeatherModel initWithMap(Map<String, Object> map) {
		WeatherModel newItem = new WeatherModel();
		newItem.currentTemperature = ModelUtil.getStringValue(map,
				"currenttemperature");
		newItem.minTemperature = ModelUtil.getIntValue(map, "mintemperature");
		newItem.maxTemperature = ModelUtil.getIntValue(map, "maxtemperature");
		newItem.type1 = ModelUtil.getIntValue(map, "type1");
		newItem.type2 = ModelUtil.getIntValue(map, "type2");
		newItem.Status = ModelUtil.getStringValue(map, "status");
		newItem.time = ModelUtil.getStringValue(map, "time");
		newItem.lunar = ModelUtil.getStringValue(map, "lunar");
		newItem.humidity = ModelUtil.getStringValue(map, "humidity");
		newItem.description = ModelUtil.getStringValue(map, "description");
		newItem.level = ModelUtil.getStringValue(map, "level");
		// When the codes differ, both names are joined with "转". For example, type1 0 and type2 1
		// give "晴转多云", while type1 2 and type2 2 give just "阴". A code outside 0 to 31 gives an
		// empty name for that half.
		if (newItem.type1 != newItem.type2) {
			newItem.typeStr = newItem.getTypeStr(newItem.type1) + "转"
					+ newItem.getTypeStr(newItem.type2);
		} else {
			newItem.typeStr = newItem.getTypeStr(newItem.type1);
		}

		// Both icons use only type1, so "晴转多云" shows the icon for code 0.
		newItem.typeResourceId =newItem.getTypeResourceId(newItem.type1);
		newItem.typeMinResourceId = newItem.getTypeMinResourceId(newItem.type1);
		newItem.pic = ModelUtil.getStringValue(map, "pic");

		return newItem;
	}

	/** 测试数据 **/
	public WeatherModel(int minTemperature, int maxTemperature, String status, int type, String time) {
		// Used for sample data only: typeStr stays null and both resource ids stay 0 because no
		// lookup runs here.
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
		Status = status;
		type1 = type;
		this.time = time;
	}

	/**
	 * Returns seven sample entries, all with type 0, status "阴天" and time "周三", and only the
	 * temperatures differ.
	 */
	public static List<WeatherModel> getModels() {
		List<WeatherModel> list = new ArrayList<WeatherModel>();

		WeatherModel item = new WeatherModel(15, 20, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(13, 24, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(12, 21, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(11, 20, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(15, 21, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(11, 20, "阴天", 0, "周三");
		list.add(item);

		item = new WeatherModel(15, 21, "阴天", 0, "周三");
		list.add(item);

		return list;
	}

	/** 介绍:根据类型返回类型名称 **/
	public String getTypeStr(int type) {
		// An empty string is returned for any code outside 0 to 31, since the switch has no
		// default.
		String str = "";
		switch (type) {
		case 0:
			str = "晴";
			break;
		case 1:
			str = "多云";
			break;
		case 2:
			str = "阴";
			break;
		case 3:
			str = "阵雨";
			break;
		case 4:
			str = "雷阵雨";
			break;
		case 5:
			str = "雷阵雨并伴有冰雹";
			break;
		case 6:
			str = "雨夹雪";
			break;
		case 7:
			str = "小雨";
			break;
		case 8:
			str = "中雨";
			break;
		case 9:
			str = "大雨";
			break;
		case 10:
			str = "暴雨";
			break;
		case 11:
			str = "大暴雨";
			break;
		case 12:
			str = "特大暴雨";
			break;
		case 13:
			str = "阵雪";
			break;
		case 14:
			str = "小雪";
			break;
		case 15:
			str = "中雪";
			break;
		case 16:
			str = "大雪";
			break;
		case 17:
			str = "暴雪";
			break;
		case 18:
			str = "雾";
			break;
		case 19:
			str = "冻雨";
			break;
		case 20:
			str = "沙尘暴";
			break;
		case 21:
			str = "小雨到中雨";
			break;
		case 22:
			str = "中雨到大雨";
			break;
		
		case 23:
			str = "大雨到暴雨";
			break;
		case 24:
			str = "暴雨到大暴雨";
			break;
		case 25:
			str = "大暴雨到特大暴雨";
			break;
		case 26:
			str = "小雪到中雪";
			break;
		case 27:
			str = "中雪到大雪";
			break;
		case 28:
			str = "大雪到暴雪";
			break;
		case 29:
			str = "浮沉";
			break;
		case 30:
			str = "扬沙";
			break;
		case 31:
			str = "强沙尘暴";
			break;
		}
		return str;
	}

	/** 返回类型资源文件 **/
	public int getTypeResourceId(int type) {
		// Starts at the code 0 icon, so an out-of-range code such as 32 or -1 falls back to
		// weather_type0.
		int resid = R.drawable.weather_type0;
		switch (type) {
		case 0:
			resid = R.drawable.weather_type0;
			break;
		case 1:
			resid = R.drawable.weather_type1;
			break;
		case 2:
			resid = R.drawable.weather_type2;
			break;
		case 3:
			resid = R.drawable.weather_type3;
			break;
		case 4:
			resid = R.drawable.weather_type4;
			break;
		case 5:
			resid = R.drawable.weather_type5;
			break;
		case 6:
			resid = R.drawable.weather_type6;
			break;
		case 7:
			resid =  R.drawable.weather_type7;
			break;
		case 8:
			resid =  R.drawable.weather_type8;
			break;
		case 9:
			resid =  R.drawable.weather_type9;
			break;
		case 10:
			resid =  R.drawable.weather_type10;
			break;
		case 11:
			resid =  R.drawable.weather_type11;
			break;
		case 12:
			resid =  R.drawable.weather_type12;
			break;
		case 13:
			resid =  R.drawable.weather_type13;
			break;
		case 14:
			resid =  R.drawable.weather_type14;
			break;
		case 15:
			resid =  R.drawable.weather_type15;
			break;
		case 16:
			resid =  R.drawable.weather_type16;
			break;
		case 17:
			resid =  R.drawable.weather_type17;
			break;
		case 18:
			resid =  R.drawable.weather_type18;
			break;
		case 19:
			resid =  R.drawable.weather_type19;
			break;
		case 20:
			resid =  R.drawable.weather_type20;
			break;
		case 21:
			resid =  R.drawable.weather_type21;
			break;
		case 22:
			resid =  R.drawable.weather_type22;
			break;
		case 23:
			resid =  R.drawable.weather_type23;
			break;
		case 24:
			resid =  R.drawable.weather_type24;
			break;
		case 25:
			resid =  R.drawable.weather_type25;
			break;
		case 26:
			resid =  R.drawable.weather_type26;
			break;
		case 27:
			resid =  R.drawable.weather_type27;
			break;
		case 28:
			resid =  R.drawable.weather_type28;
			break;
		case 29:
			resid =  R.drawable.weather_type29;
			break;
		case 30:
			resid =  R.drawable.weather_type30;
			break;
		case 31:
			resid =  R.drawable.weather_type31;
			break;
		}

		return resid;
	}

	/** 返回小类型资源文件 **/
	public int getTypeMinResourceId(int type) {
		// As in getTypeResourceId, an unmatched code keeps this default, weather_type_min0.
		int resid =  R.drawable.weather_type_min0;
		switch (type) {
		case 0:
			resid =  R.drawable.weather_type_min0;
			break;
		case 1:
			resid =  R.drawable.weather_type_min1;
			break;
		case 2:
			resid =  R.drawable.weather_type_min2;
			break;
		case 3:
			resid =  R.drawable.weather_type_min3;
			break;
		case 4:
			resid =  R.drawable.weather_type_min4;
			break;
		case 5:
			resid =  R.drawable.weather_type_min5;
			break;
		case 6:
			resid =  R.drawable.weather_type_min6;
			break;
		case 7:
			resid =  R.drawable.weather_type_min7;
			break;
		case 8:
			resid =  R.drawable.weather_type_min8;
			break;
		case 9:
			resid =  R.drawable.weather_type_min9;
			break;
		case 10:
			resid =  R.drawable.weather_type_min10;
			break;
		case 11:
			resid =  R.drawable.weather_type_min11;
			break;
		case 12:
			resid =  R.drawable.weather_type_min12;
			break;
		case 13:
			resid =  R.drawable.weather_type_min13;
			break;
		case 14:
			resid =  R.drawable.weather_type_min14;
			break;
		case 15:
			resid =  R.drawable.weather_type_min15;
			break;
		case 16:
			resid =  R.drawable.weather_type_min16;
			break;
		case 17:
			resid =  R.drawable.weather_type_min17;
			break;
		case 18:
			resid =  R.drawable.weather_type_min18;
			break;
		case 19:
			resid =  R.drawable.weather_type_min19;
			break;
		case 20:
			resid =  R.drawable.weather_type_min20;
			break;
		case 21:
			resid =  R.drawable.weather_type_min21;
			break;
		case 22:
			resid =  R.drawable.weather_type_min22;
			break;
		case 23:
			resid =  R.drawable.weather_type_min23;
			break;
		case 24:
			resid =  R.drawable.weather_type_min24;
			break;
		case 25:
			resid =  R.drawable.weather_type_min25;
			break;
		case 26:
			resid =  R.drawable.weather_type_min26;
			break;
		case 27:
			resid =  R.drawable.weather_type_min27;
			break;
		case 28:
			resid =  R.drawable.weather_type_min28;
			break;
		case 29:
			resid =  R.drawable.weather_type_min29;
			break;
		case 30:
			resid =  R.drawable.weather_type_min30;
			break;
		case 31:
			resid =  R.drawable.weather_type_min31;
			break;
		}
		return resid;
	}
}
