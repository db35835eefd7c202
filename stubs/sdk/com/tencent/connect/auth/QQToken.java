// Stand-in for the QQ open SDK's QQToken: the app's sign-in token (there is no sign-in here).
package com.tencent.connect.auth;

public class QQToken {

	QQToken() {
	}
}
