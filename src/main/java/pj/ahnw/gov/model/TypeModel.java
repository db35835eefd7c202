/*
 * Represents a category node with an id and parentId and turns a flat list of nodes into tree
 * levels. initWithMap parses one node, getFathersFromAllTypes picks the roots whose parentId is
 * "0", getChildsFromAllTypesAndFathers groups children per root, and
 * getGrandChildsFromAllTypesAndChilds groups the next level per child. That last method removes
 * matched nodes from the list passed in, so callers that still need the full list must pass a
 * copy.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class TypeModel implements Serializable {

	public String id;

	public String typeid;

	public String title;

	public String parentId;

	public int isSelected;

	public int type;

	public String iconimageurl;

	public TypeModel() {
	}

	public TypeModel(String id, String title, String parentId) {
		this.id = id;
		this.title = title;
		this.parentId = parentId;
	}

	/*
	 * "id":"1", "typeid":"1", "title":"种植业", "parentid" : "0", "isselected":"1",
	 * "type":"", "iconimageurl":""
	 */
	public static TypeModel initWithMap(Map<String, Object> map) {
		TypeModel model = new TypeModel();
		model.id = ModelUtil.getStringValue(map, "id");
		model.typeid = ModelUtil.getStringValue(map, "typeid");
		model.title = ModelUtil.getStringValue(map, "title");
		model.parentId = ModelUtil.getStringValue(map, "parentid");
		model.isSelected = ModelUtil.getIntValue(map, "isselected");
		model.type = ModelUtil.getIntValue(map, "type");
		model.iconimageurl = ModelUtil.getStringValue(map, "iconimageurl");
		return model;
	}

	public static List<TypeModel> getFathersFromAllTypes(
			List<TypeModel> allTypes) {
		List<TypeModel> fathers = new ArrayList<TypeModel>();
		for (TypeModel t : allTypes) {
			// Calls equals on parentId, so every node needs a non-null parentId or this throws
			// NullPointerException.
			if (t.parentId.equals("0")) {
				fathers.add(t);
			}
		}
		return fathers;
	}

	public static List<List<TypeModel>> getChildsFromAllTypesAndFathers(
			List<TypeModel> allTypes, List<TypeModel> fatherTypes) {
		List<List<TypeModel>> childs = new ArrayList<List<TypeModel>>();

		// The outer result is index-aligned with fatherTypes: childs.get(i) holds the children of
		// fatherTypes.get(i) in allTypes order, and a father with no children gets an empty list.
		for (TypeModel ft : fatherTypes) {
			List<TypeModel> singleChild = new ArrayList<TypeModel>();
			for (int i = 0; i < allTypes.size(); i++) {
				TypeModel model = allTypes.get(i);
				if (ft.id.equals(model.parentId)) {
					singleChild.add(model);
				}
			}
			childs.add(singleChild);
		}
		return childs;
	}

	public static List<TypeModel> getChildsFromByFather(
			List<TypeModel> allTypes, TypeModel fatherTypes) {

		List<TypeModel> singleChild = new ArrayList<TypeModel>();
		// Walks allTypes backward, so the children come out in reverse list order.
		for (int i = allTypes.size() - 1; i >= 0; i--) {
			TypeModel model = allTypes.get(i);
			if (fatherTypes.id.equals(model.parentId)) {
				singleChild.add(model);
			}
		}
		return singleChild;
	}

	public static List<List<TypeModel>> getGrandChildsFromAllTypesAndChilds(
			List<TypeModel> allTypes, List<List<TypeModel>> childTypes) {
		List<List<TypeModel>> grandChilds = new ArrayList<List<TypeModel>>();
		for (List<TypeModel> ct : childTypes) {
			List<TypeModel> singleChild = ct;

			for (TypeModel sc : singleChild) {
				List<TypeModel> singleGrandChild = new ArrayList<TypeModel>();
				// Walking backward keeps the remaining indices valid while remove(i) deletes
				// matches. Example: allTypes [A id1 p0, B id2 p1, C id3 p2, D id4 p2] with
				// childTypes [[B]] yields [[D, C]] and leaves allTypes as [A, B].
				for (int i = allTypes.size() - 1; i >= 0; i--) {
					TypeModel model = allTypes.get(i);
					if (sc.id.equals(model.parentId)) {
						singleGrandChild.add(model);
						allTypes.remove(i);
					}
				}
				grandChilds.add(singleGrandChild);
			}
		}
		return grandChilds;
	}
}
