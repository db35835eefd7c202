/*
 * Saves and loads cached responses as text files in an ahnw/cache folder on external storage, one
 * file per name with a .cache suffix. Writes run on a new thread and return at once, so a read
 * made right after may not see the content yet. Reads run on the caller's thread and pass the text
 * to ResponseOwn.initFromCache.
 */
package pj.ahnw.gov.util;

import android.os.Environment;

import java.io.File;

import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;

/**
 * 
 * @description 文件缓存工具类;
 */
public class FileCacheUtil {
	
	/**
	 * 写入缓存;
	 * @param cacheContent
	 * @param fileName
	 */
	public static void writeCacheToLocal(final String cacheContent, final String fileName) {
		new Thread() {
			public void run() {
				File cacheDir = new File(Environment.getExternalStorageDirectory() + "//ahnw/cache/");
				if (! cacheDir.exists() || ! cacheDir.isDirectory()) {
					cacheDir.mkdirs();
				}
				FileUtil.writeStringToLocal(cacheContent, Environment.getExternalStorageDirectory() + "//ahnw/cache/" + fileName + ".cache");
			};
		}.start();
	}
	
	/**
	 * 根据 RequestTag 读取本地缓存中的json;
	 * @param requestTag
	 * @return
	 */
	public static ResponseOwn getResponseFromCache(RequestTag requestTag) {
		// The file name comes from requestTag's toString, so it must equal the fileName given when
		// the cache was written.
		File cacheFile = new File(Environment.getExternalStorageDirectory() + "/ahnw/cache/" + requestTag + ".cache") ;
		String jsonStr = FileUtil.readStringFromLocalFile(cacheFile);
		ResponseOwn response =  ResponseOwn.initFromCache(jsonStr);
		return response;
	}	

}
