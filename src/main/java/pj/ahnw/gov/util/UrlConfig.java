/*
 * Holds the data-service and image-server base addresses, and lets the ahnw.host system property
 * redirect a URL to another host.
 */
package pj.ahnw.gov.util;

/**
 * Description: URL配置
 */
public class UrlConfig {

	/**服务器地址 */
	public static final String SERVER_URL = "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service";
	
	//------------------------------ 图片服务器统一地址--------------------------------------------------------------
	    public static final String IMG_SERVER_URL="http://203.0.113.10:8918/demo/img/";

	/** 系统属性 ahnw.host(如 http://127.0.0.1:8090)设置时,替换地址的协议、主机和端口;未设置时地址不变 */
	public static String withHost(String url) {
		String host = System.getProperty("ahnw.host");
		if (host == null || host.trim().equals("") || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		host = host.trim().replaceAll("/+$", "");
		return end < 0 ? host : host + url.substring(end);
	}
}
