// Replacement for xUtils' HttpRequest: here only its HttpMethod, the method HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
