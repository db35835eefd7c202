/*
 * Describes one video item with title, times, thumbnail, stream link and introduction, parsed from
 * a response map by initWithMap or built directly with the six-argument constructor.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class VideoModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String title ;
	
	public String releaseTime;
	
	public String iconImageUrl;
	
	public String time;
	
	public String streamUrl;
	/**
	 * 专题介绍
	 */
	public String introduction;
		
	/*"releasetime":"",
	"title":"",
	"iconimageurl":"",
	"time":"",
	"streamurl":"",
	"introduction":""*/
	public static VideoModel initWithMap(Map<String, Object> data) {
		VideoModel model = new VideoModel();
		// id is read as an int even though the sample above lists no id key.
		model.id = ModelUtil.getIntValue(data, "id");
		model.title = ModelUtil.getStringValue(data, "title");
		model.releaseTime = ModelUtil.getStringValue(data, "releasetime");
		model.iconImageUrl = ModelUtil.getStringValue(data, "iconimageurl");
		model.time = ModelUtil.getStringValue(data, "time");
		model.streamUrl = ModelUtil.getStringValue(data, "streamurl");
		model.introduction = ModelUtil.getStringValue(data, "introduction");
		return model;
	}
	/**
	 * Sets every field except introduction, which stays null.
	 */
	public VideoModel(int id, String title, String releaseTime,
			String iconImageUrl, String time, String streamUrl) {
		this.id = id;
		this.title = title;
		this.releaseTime = releaseTime;
		this.iconImageUrl = iconImageUrl;
		this.time = time;
		this.streamUrl = streamUrl;
	}
	/**
	 * initWithMap calls this no-argument constructor, so removing it while the other constructor
	 * exists breaks that call.
	 */
	public VideoModel() {
		super();
	}
}
