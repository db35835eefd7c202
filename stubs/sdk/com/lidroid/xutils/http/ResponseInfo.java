// Replacement for xUtils' ResponseInfo: the reply HttpUtils hands to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The reply body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
