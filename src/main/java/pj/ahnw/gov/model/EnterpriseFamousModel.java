/*
 * Fills one model type for two kinds of listing, featured products and supply-and-demand posts,
 * from the same map. A single initWithMap copies every field as a string, so a map for either kind
 * leaves the fields of the other kind to whatever getStringValue returns for absent keys.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

/**
 * 名特优产品 / 供求信息  model
 *
 */
public class EnterpriseFamousModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String adress; //企业地址
	public String contactphone; //企业联系人电话
	public String contacts; //企业联系人
	public String enterprisename; //企业名称
	public String id; //产品ID
	public String membertype; //企业会员类型
	public String name; //产品名称/ 联系人
	public String phone; //产品联系企业电话
	public String price; //产品价格
	public String title; //供求信息标题
	public String time; // 企业发布产品/供求信息时间
	public String totime; // 产品/供求信息有效期
	
	public String introduce; // 企业简介
	public String enterpriseimage; //名特优企业缩略图(大图)
	
	public String email; // 邮箱
	public String content; // 需求内容
	public String notice; // 注意事项
	public String introduction; // 供求信息简要
	public String imgurl; // 供求信息缩略
	
	
	/**
	 * Keys match the lowercase field names, with one exception noted below. Price and dates are
	 * copied as strings, so they keep the source's formatting untouched.
	 */
	public static EnterpriseFamousModel initWithMap(Map<String, Object> map) {
		EnterpriseFamousModel model = new EnterpriseFamousModel();

		model.id = ModelUtil.getStringValue(map, "id");
		model.enterprisename = ModelUtil.getStringValue(map, "enterprisename");
		model.membertype = ModelUtil.getStringValue(map, "membertype");
		model.contacts = ModelUtil.getStringValue(map, "contacts");
		model.adress = ModelUtil.getStringValue(map, "adress");
		// The call is split across two lines; it reads the enterpriseimage key into the thumbnail
		// field.
		model.enterpriseimage = ModelUtil.getStringValue(map,
				"enterpriseimage");
		model.time = ModelUtil.getStringValue(map, "time");
		model.contactphone = ModelUtil.getStringValue(map, "contactphone");
		model.phone = ModelUtil.getStringValue(map, "phone");
		model.price = ModelUtil.getStringValue(map, "price");
		// totime is filled from the key todate, not from a key named totime, so renaming either
		// side breaks the mapping.
		model.totime = ModelUtil.getStringValue(map, "todate");
		model.email = ModelUtil.getStringValue(map, "email");
		model.content = ModelUtil.getStringValue(map, "content");
		model.notice = ModelUtil.getStringValue(map, "notice");
		model.introduction = ModelUtil.getStringValue(map, "introduction");
		model.name = ModelUtil.getStringValue(map, "name");
		model.title = ModelUtil.getStringValue(map, "title");
		model.imgurl = ModelUtil.getStringValue(map, "imgurl");
		model.introduce = ModelUtil.getStringValue(map, "introduce");

		return model;
	}

}
