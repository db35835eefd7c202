/*
 * Refreshes the locally stored set of launcher images when the server reports a new version.
 * onCreate reads the saved "version_code" preference and sets this service as the RequestHandler's
 * listener. onStart sends that version in a getNavigation request. onRequestSuccess does the rest:
 * it compares versions, replaces the database rows, clears old files and cached bitmaps, and
 * downloads the new images on a background thread. The service stops itself after every successful
 * response, whether or not anything changed.
 */
package pj.ahnw.gov.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.database.LaucherImgDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.LaucherImageModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.StringUtil;

/**
 * 下载启动画面后台服务
 * 
 */
public class DownLauncherImageService extends Service implements RequestListener {
	protected RequestHandler requestHandler;
	private LaucherImgDBService laucherImgDBService;
	private LaucherImageModel model;
	/**
	 * Rows saved from the current response, kept so the download thread started later can read
	 * their urls.
	 */
	private List<LaucherImageModel> models;
	private String versionCode = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
		versionCode = PreferencesUtil.getStringByKey(this, "version_code");
		laucherImgDBService = new LaucherImgDBService();
		models = new ArrayList<LaucherImageModel>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", versionCode);
		params = HttpUtil.combParams("getNavigation", params);
		requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getNavigation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(ResponseOwn result) {
		String resultMsg = result.responseString;
		// StringUtil.cutStr turns the raw body into the JSON text; an empty result skips parsing
		// and goes straight to stopSelf.
		resultMsg = StringUtil.cutStr(resultMsg);
		if (!resultMsg.equals("")) {
			try {
				JSONObject jsonRes = new JSONObject(resultMsg);
				JSONObject jsonObjData = jsonRes.optJSONObject("data");
				String versionNum = jsonObjData.optString("version");
				// The saved version is read again rather than taken from versionCode, so the
				// comparison uses the preference as it is now. For example, with "3" saved, a
				// server version of "4" replaces the images and stores "4", while "3" leaves
				// everything as it is.
				String savedVersion = PreferencesUtil.getStringByKey(this, "version_code");
				if (!savedVersion.equals(versionNum)) {
					PreferencesUtil.putStringContent("version_code", versionNum);
					// Old image files and memory-cache entries are removed before the table is
					// cleared, because their urls are only known from the stored rows.
					for (int i = 0; i < laucherImgDBService.getAllLaucherImageModels().size(); i++) {
						ImageUtil.deleteFile(laucherImgDBService.getAllLaucherImageModels().get(i).imageurl);
						AhnwApplication.removeBitmapToMemoryCache(laucherImgDBService.getAllLaucherImageModels().get(i).imageurl);
					}
					laucherImgDBService.deleteLaucherImageModel();
					JSONArray jsonResArr = jsonObjData.optJSONArray("Result");
					for (int j = 0; j < jsonResArr.length(); j++) {
						JSONObject jsonObject = jsonResArr.optJSONObject(j);
						LaucherImageModel model = new LaucherImageModel();
						model.imageurl = jsonObject.optString("imageurl");
						model.position = jsonObject.optString("position");
						model.version = versionNum;
						laucherImgDBService.saveLaucherImageModel(model);
						models.add(model);
					}
					// Downloads run on a new thread rather than in this callback, and that thread
					// may keep running after the stopSelf call below.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < models.size(); i++) {
								ImageUtil.getHttpBitmapLaucher(models.get(i).imageurl);
							}
						}
					}).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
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
