/*
 * Checks the server for a new welcome-page image and downloads it when the version differs.
 * onCreate takes the version from PreferencesUtil.VERSION_CODE_NEW_WELCOME, and onStart sends it
 * in a getLauncherImg request. onRequestSuccess parses the reply on a worker thread and starts a
 * second thread for the download only when the version differs and an imgurl is present. stopSelf
 * runs right after the worker is started, so parsing and downloading carry on after the service is
 * asked to stop.
 */
package pj.ahnw.gov.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.StringUtil;

/**
 * 下载欢迎页图片后台服务
 * 
 */
public class DownWelcomeImageService extends Service implements RequestListener {
	protected RequestHandler requestHandler;
	private String versionWelcomeCode = "";
	/**
	 * Holds the service itself because inside the anonymous Runnable classes below, this refers to
	 * the Runnable, not to a Context.
	 */
	private Context context = this;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
		versionWelcomeCode = PreferencesUtil.VERSION_CODE_NEW_WELCOME;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", versionWelcomeCode);
		params = HttpUtil.combParams("getLauncherImg", params);
		requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getLauncherImg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(final ResponseOwn result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultMsg = result.responseString;
				resultMsg = StringUtil.cutStr(resultMsg);
				if (!resultMsg.equals("")) {
					try {
						JSONObject jsonRes = new JSONObject(resultMsg);
						JSONObject jsonObjData = jsonRes.optJSONObject("data");
						final String versionNum = jsonObjData.optString("version");
						// The new version is passed to getHttpBitmapWelcome along with the image
						// url rather than stored here, and an empty imgurl skips the download.
						if (!versionWelcomeCode.equals(versionNum)) {
							final String imgurl = jsonObjData.optString("imgurl");
							if(!imgurl.equals("")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										ImageUtil.getHttpBitmapWelcome(imgurl, versionNum, context);
									}
								}).start();
							}
						}
					} catch (Exception e){}
				}
			}
		}).start();
		stopSelf();// 结束服务
	}
	
	@Override
	public void onRequestError(ResponseOwn result) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
