/*
 * Turns a map describing an app into a Serializable record with a numeric id plus a name,
 * introduction, download URL and icon URL. The static initWithMap is the only place these fields
 * are filled from data.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class AppInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;
	public String introduction;
	public String downloadUrl;
	public String iconUrl;
	
	
	public static AppInfoModel initWithMap(Map<String, Object> data){
		AppInfoModel model = new AppInfoModel();
		// Only the id is read with getIntValue, so it lands in an int; every other field is read
		// as a string.
		model.id = ModelUtil.getIntValue(data, "id");
		model.name = ModelUtil.getStringValue(data, "name");
		model.introduction = ModelUtil.getStringValue(data, "introduction");
		// The map keys are all lowercase, so downloadUrl and iconUrl come from downloadurl and
		// iconurl.
		model.downloadUrl = ModelUtil.getStringValue(data, "downloadurl");
		model.iconUrl = ModelUtil.getStringValue(data, "iconurl");
		return model;
	}
}
