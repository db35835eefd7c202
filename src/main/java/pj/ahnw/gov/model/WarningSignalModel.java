/*
 * Holds one weather warning signal and builds it from a key-value map, such as one parsed from a
 * server reply, or from a fixed test list. initWithMap copies the text fields out of the map
 * through ModelUtil, then calls getWaringImgResourceId with the species and level it just read.
 * That method turns the pair into a drawable resource id, which is stored in warningImg. The
 * constructor that takes arguments sets only id, species, level, title and warningImg; the other
 * fields stay null.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.util.ModelUtil;

/**
 * 预警信号模型
 */
public class WarningSignalModel implements Serializable {

	/** 预警信号id 预警信号的id **/
	public String id;
	/** 预警信号类型 暴雪,暴雨 **/
	public String species;
	/** 预警信号级别 级别,颜色 **/
	public String level;
	/** 发布时间 **/
	public String startTime;
	/**
	 * End time of the signal, read from the "endtime" key; it pairs with startTime.
	 */
	public String endTime;

	/** 发布单位 **/
	public String releaseUnit;
	/** 信号定义 预警信号的定义 **/
	public String meaning;
	/** 防御指南 预警信号的防御指南 **/
	public String defenseGuide;
	/** 预警信息 **/
	public String explain;
	/**
	 * Title text, read from the "title" key; test items set it directly, for example "暴雨蓝色预警".
	 */
	public String title;
	/**
	 * Drawable resource id of the signal icon. initWithMap derives it from species and level; the
	 * test constructor takes it as given.
	 */
	public int warningImg;

	/**
	 * Empty constructor used by initWithMap, which then fills every field itself.
	 */
	public WarningSignalModel() {
	}

	/**
	 * Keys are lowercase forms of the field names, for example "starttime" for startTime and
	 * "defenseguide" for defenseGuide. Each value is read through ModelUtil.getStringValue.
	 */
	public static WarningSignalModel initWithMap(Map<String, Object> map) {
		WarningSignalModel newItem = new WarningSignalModel();
		newItem.id = ModelUtil.getStringValue(map, "id");
		newItem.species = ModelUtil.getStringValue(map, "species");
		newItem.level = ModelUtil.getStringValue(map, "level");
		newItem.title = ModelUtil.getStringValue(map, "title");
		newItem.startTime = ModelUtil.getStringValue(map, "starttime");
		newItem.endTime = ModelUtil.getStringValue(map, "endtime");
		newItem.releaseUnit = ModelUtil.getStringValue(map, "releaseunit");
		newItem.meaning = ModelUtil.getStringValue(map, "meaning");
		newItem.defenseGuide = ModelUtil.getStringValue(map, "defenseguide");
		newItem.explain = ModelUtil.getStringValue(map, "explain");

		// Runs after species and level are read, because the icon depends on both. They must not
		// be null, since getWaringImgResourceId calls equals on them.
		newItem.warningImg = newItem.getWaringImgResourceId(newItem.species,
				newItem.level);
		return newItem;
	}

	/**
	 * Sets only the five fields shown; startTime, endTime, releaseUnit, meaning, defenseGuide and
	 * explain stay null.
	 */
	public WarningSignalModel(String id, String species, String level,
			String title, int warningImg) {
		this.id = id;
		this.species = species;
		this.level = level;
		this.title = title;
		this.warningImg = warningImg;
	}

	/** 构建测试数据 **/
	public static List<WarningSignalModel> testWarningSignalModels() {
		// Builds three fixed items that all have id "1", so id cannot tell them apart. Each icon
		// is passed in directly rather than looked up with getWaringImgResourceId.
		List<WarningSignalModel> list = new ArrayList<WarningSignalModel>();
		WarningSignalModel wsm = new WarningSignalModel("1", "暴雨", "蓝色",
				"暴雨蓝色预警", R.drawable.warningsignal_baoyu_lanse);
		list.add(wsm);
		WarningSignalModel wsd = new WarningSignalModel("1", "大风", "蓝色",
				"大风蓝色预警", R.drawable.warningsignal_dafeng_lanse);
		list.add(wsd);
		WarningSignalModel wswy = new WarningSignalModel("1", "雷雨大风", "黄色",
				"雷雨大风黄色预警", R.drawable.warningsignal_leiyudafeng_huangse);
		list.add(wswy);
		return list;
	}

	// 返回预警信号图片
	public int getWaringImgResourceId(String species, String level) {
		// Matches species first, then level within it, using exact string equality, so text with
		// spaces or other wording falls through. Not every species has all four levels: "冰雹" and
		// "干旱" only have 橙色 and 红色. For example, species "冰雹" with level "黄色" matches no inner
		// branch and reaches the fallback at the end. A null species or level throws
		// NullPointerException.
		if (species.equals("暴雪")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_baoxue_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_baoxue_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_baoxue_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_baoxue_langse;
			}
		} else if (species.equals("暴雨")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_baoyu_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_baoyu_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_baoyu_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_baoyu_lanse;
			}
		} else if (species.equals("冰雹")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_bingbao_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_bingbao_hongse;
			}
		} else if (species.equals("大风")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_dafeng_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_dafeng_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_dafeng_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_dafeng_lanse;
			}
		} else if (species.equals("大雾")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_dawu_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_dawu_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_dawu_huangse;
			}
		} else if (species.equals("道路结冰")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_daolujiebing_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_daolujiebing_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_daolujiebing_huangse;
			}
		} else if (species.equals("干旱")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_ganhan_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_ganhan_hongse;
			}
		} else if (species.equals("高温")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_gaowen_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_gaowen_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_gaowen_huangse;
			}
		} else if (species.equals("寒潮")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_hancao_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_hancao_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_hancao_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_hancao_lanse;
			}
		} else if (species.equals("雷电")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_leidian_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_leidian_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_leidian_huangse;
			}
		} else if (species.equals("雷雨大风")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_leiyudafeng_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_leiyudafeng_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_leiyudafeng_huangse;
			}
		} else if (species.equals("霾")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_mai_chengse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_mai_huangse;
			}
		} else if (species.equals("沙尘暴")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_shachenbao_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_shachenbao_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_shachenbao_huangse;
			}
		} else if (species.equals("霜冻")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_shuangdong_chengse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_shuangdong_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_shuangdong_lanse;
			}
		} else if (species.equals("台风")) {
			if (level.equals("橙色")) {
				return R.drawable.warningsignal_taifeng_chengse;
			} else if (level.equals("红色")) {
				return R.drawable.warningsignal_taifeng_hongse;
			} else if (level.equals("黄色")) {
				return R.drawable.warningsignal_taifeng_huangse;
			} else if (level.equals("蓝色")) {
				return R.drawable.warningsignal_taifeng_lanse;
			}
		}

		// Returned for any species or level pair not listed above, including an unknown species.
		return R.drawable.point_white;
	}
}
