/*
 * Builds a message from a map with its id, numeric type, title, time, content and URL. The replys
 * list and replyName are part of the model but initWithMap does not fill them, so they stay null
 * until set elsewhere.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class MessageModel implements Serializable {

	public String id;
	public int type;
	public String title;
	public List<ReplyModel> replys;
	public String time;
	public String content;
	public String replyName;
	public String url;
	
	public static MessageModel initWithMap(Map<String, Object> data){
		MessageModel model = new MessageModel();
		model.id = ModelUtil.getStringValue(data, "id");
		model.type = ModelUtil.getIntValue(data, "type");
		// Title and Content are read with capitalised keys, unlike the lowercase keys used for the
		// other fields.
		model.title = ModelUtil.getStringValue(data, "Title");
		model.time = ModelUtil.getStringValue(data, "time");
		model.content = ModelUtil.getStringValue(data, "Content");
		model.url = ModelUtil.getStringValue(data, "url");
		return model;
	}
}
