package pj.ahnw.gov.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.util.NavigationUtil;
import standin.ServiceStandIn;

/**
 * The application as the tests run it (Robolectric picks Test + the manifest's application class):
 * AhnwApplication talking to the service stand-in, started in-process on a free loopback port and named
 * by the ahnw.host property before the application starts.
 */
public class TestAhnwApplication extends AhnwApplication {

	private static ServiceStandIn standIn;

	@Override
	public void onCreate() {
		if (standIn == null) {
			try {
				standIn = new ServiceStandIn(new File("stubs/service/data.json")).start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("ahnw.host", "http://127.0.0.1:" + standIn.port());
		}
		// Each test starts the app as a new process would: what the last test's process held is gone.
		loginUser = null;
		try {
			super.onCreate();
			Field db = NavigationUtil.class.getDeclaredField("dbService");
			db.setAccessible(true);
			db.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the test's process: the requests its screens left in flight are dropped, not answered into the
	 * next test (Robolectric runs the main looper while it sets that test up, before its application is).
	 */
	@Override
	public void onTerminate() {
		try {
			Field queue = AhnwApplication.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			RequestQueue last = (RequestQueue) queue.get(null);
			if (last != null) {
				last.cancelAll(request -> true);
				last.stop();
				queue.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onTerminate();
	}

	/** Runs the main looper until done holds (replies come from other threads); fails after 20 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no reply within 20 s (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
