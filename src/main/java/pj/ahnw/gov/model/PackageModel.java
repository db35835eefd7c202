/*
 * Describes a service package, covering both its catalogue details and fields such as title,
 * packageid and time that come from a purchase listing. It can be built from three values or
 * filled from a map by initWithMap.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

/**
 * 套餐对象
 *
 */
public class PackageModel implements Serializable{

	public String id; 
	public String typeid;
	public String memberlevel;
	public String name; //套餐名称
	public String price;
	public String introduce;  //套餐介绍
	
	public int isSelected;
	
	public String title; //套餐标题
	public String packageid; //套餐ID
	public String time;
	
	public int isVip;
	public String pricename;
	public String introduction;
	public String imageurl;
	
	
	public PackageModel(){
		
	}

	/**
	 * This constructor sets only id, name and price; isSelected and isVip stay 0.
	 */
	public PackageModel(String id, String name, String price){
		this.id = id;
		this.name = name;
		this.price = price;
	}
	
	public static PackageModel initWithMap(Map<String, Object> map){
		PackageModel model = new PackageModel();
		model.id = ModelUtil.getStringValue(map, "id");
		model.typeid = ModelUtil.getStringValue(map, "typeid");
		model.memberlevel = ModelUtil.getStringValue(map, "memberlevel");
		model.name = ModelUtil.getStringValue(map, "name");
		model.price = ModelUtil.getStringValue(map, "price");
		model.introduce = ModelUtil.getStringValue(map, "introduce");
		// isSelected is read as an int from isselected.
		model.isSelected = ModelUtil.getIntValue(map, "isselected");
		model.title = ModelUtil.getStringValue(map, "title");
		model.packageid = ModelUtil.getStringValue(map, "packageid");
		model.time = ModelUtil.getStringValue(map, "time");
		// isVip is read from the key isVip with its capital letter, unlike the lowercase keys used
		// elsewhere in this method.
		model.isVip = ModelUtil.getIntValue(map, "isVip");
		model.pricename = ModelUtil.getStringValue(map, "pricename");
		model.introduction = ModelUtil.getStringValue(map, "introduction");
		model.imageurl = ModelUtil.getStringValue(map,"imageurl");
		return model;
	}
	
}
