// Stand-in for the QQ open SDK's QQAuth: no sign-in; it hands out a token for the share.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
