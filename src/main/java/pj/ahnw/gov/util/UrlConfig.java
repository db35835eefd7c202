package pj.ahnw.gov.util;

/**
 * Description: URL配置
 */
public class UrlConfig {

	/**服务器地址 */
	public static final String SERVER_URL = "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service";
	
	//------------------------------ 图片服务器统一地址--------------------------------------------------------------
	    public static final String IMG_SERVER_URL="http://203.0.113.10:8918/demo/img/";
}
