/*
 * Holds a signed-in user's profile and the custom info categories they chose, built from a login
 * response map by initWithMap. Scalar fields come through ModelUtil, and TypeModel.initWithMap
 * turns each custominfo entry into an element of customInfoModels.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class UserModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	
	public String userName ;
	
	public String passwrod;
	
	public String email;
	
	public String name;
	
	public String time;
	
	public String telephone;
	
	public String mobilephone;
	
	public String qq;
	
	public String address;
	
	public String postalCode;
	
	public String introduction;
	
	public String iconimageurl;
	
	public String memberclass;
	
	public int type;
	
	public List<TypeModel> customInfoModels;
	
	/*"uid":"2",
	 * "realname":"admin",
	 * "email":"",
	 * "name":"",
	 * "time":"",
	 * "telephone":"",
	 * "mobilephone":"",
	 * "qq":"",
	 * "address":"",
	 * "postalcode":"",
	 * "memberclass":"0",
	 * "type":"",
	 * custominfo:[{
	 * "id":"",
	 * "typeid":"资讯那个id",
	 * "title":"标题",
	 * "parentid":"父级id",
	 * "isselected":"是否使用 0表示没有1表示有",
	 * "type":""
	 * }]*/
	public static UserModel initWithMap(Map<String,Object> map){

		UserModel model = new UserModel();
		// Map keys differ from the field names here: id comes from uid and userName from realname.
		model.id = ModelUtil.getStringValue(map, "uid");
		model.userName = ModelUtil.getStringValue(map, "realname");
		model.email = ModelUtil.getStringValue(map, "email");
		model.name = ModelUtil.getStringValue(map, "name");
		model.time = ModelUtil.getStringValue(map, "time");
		model.telephone = ModelUtil.getStringValue(map, "telephone");
		model.mobilephone = ModelUtil.getStringValue(map, "mobilephone");
		model.qq = ModelUtil.getStringValue(map, "qq");
		model.address = ModelUtil.getStringValue(map, "address");
		model.postalCode = ModelUtil.getStringValue(map, "postalcode");
		model.introduction = ModelUtil.getStringValue(map, "introduction");
		model.memberclass = ModelUtil.getStringValue(map, "memberclass");
		model.type = ModelUtil.getIntValue(map, "type");
		model.iconimageurl = ModelUtil.getStringValue(map, "iconimageurl");
		// The list is created before parsing, so customInfoModels is never null after a successful
		// call and is empty when custominfo is an empty list.
		model.customInfoModels = new ArrayList<TypeModel>();
		// The cast is unchecked, so custominfo must be a list of maps, and if the key is absent
		// the loop below throws NullPointerException.
		List<Map<String,Object>> customInfos = (List<Map<String, Object>>) map.get("custominfo");
		for(Map<String, Object> data : customInfos){
			model.customInfoModels.add(TypeModel.initWithMap(data));
		}
		return model;
	}
}
