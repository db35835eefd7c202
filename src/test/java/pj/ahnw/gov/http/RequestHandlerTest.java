/*
 * Sends requests through RequestHandler to the service at UrlConfig.SERVER_URL and records through
 * the listener which callback fired and on which thread. send() clears the last reply, fires the
 * request and idles the main looper until a callback sets it. The tests cover a successful login,
 * errors from a refused login, an unknown method and an unreachable host, the file cache of a
 * reply, and HttpUtil's request timer.
 */
package pj.ahnw.gov.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.UrlConfig;

/** Requests as the screens send them, answered by the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

	private ResponseOwn reply;
	private boolean error;
	/**
	 * The flag is only ever set, so one reply delivered off the main thread fails every later send
	 * in the test.
	 */
	private boolean offMainThread;

	/** Sends action with the data (keys and values) and waits for the reply; error tells where it went. */
	private ResponseOwn send(String action, RequestTag tag, String... keysAndValues) throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		// Arguments are read in pairs, key then value; an odd count reads past the array for the
		// last value and throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		RequestHandler handler = new RequestHandler();
		handler.listener = new RequestListener() {
			@Override
			public void onRequestSuccess(ResponseOwn response) {
				arrived(response, false);
			}

			@Override
			public void onRequestError(ResponseOwn response) {
				arrived(response, true);
			}
		};
		// The reply is cleared first, so the wait below cannot end on a reply from an earlier
		// send.
		reply = null;
		handler.sendHttpRequestWithParam(UrlConfig.SERVER_URL, HttpUtil.combParams(action, data), tag);
		TestAhnwApplication.idleUntil(() -> reply != null);
		assertFalse("reply delivered off the main thread", offMainThread);
		return reply;
	}

	private void arrived(ResponseOwn response, boolean isError) {
		// Each callback records whether it ran on a looper other than the main one.
		offMainThread |= Looper.myLooper() != Looper.getMainLooper();
		error = isError;
		reply = response;
	}

	@Test
	public void methodDataArrivesInOnRequestSuccess() throws Exception {
		ResponseOwn response = send("userLogin", RequestTag.userLogin, "username", "nongmin", "password", "nongmin123");
		assertFalse(error);
		assertEquals(RequestTag.userLogin, response.requestTag);
		UserModel user = UserModel.initWithMap(response.data);
		assertEquals("1", user.id);
		assertEquals("水稻", user.customInfoModels.get(0).title);
	}

	@Test
	public void refusedLoginUnknownMethodAndFailedCallReachOnRequestError() throws Exception {
		ResponseOwn response = send("userLogin", RequestTag.userLogin, "username", "nongmin", "password", "wrong");
		assertTrue(error);
		assertEquals("用户名或密码错误", response.errorMessage);
		assertEquals(RequestTag.userLogin, response.requestTag);

		response = send("noSuchMethod", RequestTag.getMoreApp);
		assertTrue(error);
		assertEquals("未知的方法: noSuchMethod", response.errorMessage);

		// The host property is pointed at a port nothing answers on, then restored in finally so
		// later sends reach the service again.
		String host = System.getProperty("ahnw.host");
		System.setProperty("ahnw.host", "http://127.0.0.1:1");
		try {
			response = send("userLogin", RequestTag.userLogin);
		} finally {
			System.setProperty("ahnw.host", host);
		}
		assertTrue(error);
		assertEquals("网络连接失败，请稍后重试", response.errorMessage);
	}

	@Test
	public void cachedReplyComesBackWithItsTag() throws Exception {
		ResponseOwn response = send("getCurrentWeather", RequestTag.getCurrentWeather, "city", "合肥");
		FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag + "");
		final File file = new File(Environment.getExternalStorageDirectory() + "/ahnw/cache/getCurrentWeather.cache");
		// The write may finish after the call returns, so the test waits until the file holds the
		// reply's UTF-8 bytes in full.
		TestAhnwApplication.idleUntil(() -> file.length() == response.responseString.getBytes("UTF-8").length);

		ResponseOwn cached = FileCacheUtil.getResponseFromCache(RequestTag.getCurrentWeather);
		assertEquals(RequestTag.getCurrentWeather, cached.requestTag);
		assertEquals(response.data, cached.data);
		// A tag with no cache file still gives a response, but its data is null.
		assertNull(FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes).data);
	}

	@Test
	public void isTimeToRequestOnBothSidesOfItsLimit() {
		Context context = RuntimeEnvironment.getApplication();
		// No time is stored yet, so a request is due.
		assertTrue(HttpUtil.isTimeToRequest(context, "getCurrentWeather", 60000));
		PreferencesUtil.putStringContent("getCurrentWeather", System.currentTimeMillis() - 30000 + "");
		// A request 30 seconds ago is within a 60-second limit, so none is due, while a 20-second
		// limit has passed.
		assertFalse(HttpUtil.isTimeToRequest(context, "getCurrentWeather", 60000));
		assertTrue(HttpUtil.isTimeToRequest(context, "getCurrentWeather", 20000));
	}
}
