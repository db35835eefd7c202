/*
 * Drives the app's video screens end to end under Robolectric. Each test opens the home screen,
 * enters the video grid through videos(), then taps visible texts and idles the main looper until
 * the replies are drawn. path() reads the stream or file the player was given from the VideoView
 * shadow. download() confirms the download dialog, which leaves a request on the shadowed
 * DownloadManager and a row in the offline store. The offline tests use file() to write small
 * files into the ahnw/video folder that the downloads target, so the offline list and player can
 * find them.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.database.OfflineVideoDBService;
import pj.ahnw.gov.model.VideoModel;

/** 农网视频 (list, types, search, paging), playing with related videos and download, offline videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoJobsTest.LegacyDownloadRequest.class)
public class VideoJobsTest {

	/**
	 * DownloadManager.Request as Android runs it for this app (target SDK 22, legacy external storage):
	 * any folder of the external storage may take the file (Robolectric's request allows only the
	 * standard folders from SDK 29 on, whatever the target).
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the real Request here, so the override can call its own
		 * setDestinationUri.
		 */
		@RealObject
		private DownloadManager.Request request;

		/**
		 * The external public directory is resolved here instead of by the shadow, and the request
		 * points at subPath inside it; the play test expects the result to end in
		 * ahnw/video/video_3.mp4.
		 */
		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			// The folder is created when missing; mkdirs also returns false for a folder that
			// already exists, so its result is not checked.
			dir.mkdirs();
			// setDestinationUri returns the same Request, so callers can keep chaining as they
			// would on the real method.
			return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
		}
	}

	/**
	 * The first page lacks the list's last row, so the pulls must bring it in before the type
	 * panel and the search narrow the list.
	 */
	@Test
	public void videoListPagesOlderFiltersByTypeAndSearches() throws Exception {
		MainActivity main = videos(AppStart.startHome());
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.containsAll(List.of("在线视频", "专家详解水稻病虫害", "稻飞虱、纹枯病的识别与防治")));
		assertFalse(texts.toString(), texts.contains("家庭农场经营管理"));
		// The last row's text, which was absent from the first page, is what the pulls must make
		// appear.
		AppStart.pullBothWays(main.findViewById(R.id.expert_video_gv), "家庭农场经营管理");
		AppStart.screenshot(main, new File("target/videos.png"));

		// The type panel (getVideoTypes): a parent opens its kinds, a kind lists its videos.
		// (the types come from getVideoTypes, or from their cached reply read a second after the screen opens)
		java.lang.reflect.Field fathers = PageExpertVideoFm.class.getDeclaredField("fatherTypes");
		fathers.setAccessible(true);
		Object page = main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The type panel is built from fatherTypes, so the taps below wait until the page holds
		// them.
		TestAhnwApplication.idleUntil(() -> fathers.get(page) != null);
		AppStart.tap(root(main), "分类");
		AppStart.tap(root(main), "养殖技术");
		AppStart.tap(root(main), "水产");
		// the kind's list has replaced the whole one (its last row was shown before)
		TestAhnwApplication.idleUntil(() -> AppStart.find(root(main), "家庭农场经营管理") == null);
		// until waits for the text and returns the visible texts of that moment.
		texts = AppStart.until(main, "河蟹生态养殖");
		assertTrue(texts.toString(), texts.contains("夏季水产养殖管理") && !texts.contains("专家详解水稻病虫害"));

		// searchDialog is a static field read right after the click, so the click must create the
		// dialog before returning.
		main.findViewById(R.id.show_search_btn).performClick();
		((EditText) BaseFragment.searchDialog.findViewById(R.id.search_et_dialog)).setText("小麦");
		BaseFragment.searchDialog.findViewById(R.id.search_btn_dialog).performClick();
		AppStart.until(main, "小麦高产栽培");
		texts = AppStart.visibleTexts(root(main));
		// The search result replaces the kind's list, so the crab row from the earlier filter must
		// be gone.
		assertTrue(texts.toString(), texts.contains("小麦赤霉病防治") && !texts.contains("河蟹生态养殖"));
	}

	/**
	 * Each video's stream path is the ahnw.host property plus /files/video_<id>.mp4, e.g. id 2 for
	 * the first video and id 3 for the related one.
	 */
	@Test
	public void playShowsTheStreamAndRelatedVideosAndDownloadsForOffline() throws Exception {
		MainActivity main = videos(AppStart.startHome());
		AppStart.tap(root(main), "水稻机插秧技术");
		// The related row is the last thing drawn on the play screen, so waiting for it means the
		// screen is complete.
		AppStart.until(main, "小麦赤霉病防治");
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.containsAll(List.of("播放视频", "水稻机插秧技术", "机插秧育秧与栽插要点", "相关视频")));
		assertEquals(System.getProperty("ahnw.host") + "/files/video_2.mp4", path(main));

		// A related video plays in place.
		AppStart.tap(root(main), "小麦赤霉病防治");
		AppStart.until(main, "抽穗扬花期的防治");
		assertEquals(System.getProperty("ahnw.host") + "/files/video_3.mp4", path(main));

		// The download saves video 3 in the offline store and queues one request; the last index,
		// count minus one, is the request just made.
		download(main);
		assertNotNull(new OfflineVideoDBService().getSingleMode(3));
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
		assertEquals(System.getProperty("ahnw.host") + "/files/video_3.mp4", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("ahnw/video/video_3.mp4"));
	}

	/**
	 * Only the first download gets a file, so opening the offline list drops the second row (id 4)
	 * from the store. The kept video plays from its local path, and deleting it removes both the
	 * file and its row (id 2).
	 */
	@Test
	public void offlineVideosPlayFromTheirFileAndAreDeletedWithIt() throws Exception {
		MainActivity main = videos(AppStart.startHome());
		AppStart.tap(root(main), "水稻机插秧技术");
		download(main);
		// Back leaves the play screen; the one-second idle lets the grid show again before the
		// next video is tapped.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppStart.tap(root(main), "小麦高产栽培");
		download(main);
		// The first download finished; the second never did (no file): its row goes.
		File file = file("video_2.mp4");

		// The login below starts from a logged-out state, so it goes through the login screen.
		AhnwApplication.loginUser = null;
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(main), "我的");
		AppStart.tap(root(main), "离线视频管理");
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.contains("水稻机插秧技术") && !texts.contains("小麦高产栽培"));
		assertNull(new OfflineVideoDBService().getSingleMode(4));

		AppStart.tap(root(main), "水稻机插秧技术");
		AppStart.until(main, "相关视频");
		assertEquals(file.getPath(), path(main));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The offline grid's item with view id 2 is clicked before its 删除 action is tapped.
		main.findViewById(R.id.offline_video_gv).findViewById(2).performClick();
		AppStart.tap(root(main), "删除");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the deletion posted by the confirm button before the list, the file and the
		// store are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppStart.visibleTexts(root(main)).contains("水稻机插秧技术"));
		assertFalse(file.exists());
		assertNull(new OfflineVideoDBService().getSingleMode(2));
	}

	/**
	 * Video 99 is only in the offline store and on disk, so the service has no details for it: a
	 * toast reports it missing, yet the player still gets the local file.
	 */
	@Test
	public void offlineVideoTheServiceNoLongerHasStillPlaysAndShowsTheError() throws Exception {
		new OfflineVideoDBService().saveCollectModel(new VideoModel(99, "已下架的视频", "2014-05-01", "",
				"2014-05-01 10:00:00", System.getProperty("ahnw.host") + "/files/video_99.mp4"));
		File file = file("video_99.mp4");
		MainActivity main = AppStart.startHome();
		AhnwApplication.loginUser = null;
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(main), "我的");
		AppStart.tap(root(main), "离线视频管理");
		AppStart.tap(root(main), "已下架的视频");
		// The toast appears after the failed reply, so the test waits for it rather than reading
		// it once.
		TestAhnwApplication.idleUntil(() -> "该视频不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(file.getPath(), path(main));
	}

	// ---------------------------------------------------------------- steps

	private static View root(MainActivity main) {
		// The decor view is the root that all text lookups and taps walk.
		return main.getWindow().getDecorView();
	}

	/** The grid's 农网视频, once its first page shows. */
	private static MainActivity videos(MainActivity main) throws Exception {
		AppStart.tap(root(main), "农网视频");
		// The two-second idle lets the first page's request and drawing run before waiting on its
		// first row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppStart.until(main, "专家详解水稻病虫害");
		return main;
	}

	/** 下载 on the play screen, then 立即下载. */
	private static void download(MainActivity main) throws Exception {
		// The 下载 button shows only once the play screen has its details, so it is waited for
		// before being tapped.
		AppStart.until(main, "下载");
		AppStart.tap(root(main), "下载");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the dialog's positive button posted, i.e. the saved row and the queued
		// request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The video's path the player was given. */
	private static String path(MainActivity main) {
		// The shadow keeps the path passed to setVideoPath, so a stream URL or a local file path
		// can be compared as text.
		return shadowOf((VideoView) main.findViewById(R.id.expert_vv)).getVideoPath();
	}

	/** A downloaded video file in the app's video folder. */
	private static File file(String name) throws Exception {
		// The path matches the folder that download destinations end in. Three bytes are enough
		// for the file to exist and be non-empty.
		File file = new File(Environment.getExternalStorageDirectory() + "/ahnw/video/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}
}
