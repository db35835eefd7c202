/*
 * Polls the server for early-warning signals for the cached city and posts one notification per
 * warning when the set has changed. onStart sends a getCurrentWeather request only when RunCache
 * holds a non-empty "city". onRequestSuccess turns the "earlywarninginfos" maps into
 * WarningSignalModel objects and compares their ids with the comma-separated list saved under
 * NOTI_IDS. When any id is new, or nothing is saved, showNoitWithWarns posts the whole list and
 * overwrites the saved ids, so a repeated poll with the same warnings stays silent.
 */
package pj.ahnw.gov.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.WarningSignalModel;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

/**
 * 查询当前城市预警信息并发送通知的服务
 * 
 */
public class PollingService extends Service implements RequestListener {
	public static final String ACTION = "pj.ahnw.gov.service.PollingService";
	/**
	 * Preference key for the ids last notified, stored as each id followed by a comma, e.g.
	 * "9,12,".
	 */
	public static final String NOTI_IDS = "warningids";
	private NotificationManager mManager;
	private Notification mNotification;
	protected RequestHandler requestHandler;
	SimpleDateFormat format = new SimpleDateFormat("HH");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Map<String, String> params = new HashMap<String, String>();
		String city = (String) RunCache.getForCache("city");
		if (city != null && !"".equals(city)) {
			params.put("city", city);
			params = HttpUtil.combParams("getCurrentWeather", params);
			requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service",
					params, RequestTag.getCurrentWeather);
		}
	}

	private void showNotification(WarningSignalModel model, int id) {
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon_launcher2;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "爱农云服务";
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("wardmodel", model);
		// The notification id doubles as the request code, so each notification gets its own
		// PendingIntent and keeps its own "wardmodel" extra instead of sharing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_ONE_SHOT);
		mNotification.setLatestEventInfo(this, getResources().getString(R.string.app_name), model.title, pendingIntent);
		mManager.notify(id, mNotification);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(ResponseOwn result) {
		List<WarningSignalModel> WSModels = new ArrayList<WarningSignalModel>();
		List<Map<String, Object>> warningSignals = (List<Map<String, Object>>) result.data
				.get("earlywarninginfos");
		// An empty or missing warning list leaves the saved ids untouched, so the same warnings
		// reappearing later are not shown again.
		if (warningSignals != null && warningSignals.size() > 0) {
			WarningSignalModel wModel;
			for (Map<String, Object> map : warningSignals) {
				wModel = WarningSignalModel.initWithMap(map);
				WSModels.add(wModel);
			}
			String idStr = PreferencesUtil.getStringByKey(this,
					NOTI_IDS);
			if(idStr == null || "".equals(idStr)){
				showNoitWithWarns(WSModels);
				return;
			}
			// split drops trailing empty strings, so "7,9," gives ["7","9"]. A value made only of
			// commas gives an empty array, which the else branch treats like nothing saved.
			String[] ids = idStr.split(",");
			if(ids.length >= 1){
				boolean isExist = true;
				// The list is shown again when any current warning is not stored yet. Stored "7,9,"
				// with warnings 9 and 12 shows both; with 7 and 9 nothing.
				for (WarningSignalModel model : WSModels) {
					isExist = isExist && Arrays.asList(ids).contains(model.id);
				}
				if(!isExist){
					showNoitWithWarns(WSModels);
					return;
				}
			}else{
				showNoitWithWarns(WSModels);
				return;
			}
		}
	}
	
	private void showNoitWithWarns(List<WarningSignalModel> WSModels){
		String idStr = "";
		// Notification ids restart at 1 on each call, so a new batch replaces the previous batch's
		// notifications with the same ids. The one-second sleep spaces the posts out on the
		// calling thread.
		int id = 1;
		for (WarningSignalModel model : WSModels) {
			idStr = new StringBuilder(String.valueOf(idStr)).append(model.id).append(",").toString();
			showNotification(model, id);
			id++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		PreferencesUtil.putStringContent(NOTI_IDS, idStr);
	}

	@Override
	public void onRequestError(ResponseOwn result) {
	}

}
