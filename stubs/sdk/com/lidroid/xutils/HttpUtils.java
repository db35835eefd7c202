// Replacement for xUtils' HttpUtils (upload only): send() posts the RequestParams as a
// multipart/form-data body with the JDK's HttpURLConnection on a worker thread, and calls the
// callback on the main thread: onSuccess with the reply body for a 2xx status, else onFailure.
// When the system property ahnw.host is set (the app's host setting, e.g. http://127.0.0.1:8090),
// it replaces the scheme, host and port of the URL.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(withHost(url)).openConnection();
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", params.getContentType());
					conn.setFixedLengthStreamingMode(params.getContentLength());
					OutputStream out = conn.getOutputStream();
					try {
						params.writeTo(out);
					} finally {
						out.close();
					}
					int status = conn.getResponseCode();
					if (status >= 200 && status < 300) {
						final String body = read(conn.getInputStream());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
					} else {
						fail(callBack, new HttpException("HTTP " + status + " " + conn.getResponseMessage()),
								read(conn.getErrorStream()));
					}
					conn.disconnect();
				} catch (final IOException e) {
					fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private void fail(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String withHost(String url) throws IOException {
		String host = System.getProperty("ahnw.host");
		if (host == null || host.length() == 0) {
			return url;
		}
		URL u = new URL(url);
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host + u.getFile();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
