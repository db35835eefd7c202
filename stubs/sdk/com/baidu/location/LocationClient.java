// Stand-in for the Baidu location SDK's LocationClient (a device service; no GPS or network here).
// start() answers the registered listeners once, on the main thread: with the city of the system
// property baidu.location.city (e.g. -Dbaidu.location.city=合肥市) as a fix of type 161, or,
// with no such setting, with type 62 (no fix). stop() before the answer drops it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final int TYPE_NETWORK_LOCATION = 161;
	private static final int TYPE_NO_FIX = 62;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private Runnable pending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (pending != null) {
			return;
		}
		String city = System.getProperty("baidu.location.city");
		final BDLocation location;
		if (city == null || city.length() == 0) {
			location = new BDLocation(TYPE_NO_FIX, null);
		} else {
			location = new BDLocation(TYPE_NETWORK_LOCATION, "all".equals(option.addrType) ? city : null);
		}
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		};
		mainHandler.post(pending);
	}

	public void stop() {
		if (pending != null) {
			mainHandler.removeCallbacks(pending);
			pending = null;
		}
	}
}
