/*
 * Holds one goods price quote at a market and builds it from a response map through initWithMap,
 * which reads each value via ModelUtil under a lowercase key. id and marketId are read as ints,
 * price as a float and the other fields as strings.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class PriceModel implements Serializable{

	private static final long serialVersionUID=1L;
	
	public int id;
	
	public String goodsName;

	public float price;

	public int marketId;
	
	public String marketName;
	
	public String time;
	
	public static PriceModel initWithMap(Map<String,Object> map){
		PriceModel model = new PriceModel();
		model.id = ModelUtil.getIntValue(map, "id");
		model.goodsName = ModelUtil.getStringValue(map, "goodsname");
		model.price = ModelUtil.getFloatValue(map, "price");
		model.marketId = ModelUtil.getIntValue(map, "marketid");
		model.marketName = ModelUtil.getStringValue(map, "marketname");
		model.time = ModelUtil.getStringValue(map, "time");
		return model;
	}
	
}
