/*
 * Carries a version-check response, with new version number, upgrade notes, download link and
 * imei, all read as strings from a map by initWithMap through ModelUtil.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class UpdateModel implements Serializable{
	/*返回里面有
		newnumber 版本号
		introduce 升级介绍
		editionurl 更新地址*/

	public String newnumber;
	
	public String introduce;
	
	public String editionurl;
	
	/**
	 * Filled from the imei key of the same map, although the note above does not list it.
	 */
	public String imei;

	public static UpdateModel initWithMap(Map<String, Object> map) {
		UpdateModel model = new UpdateModel();
		model.newnumber = ModelUtil.getStringValue(map, "newnumber");
		model.introduce = ModelUtil.getStringValue(map, "introduce");
		model.editionurl = ModelUtil.getStringValue(map, "editionurl");
		model.imei = ModelUtil.getStringValue(map, "imei");
		return model;
	}
	
}
