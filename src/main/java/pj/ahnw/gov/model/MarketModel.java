/*
 * Builds a market record from a map with a numeric id, the market name and the province.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class MarketModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String marketName;
	public String province;

	public static MarketModel initWithMap(Map<String, Object> map) {
		MarketModel model = new MarketModel();
		model.id = ModelUtil.getIntValue(map, "id");
		// marketName is filled from the key name.
		model.marketName = ModelUtil.getStringValue(map, "name");
		model.province = ModelUtil.getStringValue(map, "province");
		return model;
	}
}
