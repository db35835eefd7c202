/*
 * Represents one crop entry in a three-level hierarchy, holding its own id and name plus the ids
 * and names of its parent and grandparent. initWithMap fills all six fields from a single flat
 * map, so one record carries its whole ancestry.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class FoodCropModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;
	public int parentId;
	public String parentName;
	public int grandParentId;
	public String grandParentName;
	
	public static FoodCropModel initWithMap(Map<String, Object> map){
		FoodCropModel model = new FoodCropModel();
		// The three ids are read with getIntValue, and the three names with getStringValue.
		model.id = ModelUtil.getIntValue(map, "id");
		model.name = ModelUtil.getStringValue(map, "name");
		model.parentId = ModelUtil.getIntValue(map, "parentid");
		model.parentName = ModelUtil.getStringValue(map, "parentname");
		model.grandParentId = ModelUtil.getIntValue(map, "grandparentid");
		model.grandParentName = ModelUtil.getStringValue(map, "grandparentname");
		return model;
	}
}
