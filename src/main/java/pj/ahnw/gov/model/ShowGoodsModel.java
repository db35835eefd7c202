/*
 * Describes one item in the specialty agriculture showcase with an id, name, introduction and
 * image link, all strings that initWithMap copies from a response map through ModelUtil under keys
 * equal to the field names.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

/**
 * 特色农业展示model
 */
public class ShowGoodsModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	
	public String name;
	
	public String introduce;
	
	public String imageurl;

	public static ShowGoodsModel initWithMap(Map<String, Object> map) {
		ShowGoodsModel model = new ShowGoodsModel();
		
		model.id = ModelUtil.getStringValue(map, "id");
		
		model.name = ModelUtil.getStringValue(map, "name");
		
		model.introduce = ModelUtil.getStringValue(map, "introduce");
		
		model.imageurl = ModelUtil.getStringValue(map, "imageurl");
		
		return model;
	}
}
