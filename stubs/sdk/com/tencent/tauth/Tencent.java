// Stand-in for the QQ open SDK's Tencent (QQ and QZone share). No QQ here and no network: a share
// is kept in lastShare/lastShareTarget (where a run or a test can read it), logged, and answered
// with onComplete(params) on the caller's thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

	/** The last share asked for (through Tencent or QQShare), or null. */
	public static volatile Bundle lastShare;
	/** Where lastShare went: "QQ" or "QZone". */
	public static volatile String lastShareTarget;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("QZone", params, listener);
	}

	/** Keeps the share, logs it and answers complete. */
	public static void share(String target, Bundle params, IUiListener listener) {
		lastShareTarget = target;
		lastShare = params;
		Log.i("Tencent", "share to " + target + ": " + params);
		listener.onComplete(params);
	}
}
