/*
 * Builds one payment record from a map by casting raw map values to String directly instead of
 * going through ModelUtil.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

/**
 * “我”的付款记录
 *
 */
public class MyPaymentModel implements Serializable {

	public String id; // 记录ID
	public String title; // 产品标题
	public String time; // 支付时间
	public String introduce; // 简介
	public String type; // 类型
	public String name; // 用户名称
	public int isVip;	//是否是VIP
	
	public static MyPaymentModel initWithMap(Map<String, Object> map){
		MyPaymentModel model = new MyPaymentModel();
		// Each cast throws ClassCastException if the map holds a non-string value under that key,
		// and leaves the field null if the key is absent.
		model.id = (String) map.get("id");
		model.name = (String) map.get("name");
		model.title = (String) map.get("title");
		model.time = (String) map.get("time");
		// type comes from the key types; isVip is never read here and stays 0.
		model.type = (String) map.get("types");
		model.introduce = (String) map.get("introduce");
		return model;
	}
}
