/*
 * Sets the application-wide AhnwApplication.isWifi flag from DeviceUtil.isWifiConnected each time
 * this receiver gets a broadcast.
 */
package pj.ahnw.gov.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.util.DeviceUtil;

/**
 * 网络状态广播
 * 
 * 
 */
public class NetStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AhnwApplication.isWifi = DeviceUtil.isWifiConnected(context);
	}

}
