/*
 * Copies certificate details from a map into a Serializable record: id, name, issuing authority,
 * issue date, expiry date and thumbnail URL. Dates are kept as the strings the map holds, so no
 * parsing or checking of dates happens here.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class CertificateModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id; //证书id
	public String certificateName; //证书名称
	public String certificateAdress; //证书发证机关
	public String effectiveDate; //证书发证日期
	public String endDate; //证书过期日期
	public String certificateImage; //证书缩略图URL
	
	public static CertificateModel initWithMap(Map<String, Object> map) {
		CertificateModel model = new CertificateModel();
		model.id = ModelUtil.getStringValue(map, "id");
		model.certificateName = ModelUtil.getStringValue(map, "certificatename");
		// The key keeps the same certificateadress spelling as the field, so the two have to
		// change together.
		model.certificateAdress = ModelUtil.getStringValue(map, "certificateadress");
		model.effectiveDate = ModelUtil.getStringValue(map, "effectivedate");
		model.endDate = ModelUtil.getStringValue(map, "enddate");
		model.certificateImage = ModelUtil.getStringValue(map,
				"certificateimage");

		return model;
	}

}
