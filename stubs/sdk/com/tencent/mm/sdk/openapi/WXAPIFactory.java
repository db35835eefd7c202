// Stand-in for the WeChat open SDK's WXAPIFactory. Nothing is sent to WeChat: the api it makes
// keeps the last request in lastReq (where a run or a test can read it) and logs a line.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	/** The last request handed to sendReq by any api, or null. */
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				WXMediaMessage msg = req.message;
				Log.i("WXAPI", "share (scene " + req.scene + "): " + msg.title + " | " + msg.description
						+ " | " + msg.mediaObject.webpageUrl);
				return true;
			}
		};
	}
}
