/*
 * Converts a map into a banner entry holding its id, type, title, image URL, stream URL and link.
 * All six values are read as strings through ModelUtil.getStringValue.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class BannerModel implements Serializable {
	
	public String id;
	public String type;
	public String title;
	public String imageUrl;
	public String streamUrl;
	public String link;
	
	public static BannerModel initWithMap(Map<String, Object> data){
		BannerModel model = new BannerModel();
		model.id = ModelUtil.getStringValue(data, "id");
		// The type field is filled from the key typeid, not from a key named type.
		model.type = ModelUtil.getStringValue(data, "typeid");
		model.title = ModelUtil.getStringValue(data, "title");
		model.imageUrl = ModelUtil.getStringValue(data, "imageurl");
		model.streamUrl = ModelUtil.getStringValue(data, "streamurl");
		model.link = ModelUtil.getStringValue(data, "link");
		return model;
	}
  
}
