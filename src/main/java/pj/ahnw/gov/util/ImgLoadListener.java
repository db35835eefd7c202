package pj.ahnw.gov.util;

import pj.ahnw.gov.http.BitmapResponse;

/** 
 * 图片下载状态回调;
 */
public interface ImgLoadListener {
	/**
	 * 完成时;
	 * @param response
	 */
	void afterDownLoad(BitmapResponse response);
	/**
	 * 错误时;
	 * @param response
	 */ 
	void onDownLoadError(BitmapResponse response);
}
