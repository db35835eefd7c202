/*
 * Builds an expert profile from a map: id, name, introduction, two image URLs, type id, area,
 * content and time. Every value, including the ids, is kept as a string.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class ExpertModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String introduction;
	public String imageUrl;
	public String iconimageurl;
	public String typeId;
	public String area;
	public String content;
	public String time;
	
		public static ExpertModel initWithMap(Map<String, Object> data){
			ExpertModel model = new ExpertModel();
			model.id = ModelUtil.getStringValue(data, "id");
			model.name = ModelUtil.getStringValue(data, "name");
			model.introduction = ModelUtil.getStringValue(data, "introduction");
			// imageUrl and iconimageurl come from two separate keys, imageurl and iconimageurl, so
			// one can be set without the other.
			model.imageUrl = ModelUtil.getStringValue(data, "imageurl");
			model.iconimageurl = ModelUtil.getStringValue(data, "iconimageurl");
			// typeId is read from the key typeid and stays a string rather than a number.
			model.typeId = ModelUtil.getStringValue(data, "typeid");
			model.area = ModelUtil.getStringValue(data, "area");
			model.content = ModelUtil.getStringValue(data, "content");
			model.time = ModelUtil.getStringValue(data, "time");
			return model;
		}
}
