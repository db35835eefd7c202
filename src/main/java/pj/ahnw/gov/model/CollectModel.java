/*
 * Holds one favourited entry: the record id, the id and title of the saved content, when it was
 * saved and its type. Unlike most models here it has no map factory and is filled through a
 * constructor.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;

public class CollectModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;	//收藏记录ID
	public String objectId;	//收藏的内容ID
	public String title;	//收藏内容标题
	public String time;	//收藏的时间
	
	//收藏内容类型
	public String type;

	public CollectModel(int id, String objectId, String title, String time,String type) {
		this.id = id;
		this.objectId = objectId;
		this.title = title;
		this.time = time;
		this.type = type;
	}
	
	
	/**
	 * The no-argument constructor leaves id at 0 and every string null.
	 */
	public CollectModel() {
	}
}
