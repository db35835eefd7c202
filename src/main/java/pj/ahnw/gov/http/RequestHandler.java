/*
 * Sends form POSTs through the application's Volley queue and hands each reply to the public
 * listener on the main thread. Each reply is parsed into a ResponseOwn. Parse failures, server
 * error fields and network failures all end in onRequestError with errorMessage set; anything else
 * goes to onRequestSuccess. The listener is read only when the reply arrives, so it can be set or
 * cleared after sending, and a null listener drops the result.
 */
package pj.ahnw.gov.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.util.UrlConfig;

/**
 * 通过 Volley 发送请求,结果在主线程交给 listener
 */
public class RequestHandler {

	/**
	 * Shared with HttpUtil.postParams, so both request paths use the same connect, read and Volley
	 * timeout.
	 */
	static final int TIMEOUT_MS = 15000;

	public RequestListener listener;

	/**
	 * POST 参数到 url;成功交给 onRequestSuccess,请求失败或服务返回错误交给 onRequestError
	 */
	public void sendHttpRequestWithParam(String url, final Map<String, String> params, final RequestTag tag) {
		StringRequest request = new StringRequest(Request.Method.POST, UrlConfig.withHost(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String reply) {
						ResponseOwn response;
						try {
							response = ResponseOwn.parse(reply, tag);
						} catch (JSONException e) {
							// The raw reply is kept on the error response, so text that was not
							// JSON can still be inspected.
							response = error(tag, "数据解析失败");
							response.responseString = reply;
						}
						if (listener == null) {
							return;
						}
						// parse sets errorMessage from a server "error" key, so such replies go to
						// onRequestError even though the HTTP request succeeded.
						if (response.errorMessage != null) {
							listener.onRequestError(response);
						} else {
							listener.onRequestSuccess(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (listener != null) {
							listener.onRequestError(error(tag, "网络连接失败，请稍后重试"));
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the POST body.
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is decoded as UTF-8 whatever the charset headers say; the fallback
					// uses Volley's header-based decoding.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return super.parseNetworkResponse(response);
				}
			}
		};
		// 写操作不重发,结果不缓存
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		request.setShouldCache(false);
		AhnwApplication.getRequestQueue().add(request);
	}

	private static ResponseOwn error(RequestTag tag, String message) {
		ResponseOwn response = new ResponseOwn();
		response.requestTag = tag;
		response.errorMessage = message;
		return response;
	}
}
