/*
 * Converts a map into a local-produce product record with id, name, current and original price,
 * image URL and link. All values are kept as strings.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

/**
 * 商品model(土特产 数据)
 *
 */
public class GoodsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String goodsName; //商品名称
	public String price;    //价格
	public String originalprice; //原价
	public String imageURl; //图片url
	public String link; //链接
	
	
	public static GoodsModel initWithMap(Map<String, Object> map){
		GoodsModel model = new GoodsModel();
		model.id = ModelUtil.getStringValue(map, "id");
		model.goodsName = ModelUtil.getStringValue(map, "goodsname");
		model.price = ModelUtil.getStringValue(map, "price");
		// Both prices stay strings as sent, so any arithmetic or comparison on them has to parse
		// them first.
		model.originalprice = ModelUtil.getStringValue(map, "originalprice");
		// The field imageURl takes its value from the lowercase key imageurl.
		model.imageURl = ModelUtil.getStringValue(map, "imageurl");
		model.link = ModelUtil.getStringValue(map, "link");
		return model;
	}
	

}
