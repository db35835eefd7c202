/*
 * Builds articles from maps and groups them by type. initWithMap copies mostly string fields and
 * reads isVip, readAble and type as ints. getChildsFromAllNewsAndTypes then places each article
 * into the list of every type whose id matches its typeId, without changing the input list.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class NewsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String name;
	public String typeId;
	public String typeName;
	public String time;
	public String content;
	public String introduction;
	public int isVip;
	public String introduce;
	public String source;
	public String annexUrl;
	public String annexName;
	public int readAble;
	public String iconImageUrl;
	public String url;
	public String price;
	public int type;  //文章内容类型
	/**
	 * imageUrl and imageName are not filled by initWithMap and stay null unless set elsewhere.
	 */
	public String imageUrl; //专家类型图片
	public String imageName;

	public static NewsModel initWithMap(Map<String, Object> map) {
		NewsModel model = new NewsModel();
		model.id = ModelUtil.getStringValue(map, "id");
		model.title = ModelUtil.getStringValue(map, "title");
		model.name = ModelUtil.getStringValue(map, "name");
		model.time = ModelUtil.getStringValue(map, "time");
		model.typeId = ModelUtil.getStringValue(map, "typeid");
		// The content read just after this is passed through replaceAll, which rewrites every
		// occurrence of the internal address in the article body, not just the first.
		model.typeName = ModelUtil.getStringValue(map, "typename");
		// 将内网地址替换为外网域名
		model.content = ModelUtil.getStringValue(map, "content").replaceAll(
				"10.129.32.89", "www.farm-portal.example");
		model.introduction = ModelUtil.getStringValue(map, "introduction");
		// isVip, readAble and type are read with getIntValue, so the map's values become ints.
		model.isVip = ModelUtil.getIntValue(map, "isvip");
		model.introduce = ModelUtil.getStringValue(map, "introduce");
		model.source = ModelUtil.getStringValue(map, "source");
		model.annexUrl = ModelUtil.getStringValue(map, "annexurl");
		model.annexName = ModelUtil.getStringValue(map, "annexname");
		model.readAble = ModelUtil.getIntValue(map, "readable");
		model.iconImageUrl = ModelUtil.getStringValue(map, "iconimageurl");
		model.url = ModelUtil.getStringValue(map, "url");
		model.price = ModelUtil.getStringValue(map, "price");
		model.type = ModelUtil.getIntValue(map, "type");
		return model;
	}

	/**
	 * Returns one inner list per type, in type order, each holding the articles in their input
	 * order. Unlike the goods version, nothing is removed, so allNews is unchanged. An article can
	 * appear in more than one inner list if several types share its id. Example: allNews [A(t1),
	 * B(t2), C(t1)] with types [t1, t2] gives [[A, C], [B]].
	 */
	public static List<List<NewsModel>> getChildsFromAllNewsAndTypes(
			List<NewsModel> allNews, List<TypeModel> fatherTypes) {
		List<List<NewsModel>> childs = new ArrayList<List<NewsModel>>();
		for (TypeModel ft : fatherTypes) {
			List<NewsModel> singleChild = new ArrayList<NewsModel>();
			for (int i = 0; i < allNews.size(); i++) {
				NewsModel model = allNews.get(i);
				if (ft.id.equals(model.typeId)) {
					singleChild.add(model);
				}
			}
			// An empty list is still added when no article matches, so indexes in the result stay
			// aligned with fatherTypes.
			childs.add(singleChild);
		}
		return childs;
	}
}
