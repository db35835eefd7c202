/*
 * Builds an advertisement record from a decoded key-value map, copying its id, image URL and time
 * as strings into a Serializable object with a fixed serialVersionUID.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class AdvertisementModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String imageURl;
	public String time;
	
	
	public static AdvertisementModel initWithMap(Map<String, Object> map){
		AdvertisementModel model = new AdvertisementModel();
		model.id = ModelUtil.getStringValue(map, "id");
		// The field is spelled imageURl but its value comes from the lowercase key imageurl.
		model.imageURl = ModelUtil.getStringValue(map, "imageurl");
		model.time = ModelUtil.getStringValue(map, "time");
		
		return model;
	}
	

}
