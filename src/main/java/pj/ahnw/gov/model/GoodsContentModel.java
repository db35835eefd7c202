/*
 * Builds goods and supply-and-demand records from maps and groups a list of them under a list of
 * types. initWithMap copies every field as a string; getChildsFromAllGoodsAndTypes then splits the
 * records into one list per type by matching each record's typeId against the type's id. The
 * grouping empties the caller's list of every record it places.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class GoodsContentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String title;
	public String enterprisename;
	public String enterpriseimage;
	public String membertype;
	public String contacts;
	public String contactphone;
	public String phone;
	public String price;
	public String totime;
	public String adress;
	public String iconurl;
	public String time;
	public String introduction; // 供求信息简要
	public String email; // 邮箱
	public String content; // 需求内容
	public String notice; // 注意事项
	public String typeId; // 所属分类

	public static GoodsContentModel initWithMap(Map<String, Object> data) {
		GoodsContentModel model = new GoodsContentModel();
		model.id = ModelUtil.getStringValue(data, "id");
		model.title = ModelUtil.getStringValue(data, "title");
		// enterprisename is filled from the key userid, so it holds whatever the source sends
		// under that key.
		model.enterprisename = ModelUtil.getStringValue(data, "userid");
		model.membertype = ModelUtil.getStringValue(data, "membertype");
		model.contacts = ModelUtil.getStringValue(data, "contacts");
		model.contactphone = ModelUtil.getStringValue(data, "contactphone");
		model.phone = ModelUtil.getStringValue(data, "phone");
		model.price = ModelUtil.getStringValue(data, "price");
		model.totime = ModelUtil.getStringValue(data, "totime");
		model.time = ModelUtil.getStringValue(data, "time");
		model.adress = ModelUtil.getStringValue(data, "adress");
		model.introduction = ModelUtil.getStringValue(data, "introduction");
		model.iconurl = ModelUtil.getStringValue(data, "iconurl");
		model.enterpriseimage = ModelUtil.getStringValue(data,
				"enterpriseimage");
		model.email = ModelUtil.getStringValue(data, "email");
		model.content = ModelUtil.getStringValue(data, "content");
		model.notice = ModelUtil.getStringValue(data, "notice");
		model.name = ModelUtil.getStringValue(data, "name");
		model.typeId = ModelUtil.getStringValue(data, "typeid");
		return model;
	}

	/**
	 * Returns a list with exactly one inner list per entry of fatherTypes, in the same order. Each
	 * record goes only to the first type whose id matches, because a matched record is removed
	 * from allNews before later types are checked. Records whose typeId matches no type stay
	 * behind in allNews. Example: allNews [A(t1), B(t2), C(t1)] with types [t1, t2] gives [[C, A],
	 * [B]] and leaves allNews empty.
	 */
	public static List<List<GoodsContentModel>> getChildsFromAllGoodsAndTypes(
			List<GoodsContentModel> allNews, List<TypeModel> fatherTypes) {
		List<List<GoodsContentModel>> childs = new ArrayList<List<GoodsContentModel>>();
		for (TypeModel ft : fatherTypes) {
			List<GoodsContentModel> singleChild = new ArrayList<GoodsContentModel>();
			// The loop walks backward so that removing index i does not shift the records still to
			// be visited; walking forward would skip the item after each removal. Walking backward
			// also puts each inner list in reverse input order.
			for (int i = allNews.size() - 1; i >= 0; i--) {
				GoodsContentModel model = allNews.get(i);
				// Matching compares the type id with the goods' type id.
				if (ft.id.equals(model.typeId)) {
					singleChild.add(model);
					// This removes from the list the caller passed in, so after the call allNews
					// no longer holds the grouped records.
					allNews.remove(i);
				}
			}
			// The list is added even when empty, so the result always has one entry per type.
			childs.add(singleChild);
		}
		return childs;
	}
}
