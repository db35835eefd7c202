/*
 * Holds one reply to a question and fills it from a response map through initWithMap, reading the
 * ids, content, time, name and image link as strings and type as an int.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class ReplyModel implements Serializable {
	public String id;

	public String tagetId;

	public String uesrId;

	public String content;

	public String time;

	public int type;

	public String name;

	public String replysimageurl;

	/*
	 * "id":"", "tagetid":"", "uesrid":"", "content":"回复的内容",
	 * "time":"", "type":""
	 */
	public static ReplyModel initWithMap(Map<String, Object> data) {
		ReplyModel model = new ReplyModel();
		model.id = ModelUtil.getStringValue(data, "id");
		// Keys are matched exactly as spelled, including tagetid and uesrid, and the field names
		// keep that same spelling.
		model.tagetId = ModelUtil.getStringValue(data, "tagetid");
		model.uesrId = ModelUtil.getStringValue(data, "uesrid");
		model.content = ModelUtil.getStringValue(data, "content");
		model.time = ModelUtil.getStringValue(data, "time");
		model.type = ModelUtil.getIntValue(data, "type");
		model.name = ModelUtil.getStringValue(data, "name");
		model.replysimageurl = ModelUtil.getStringValue(data, "replysimageurl");
		return model;
	}
}
