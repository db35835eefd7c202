/*
 * Covers the 更多 tab and what it leads to: system settings, skins, about us, the more-apps list,
 * and the home grid edited in CustomNavigationActivity. The settings part covers the ask button,
 * image auto-loading, cache clearing and the update check. more() starts home, switches to the tab
 * and taps one row. Other activities are built by hand from the intent that the main activity
 * recorded as its next started one. Several checks look past the screen, into static fields,
 * shared preferences and files under external storage.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.CustomNavigationActivity;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.MoreAppActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

/** The 更多 tab (MoreFM): settings, skin, about us, more apps and the grid's customisation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {

	/**
	 * Runs all work that is due now on the main looper, without moving the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home, then the 更多 tab and one of its rows. */
	static MainActivity more(String row) throws Exception {
		MainActivity main = AppStart.startHome();
		main.findViewById(R.id.main_more_btn).performClick();
		idle();
		AppStart.tap(main.getWindow().getDecorView(), row);
		return main;
	}

	@Test
	public void settingsSwitchTheAskButtonAndImageLoadingAndClearTheCache() throws Exception {
		MainActivity main = more("系统设置");
		main.findViewById(R.id.suspension_btn).performClick();
		// addQuestionBtn is a static field of MainActivity, so its visibility is read without a
		// view lookup. The ahnw preference haveSuspension records the off state.
		assertEquals(View.GONE, MainActivity.addQuestionBtn.getVisibility());
		assertFalse(main.getSharedPreferences("ahnw", 0).getBoolean("haveSuspension", true));
		main.findViewById(R.id.suspension_btn).performClick();
		assertEquals(View.VISIBLE, MainActivity.addQuestionBtn.getVisibility());

		main.findViewById(R.id.autoload_switch_btn).performClick();
		assertFalse(AhnwApplication.autoLoad);
		// The preference stores auto_load as the string "false", while the static autoLoad flag
		// changes at once.
		assertEquals("false", PreferencesUtil.getStringByKey(main, "auto_load"));
		main.findViewById(R.id.autoload_switch_btn).performClick();
		assertTrue(AhnwApplication.autoLoad);

		// A one-byte file is placed in the image cache folder, so its removal proves the clearing
		// reached that folder.
		File cached = new File(Environment.getExternalStorageDirectory() + "/ahnw/image/cached.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		AppStart.tap(main.getWindow().getDecorView(), "清除缓存");
		TestAhnwApplication.idleUntil(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	static List<String> titles(View grid) {
		List<String> titles = new ArrayList<String>();
		// Titles are read from the adapter, not from the visible views, so tiles scrolled out of
		// view are counted as well.
		for (int i = 0; i < ((GridView) grid).getAdapter().getCount(); i++) {
			titles.add(((pj.ahnw.gov.model.NavigationModel) ((GridView) grid).getAdapter().getItem(i)).title);
		}
		return titles;
	}

	@Test
	public void theTileOpensTheGridToReorderCutAndAddToAndHomeShowsItAfterReturnAndRestart() throws Exception {
		MainActivity main = AppStart.startHome();
		((GridView) main.findViewById(R.id.main_nav_gv)).setSelection(9);
		idle();
		AppStart.tap(main.findViewById(R.id.main_nav_gv), "自定义导航");
		// The tap only records an intent, so the editor activity is built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		CustomNavigationActivity custom = Robolectric.buildActivity(CustomNavigationActivity.class, intent).setup().get();
		View root = custom.getWindow().getDecorView();
		GridView grid = (GridView) custom.findViewById(R.id.dragGridView);

		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		// A press on the first tile, then a move onto the third and a release, all sharing the
		// down time t. The second of idling before the move lets the press turn into a long press,
		// so a drag begins.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		idle();

		// In delete mode two tiles are ticked, and the confirm button's label counts them as
		// 确认删除（2）.
		AppStart.tap(root, "删除");
		AppStart.tap(grid, "我要咨询");
		AppStart.tap(grid, "乡村印象");
		AppStart.tap(root, "确认删除（2）");

		AppStart.tap(root, "添加");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppStart.tap(dialog, "更换皮肤");
		((ListView) dialog.findViewById(R.id.dialog_nav_lv)).setSelection(11);
		idle();
		AppStart.tap(dialog, "专家中心");
		AppStart.tap(dialog, "添加");
		AppStart.tap(root, "返回");
		assertTrue(custom.isFinishing());

		// The order expected after the drag, the two removals and the two additions. The same list
		// must come back after a restart, so the grid must have been stored.
		List<String> expected = Arrays.asList("农业资讯", "农网视频", "气象农业", "专家咨询", "我要买卖", "行情分析",
				"病虫草害", "自定义导航", "更换皮肤", "专家中心");
		// Pause followed by resume brings main back to the front as it would be after the editor
		// closes. The grid is then checked against the expected list.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		idle();
		assertEquals(expected, titles(main.findViewById(R.id.main_nav_gv)));
		MainActivity restarted = AppStart.home(AppStart.laterRun());
		assertEquals(expected, titles(restarted.findViewById(R.id.main_nav_gv)));
	}

	@Test
	public void anUpdateIsOfferedToAnOlderVersionAndAForeignApkIsNotInstalled() throws Exception {
		MainActivity main = more("系统设置");
		// The start's own update check shows this toast first. Waiting for it and then resetting
		// keeps it from answering the button's check.
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("当前版本已经是最新版了，不需要更新")); // the start's check
		ShadowToast.reset();
		AppStart.tap(main.getWindow().getDecorView(), "检查更新");
		TestAhnwApplication.idleUntil(() -> "当前版本已经是最新版了，不需要更新".equals(ShadowToast.getTextOfLatestToast()));

		// Setting this package's versionCode to 0 makes the installed version older, so the next
		// check offers an update.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		AppStart.tap(main.getWindow().getDecorView(), "检查更新");
		TestAhnwApplication.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("新版本特征:\n首个版本"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the service's placeholder is no apk signed as this app: it is deleted, not installed
		TestAhnwApplication.idleUntil(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The downloaded file is not left behind and no install activity is started.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/ahnw/update/ahnw.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void eachSkinRecoloursTheBarAtOnceAndTheLastIsKeptAfterARestart() throws Exception {
		MainActivity main = more("更换皮肤");
		String[] names = { "蓝色", "青色", "粉色", "红色" };
		int[] styles = { R.style.BlueTheme, R.style.CyanTheme, R.style.BlackTheme, R.style.RedTheme };
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < names.length; i++) {
			AppStart.tap(main.getWindow().getDecorView(), names[i]);
			// style_resid holds the chosen style's resource id as a decimal string.
			assertEquals(styles[i] + "", PreferencesUtil.getStringByKey(main, "style_resid"));
			assertEquals(barColour(main, styles[i]), barColour(main));
			colours.add(barColour(main));
		}
		// Four distinct colours show that every skin really changed the bar.
		assertEquals(4, colours.size());
		RunCache.initDataToCache(main);
		MainActivity restarted = AppStart.home(AppStart.laterRun());
		// The restarted home must show the red bar, the colour of the last skin chosen.
		assertEquals(barColour(main, R.style.RedTheme), barColour(restarted));
	}

	static int barColour(MainActivity main) {
		// Expects the bottom bar's background to be a ColorDrawable; any other drawable type
		// throws ClassCastException.
		return ((ColorDrawable) main.findViewById(R.id.main_buttom_nav).getBackground()).getColor();
	}

	static int barColour(MainActivity main, int style) {
		// The colour that a style sets for bar_background, or 0 if it sets none. It is compared
		// with the live bar to check that the skin applied at once.
		return main.obtainStyledAttributes(style, R.styleable.ResourceStyle).getColor(R.styleable.ResourceStyle_bar_background, 0);
	}

	@Test
	public void aboutUsAndMoreAppsWhoseTapOpensTheDownload() throws Exception {
		MainActivity main = more("关于我们");
		assertTrue(HomeJobsTest.texts(main).containsAll(Arrays.asList("关于我们", "版本 1.0")));
		HomeJobsTest.back(main);

		AppStart.tap(main.getWindow().getDecorView(), "更多应用");
		MoreAppActivity apps = Robolectric.buildActivity(MoreAppActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final GridView grid = (GridView) apps.findViewById(R.id.lv_more_app_activity);
		TestAhnwApplication.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(AppStart.visibleTexts(grid).containsAll(Arrays.asList("农网视频", "农资商城", "天气助手", "农技问答")));
		AppStart.tap(grid, "农资商城");
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The download link is built on the host given in the ahnw.host system property.
		assertEquals(System.getProperty("ahnw.host") + "/files/app_shop.apk", open.getDataString());
	}
}
