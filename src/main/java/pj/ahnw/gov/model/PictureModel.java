/*
 * Builds a picture record from a map with its id, time, location, thumbnail URL and size, full
 * image URL and description. When the time key is missing or empty, the date key is used instead,
 * so records from both kinds of source end up with a time.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class PictureModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String time;
	public String location;
	public String iconImageUrl;
	public String description;
	public int iconWidth;
	public int iconHeight;
	public String imgUrl;
	public String userId;
	public int type;
	
	public PictureModel() {
	}
	
	/**
	 * This constructor sets only the thumbnail URL and leaves every other field at its default.
	 */
	public PictureModel(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	/**
	 * userId and type are not filled here and stay null and 0.
	 */
	public static PictureModel initWithMap(Map<String, Object> data) {
		PictureModel model = new PictureModel();
		model.id = ModelUtil.getStringValue(data, "id");
		model.time = ModelUtil.getStringValue(data, "time");
		// 没有 time 时改用 date
		if (model.time==null||"".equals(model.time)) {
			model.time = ModelUtil.getStringValue(data, "date");
		}
		model.location = ModelUtil.getStringValue(data, "location");
		model.iconImageUrl = ModelUtil.getStringValue(data, "iconimageurl");
		model.imgUrl = ModelUtil.getStringValue(data, "imgurl");
		model.description = ModelUtil.getStringValue(data, "description");
		// The thumbnail width and height are read as ints, for example 320 and 240, and stay 0 if
		// the map has no usable value.
		model.iconWidth = ModelUtil.getIntValue(data, "iconwidth");
		model.iconHeight = ModelUtil.getIntValue(data, "iconheight");
		return model;
	}
}
