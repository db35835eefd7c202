/*
 * Checks that the update check run at application start gets a reply shown as a toast, both on the
 * first start and on a second onCreate with the phone-state permission denied.
 */
package pj.ahnw.gov.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start-up update check reaches its answer: the service's reply comes back to the application, with or without the phone permission. */
@RunWith(RobolectricTestRunner.class)
public class AhnwApplicationTest {

	@Test
	public void startUpUpdateCheckAnswersWhenTheVersionIsCurrent() throws Exception {
		// The reply comes back on another thread, so idleUntil keeps running the main looper until
		// some toast exists; asserting straight away would read null.
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本已经是最新版了，不需要更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutThePhonePermissionTheAppStillStartsAndChecks() throws Exception {
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Clearing toasts drops the first start's toast, so the wait below can only end on a toast
		// from the second onCreate.
		ShadowToast.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// onCreate is called again by hand on the same Application; in TestAhnwApplication this
		// keeps the running service, clears loginUser and runs the real start-up again without the
		// permission.
		app.onCreate();
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本已经是最新版了，不需要更新", ShadowToast.getTextOfLatestToast());
	}
}
