/*
 * Carries one question put to an expert, with its media links, user and expert names, and reply
 * and evaluation flags, and builds it from a response map through initWithMap. Each field is read
 * by ModelUtil under a lowercase key, with the flags and counts read as ints and everything else
 * as strings.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class QuestionModel implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, like the id in ReplyModel, whereas PriceModel and VideoModel read their id
	 * as an int.
	 */
	public String id;

	public int type;

	public String userId;

	public String expertId;

	public String content;

	public String iconimageUrl;

	public String replyTime;

	public String time;

	public int isReply;

	public String videoimgUrl;

	public String videoStreamUrl;

	public String icon1Url;

	public String icon2Url;

	public String icon3Url;

	public String img1Url;

	public String img2Url;

	public String img3Url;

	public String userName;

	public String expertName;

	public String title;

	/**
	 * Read directly from replynum, so it is not derived from the size of replys.
	 */
	public int replyNum;

	public String voiceStreamUrl;

	public int isEvaluation;

	public int evaluate;

	public String questionimageurl;
	
	
	/**
	 * initWithMap does not read the replys array, so this list stays null until a caller fills it;
	 * ReplyModel.initWithMap builds one entry from such a map.
	 */
	public List<ReplyModel> replys;
  /*
 "id": "",
 "type": "",
 "userid": "",
 "expertid" : "",
 "content" : "",
 "iconimageurl":"",
 "replytime":"",
 "time":"",
 "isreply":"",
 "videoimgurl":"",
 "videostreamurl":"",
 "icon1url":"",
 "icon2url":"",
 "icon3url":"",
 "img1url":"",
 "img2url":"",
 "img3url":"",
 "username":"",
 "expertname":"",
 "title":"",
 "replynum":"",
 "voicestreamurl":"",
 "isEvaluation":"",
 "evaluate":"",
"questionimageurl":"",
replys:[{
	"id":"",
	"tagetid":"",
	"uesrid":"",
	"content":"回复的内容",
	"time":"",
	"type":""
}]
  */
public static QuestionModel initWithMap(Map<String, Object> data) {
	QuestionModel model = new QuestionModel();
	model.id = ModelUtil.getStringValue(data, "id");
	model.type = ModelUtil.getIntValue(data, "type");
	model.userId = ModelUtil.getStringValue(data, "userid");
	model.expertId = ModelUtil.getStringValue(data, "expertid");
	model.content = ModelUtil.getStringValue(data, "content");
	model.iconimageUrl = ModelUtil.getStringValue(data, "iconimageurl");
	model.replyTime = ModelUtil.getStringValue(data, "replytime");
	model.time = ModelUtil.getStringValue(data, "time");
	model.isReply = ModelUtil.getIntValue(data, "isreply");
	model.videoimgUrl = ModelUtil.getStringValue(data, "videoimgurl");
	model.videoStreamUrl = ModelUtil.getStringValue(data, "videostreamurl");
	model.icon1Url = ModelUtil.getStringValue(data, "icon1url");
	model.icon2Url = ModelUtil.getStringValue(data, "icon2url");
	model.icon3Url = ModelUtil.getStringValue(data, "icon3url");
	model.img1Url = ModelUtil.getStringValue(data, "img1url");
	model.img2Url = ModelUtil.getStringValue(data, "img2url");
	model.img3Url = ModelUtil.getStringValue(data, "img3url");
	model.userName = ModelUtil.getStringValue(data, "username");
	model.expertName = ModelUtil.getStringValue(data, "expertname");
	model.title = ModelUtil.getStringValue(data, "title");
	model.replyNum = ModelUtil.getIntValue(data, "replynum");
	model.voiceStreamUrl = ModelUtil.getStringValue(data, "voicestreamurl");
	// Keys are matched exactly, so this one keeps its mixed-case spelling while every other key
	// here is lowercase; renaming either the key or the server field alone breaks the match.
	model.isEvaluation = ModelUtil.getIntValue(data, "isEvaluation");
	model.evaluate = ModelUtil.getIntValue(data, "evaluate");
	model.questionimageurl = ModelUtil
			.getStringValue(data, "questionimageurl");
	return model;
}
}
