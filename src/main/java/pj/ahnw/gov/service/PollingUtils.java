/*
 * Schedules a service to start through AlarmManager once right away and then every half hour of
 * elapsed time.
 */
package pj.ahnw.gov.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时启动服务
 */
public class PollingUtils {

	/** 每半小时启动一次 */
	private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

	/**
	 * 立即并每隔半小时以 action 启动服务 cls;再次调用替换原来的定时
	 */
	public static void startPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per service class and
		// action, so setRepeating replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), INTERVAL,
				pendingIntent);
	}
}
