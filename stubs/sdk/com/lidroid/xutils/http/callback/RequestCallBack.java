// Replacement for xUtils' RequestCallBack: HttpUtils calls it on the main thread, onStart before
// the request, then onSuccess or onFailure. Progress (onLoading) is not reported.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg: the reply body when the server answered with an error status, else the error's text. */
	public abstract void onFailure(HttpException error, String msg);
}
