/*
 * Drives the app's startup and background work under Robolectric, waiting on
 * TestAhnwApplication.idleUntil for each asynchronous result. The tests cover the update offer on
 * the launcher screen, launcher and welcome image downloads, warning notifications from
 * PollingService, and image loading gated on Wi-Fi. Several tests change statics such as
 * AhnwApplication.autoLoad and PreferencesUtil.VERSION_CODE_NEW_WELCOME and restore them in
 * finally blocks. runStartedService takes an intent the application itself queued, so it depends
 * on the app having started that service during its own start.
 */
package pj.ahnw.gov.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.LauncherActivity;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.MoreAppActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.activity.fragment.WarningSignalDetailFM;
import pj.ahnw.gov.database.LaucherImgDBService;
import pj.ahnw.gov.model.LaucherImageModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

/** What the app does at start and in the background: update check, launcher and welcome images, warnings, Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

	/** The application of an install older than the service's newest edition (version code 0). */
	public static class OlderInstall extends TestAhnwApplication {
		@Override
		public void onCreate() {
			// Written before super.onCreate runs, so code run while the application is created
			// already reads 0.
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionCode = 0;
			super.onCreate();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next service the application started, of that class, run through its start. */
	static void runStartedService(Class<? extends android.app.Service> cls) {
		// getNextStartedService pops the queue, so intents for other classes are consumed and
		// dropped; if the queue runs dry the returned null ends the loop with a
		// NullPointerException.
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(cls.getName()));
		// Building with the captured intent gives the service the same action and extras the
		// application sent.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	@Test
	@Config(application = OlderInstall.class)
	public void anOlderInstallIsOfferedTheUpdateAtStartAndAForeignApkIsNotInstalled() throws Exception {
		// setup runs the activity through create, start, resume and visible, so the dialog can be
		// shown on it.
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		TestAhnwApplication.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// a window on the shown screen: one made from the application context has no window token on a device
		assertSame(splash, ((ContextThemeWrapper) offer.getContext()).getBaseContext());
		// Accepting the offer starts the download, whose failure is reported by toast.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the failed download there must be no apk at the update path and no started
		// activity, so no installer was launched.
		assertEquals("文件下载失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/ahnw/update/ahnw.apk").exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void launcherImagesAreFetchedForANewVersionAndLeftAloneForTheSame() throws Exception {
		final LaucherImgDBService rows = new LaucherImgDBService();
		runStartedService(DownLauncherImageService.class);
		// The row count reaches 2 once the service has saved its set; the images arrive after
		// that, hence the second wait.
		TestAhnwApplication.idleUntil(() -> rows.getAllLaucherImageModels().size() == 2);
		final List<LaucherImageModel> images = rows.getAllLaucherImageModels();
		// The download thread's last step: the last image in the memory cache (its file is written before).
		TestAhnwApplication.idleUntil(() -> AhnwApplication.getBitmapFromMemoryCache(images.get(1).imageurl) != null);
		// The launcher set's version, "1", is kept under version_code.
		assertEquals("1", PreferencesUtil.getStringByKey(app(), "version_code"));

		// With the file and the memory cache cleared, a second run that fetched again would bring
		// the image back, so its absence afterwards shows nothing was downloaded for an unchanged
		// version.
		ImageUtil.deleteFile(images.get(1).imageurl);
		AhnwApplication.clearCache();
		final DownLauncherImageService again = Robolectric.buildService(DownLauncherImageService.class).create()
				.startCommand(0, 2).get();
		// Waits for stopSelf, which marks this run finished.
		TestAhnwApplication.idleUntil(() -> shadowOf(again).isStoppedBySelf());
		assertEquals(2, rows.getAllLaucherImageModels().size());
		assertNull(ImageUtil.getBitmapFormCache(images.get(1).imageurl, new ImgOption()));
	}

	@Test
	public void theWelcomeImageFetchedAtStartIsShownByTheNextSplash() throws Exception {
		PreferencesUtil.VERSION_CODE_NEW_WELCOME = "0"; // as a new process has it: a download sets it
		try {
			runStartedService(DownWelcomeImageService.class);
			// Waits until the service has stored the welcome image's address under ADS_URL.
			TestAhnwApplication.idleUntil(() -> PreferencesUtil.getStringByKey(app(), PreferencesUtil.ADS_URL) != null);
			assertTrue(PreferencesUtil.getStringByKey(app(), PreferencesUtil.ADS_URL).endsWith("/img/welcome_1.png"));
			// Marks this as a later start; the splash built next must then show an image in
			// ad_imageview.
			PreferencesUtil.putStringContent("isSecondStart", "yes");
			LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			assertNotNull(((ImageView) splash.findViewById(R.id.ad_imageview)).getDrawable());
		} finally {
			// Reset even when an assertion fails, since the field is static and outlives this
			// test.
			PreferencesUtil.VERSION_CODE_NEW_WELCOME = "0";
		}
	}

	@Test
	public void aNewWarningIsNotifiedOnceAndItsTapOpensItsDetail() throws Exception {
		// startHome schedules the polling alarm; its saved intent is reused to run PollingService
		// as the alarm would.
		AppStart.startHome();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
		TestAhnwApplication.idleUntil(() -> shadowOf(notifications).size() == 1);
		Notification warning = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("暴雨蓝色预警", shadowOf(warning).getContentText().toString());

		// A second poll with start id 2 gets the same warning and must not add a second
		// notification.
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 2);
		// There is no condition to wait for, so the looper is pumped for about a second (100
		// rounds of 10 ms) to give a second notification time to appear.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, shadowOf(notifications).size());

		// The notification's content intent, launched into MainActivity, must put
		// WarningSignalDetailFM in the content container.
		Intent tap = shadowOf(warning.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WarningSignalDetailFM);
	}

	@Test
	public void aWarningNotSeenYetIsNotifiedBesideOneSeen() throws Exception {
		RunCache.putCacheAndPreferences("city", "宿州");
		// NOTI_IDS holds warning ids, each followed by a comma; this poll must append 101 after
		// the 100 already there.
		PreferencesUtil.putStringContent(PollingService.NOTI_IDS, "100,");
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		TestAhnwApplication.idleUntil(() -> shadowOf(notifications).size() == 2);
		assertEquals("100,101,", PreferencesUtil.getStringByKey(app(), PollingService.NOTI_IDS));
		// Puts back 合肥, the default city.
		RunCache.putCacheAndPreferences("city", "合肥");
	}

	@Test
	public void withAutoLoadOffImagesLoadOnlyOnWifi() throws Exception {
		// With autoLoad off, the network type decides whether images load.
		AhnwApplication.autoLoad = false;
		try {
			connect(ConnectivityManager.TYPE_MOBILE);
			assertFalse(AhnwApplication.isWifi);
			// On mobile data the grid's icon is not fetched, so appIcon gives null after its wait.
			assertNull(appIcon());
			connect(ConnectivityManager.TYPE_WIFI);
			assertTrue(AhnwApplication.isWifi);
			// The result is ignored because the download can finish after appIcon's wait ends; the
			// wait below covers the rest.
			appIcon();
			TestAhnwApplication.idleUntil(() -> AhnwApplication.getBitmapFromMemoryCache(
					System.getProperty("ahnw.host") + "/img/app_video.png") != null);
		} finally {
			AhnwApplication.autoLoad = true;
		}
	}

	/** The device connects to a network of that type, and Android tells the app. */
	static void connect(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available network of the given type, subtype 0.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast lets the app update AhnwApplication.isWifi; idling the main looper
		// delivers it before the caller reads the flag.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first icon of the more-apps grid as the service sent it, or null when none was fetched. */
	static android.graphics.Bitmap appIcon() throws Exception {
		MoreAppActivity apps = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
		final GridView grid = (GridView) apps.findViewById(R.id.lv_more_app_activity);
		TestAhnwApplication.idleUntil(() -> grid.getAdapter() != null);
		String url = System.getProperty("ahnw.host") + "/img/app_video.png";
		// Up to 50 rounds of 10 ms, about half a second, pumping the looper between sleeps so a
		// background download can post its result.
		for (int i = 0; i < 50 && AhnwApplication.getBitmapFromMemoryCache(url) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return AhnwApplication.getBitmapFromMemoryCache(url);
	}
}
