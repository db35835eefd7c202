/*
 * Maps one record into an object carrying its own numeric id and name, the id and name of its
 * parent, and a time string.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class BcchModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int parentId;
	public String parentName;
	public String time;
	
	public static BcchModel initWithMap(Map<String, Object> map) {
		BcchModel model = new BcchModel();
		// Both id and parentId are read with getIntValue, so they are ints; the names and time
		// stay strings.
		model.id = ModelUtil.getIntValue(map, "id");
		model.name = ModelUtil.getStringValue(map, "name");
		model.parentId = ModelUtil.getIntValue(map, "parentid");
		model.parentName = ModelUtil.getStringValue(map, "parentname");
		model.time = ModelUtil.getStringValue(map, "time");
		
		return model;
	}
}
