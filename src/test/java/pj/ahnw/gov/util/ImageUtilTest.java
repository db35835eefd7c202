/*
 * Exercises ImageUtil downloads against the test's image host. A download with a target size must
 * reach its ImageView, the listener and the cache, while one made with autoLoad off and no Wi-Fi
 * must produce nothing. A second test runs DownWelcomeImageService and checks the address it
 * stores and the cached original. Both listener callbacks write to the loaded field, which the
 * first test polls.
 */
package pj.ahnw.gov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.service.DownWelcomeImageService;

/** Images from the service's image host: shown, cached, and not fetched when the user turned that off. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	/**
	 * Set by either callback, so an error also ends the wait and the assertions after it decide
	 * the outcome.
	 */
	private BitmapResponse loaded;

	private final ImgLoadListener listener = new ImgLoadListener() {
		@Override
		public void afterDownLoad(BitmapResponse response) {
			loaded = response;
		}

		@Override
		public void onDownLoadError(BitmapResponse response) {
			loaded = response;
		}
	};

	@Test
	public void downloadedImageReachesItsViewAndTheCacheUnlessAutoLoadIsOffWithoutWifi() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://img.example/img/expert_1.png";
		ImageView view = new ImageView(context);
		// The requested width of 100 must show up as the decoded bitmap's width.
		ImageUtil.downloadBitmapByOptions(url, view, new ImgOption().setImg_W(100).setImg_H(80), listener);
		TestAhnwApplication.idleUntil(() -> loaded != null);
		assertNotNull(loaded.bitmap);
		assertSame(view, loaded.view);
		assertEquals(100, loaded.bitmap.getWidth());
		assertNotNull(view.getDrawable());
		AhnwApplication.clearCache();
		// Found after clearCache, so the image outlives that clear.
		assertNotNull(ImageUtil.getBitmapFormCache(url, new ImgOption()));

		loaded = null;
		AhnwApplication.autoLoad = false;
		// Both are set because autoLoad off alone still fetches on Wi-Fi.
		AhnwApplication.isWifi = false;
		try {
			ImageUtil.downloadBitmapByOptions("http://img.example/img/expert_2.png", view, new ImgOption(), listener);
			// There is nothing to wait for, so a fixed 300 ms pause and one looper drain give a
			// download time to report.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(loaded);
			assertNull(ImageUtil.getBitmapFormCache("http://img.example/img/expert_2.png", new ImgOption()));
		} finally {
			AhnwApplication.autoLoad = true;
		}
	}

	@Test
	public void welcomeImageIsFetchedAndItsAddressKeptForTheNextStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildService(DownWelcomeImageService.class).create().startCommand(0, 1);
		TestAhnwApplication.idleUntil(() -> PreferencesUtil.getStringByKey(context, PreferencesUtil.ADS_URL) != null);
		String url = PreferencesUtil.getStringByKey(context, PreferencesUtil.ADS_URL);
		assertEquals(System.getProperty("ahnw.host") + "/img/welcome_1.png", url);
		// The address just read from preferences must find the unscaled original in the cache.
		assertNotNull(ImageUtil.getOriginalBitmapFormCache(url, new ImgOption()));
	}
}
