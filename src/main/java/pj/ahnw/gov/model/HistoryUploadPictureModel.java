/*
 * Describes one uploaded picture in the user's history, with its id, time, location and two
 * thumbnail URLs. It can be built through the four-argument constructor or through initWithMap
 * from a map. Neither path sets userId or type, so those stay null and 0 unless assigned later.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class HistoryUploadPictureModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String time;
	public String location;
	public String iconImageUrl;
	public String squareIconUrl;
	
	public String userId;
	public int type;
	
	public HistoryUploadPictureModel() {
	}
	
	
	
	/**
	 * This constructor leaves squareIconUrl unset, while initWithMap fills it.
	 */
	public HistoryUploadPictureModel(String time, String location,
			String iconImageUrl, String id) {
		this.time = time;
		this.location = location;
		this.iconImageUrl = iconImageUrl;
		this.id = id;
	}



	public static HistoryUploadPictureModel initWithMap(Map<String, Object> data){
		HistoryUploadPictureModel model = new HistoryUploadPictureModel();
		model.time = ModelUtil.getStringValue(data, "time");
		model.location = ModelUtil.getStringValue(data, "location");
		model.id = ModelUtil.getStringValue(data, "id");
		model.iconImageUrl = ModelUtil.getStringValue(data, "iconimageurl");
		// The square thumbnail comes from its own key, squareiconurl, separate from iconimageurl.
		model.squareIconUrl = ModelUtil.getStringValue(data, "squareiconurl");
		return model;
	}
}
