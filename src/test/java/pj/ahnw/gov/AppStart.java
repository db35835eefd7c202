package pj.ahnw.gov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.LauncherActivity;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;

/**
 * The app's start, as Android starts it, in its host Robolectric, against the service stand-in that
 * TestAhnwApplication starts on this machine: the application, LauncherActivity's first run (the intro
 * pager and its last page's button) and a later run (the splash, then MainActivity after the ad time),
 * ending on MainActivity's home screen. It prints what the screen shows and writes
 * target/start-home.png. Not a test (it asserts nothing); README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("first run -> " + firstRun().getComponent().getShortClassName());
		Intent main = laterRun();
		System.out.println("later run -> " + main.getComponent().getShortClassName());
		Activity home = home(main);
		System.out.println("home screen shows:");
		for (String text : visibleTexts(home.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File("target/start-home.png");
		screenshot(home, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** First run: the intro pager; its last page's button opens the returned intent. */
	public static Intent firstRun() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ViewPager pager = (ViewPager) launcher.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		launcher.findViewById(R.id.goMainBtn).performClick();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** A later run: the splash, which opens the returned intent once the ad time has passed. */
	public static Intent laterRun() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** MainActivity from the launcher's intent, once the home screen shows the stand-in's weather. */
	public static MainActivity home(Intent intent) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestAhnwApplication.idleUntil(() -> ((TextView) main.findViewById(R.id.current_tv_weather)).length() > 0);
		return main;
	}

	/**
	 * From the start to the home screen: the first run's intro, then MainActivity, once the start's update
	 * check has answered too (its toast would otherwise come in the middle of a job).
	 */
	public static MainActivity startHome() throws Exception {
		MainActivity main = home(firstRun());
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("当前版本已经是最新版了，不需要更新"));
		return main;
	}

	/**
	 * Logs in as a user does (after any earlier user is forgotten, with the account MainFM would log in
	 * again when the 我的 tab pops back to it): the 我的 tab opens LoginFM; the name, the password, 登录;
	 * then the reply.
	 */
	public static void login(MainActivity main, String username, String password) throws Exception {
		AhnwApplication.loginUser = null;
		PreferencesUtil.putStringContent("password", "");
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) main.findViewById(R.id.username_et_login)).setText(username);
		((TextView) main.findViewById(R.id.password_et_login)).setText(password);
		main.findViewById(R.id.login_btn_login).performClick();
		TestAhnwApplication.idleUntil(() -> AhnwApplication.loginUser != null && AhnwApplication.loginUser.id != null
				&& !AhnwApplication.loginUser.id.isEmpty());
	}

	/**
	 * Taps the shown text as a user does: an item of a list or grid is clicked through its adapter
	 * view, anything else through the nearest clickable view holding the text.
	 */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("not shown: " + text + " in " + visibleTexts(root));
		}
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("nothing to tap holds: " + text);
	}

	/** Runs the main looper until the activity shows text (replies come late); the texts then shown. */
	public static List<String> until(Activity activity, String text) throws Exception {
		View root = activity.getWindow().getDecorView();
		try {
			TestAhnwApplication.idleUntil(() -> find(root, text) != null);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ": " + text + " not in " + visibleTexts(root));
		}
		return visibleTexts(root);
	}

	/** The first shown TextView whose text is text. */
	public static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the shown TextViews (buttons included), in view order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Pulls as a user does: the list (a pull-to-refresh view's own list, or the view itself) is scrolled
	 * to its end (up, for older rows) or its start (down, for newer ones), then a finger drags over the
	 * view from 80% of its height to 10% (up) or back (down); then the main looper runs for a second and
	 * until the view's 正在加载... has closed (the screen has the reply, an empty one too).
	 */
	public static void pull(View view, boolean up) throws Exception {
		View list = view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView()
				: view instanceof com.handmark.pulltorefresh.library.PullToRefreshBase
						? ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) view).getRefreshableView() : view;
		if (list instanceof AbsListView) {
			((AbsListView) list).setSelection(up ? ((AbsListView) list).getCount() - 1 : 0);
		} else {
			list.scrollTo(0, up ? 100000 : 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		float from = view.getHeight() * (up ? 0.8f : 0.1f), to = view.getHeight() * (up ? 0.1f : 0.8f);
		float x = view.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestAhnwApplication.idleUntil(() -> !visibleTexts(view).toString().contains("正在加载..."));
	}

	/**
	 * A pull-to-refresh list's pulls in both orders, once it shows its first page: down (nothing newer),
	 * then up reaches the oldest row; up past the end, then down keeps it.
	 */
	public static void pullBothWays(View view, String oldest) throws Exception {
		AbsListView list = (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView();
		TestAhnwApplication.idleUntil(() -> list.getCount() > 0);
		Callable<Boolean> shown = () -> {
			list.setSelection(list.getCount() - 1);
			return find(view, oldest) != null;
		};
		pull(view, false);
		pull(view, true);
		TestAhnwApplication.idleUntil(shown);
		pull(view, true);
		pull(view, false);
		TestAhnwApplication.idleUntil(shown);
	}

	/** A picture of the activity's window (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		endAnimations(root);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Screen changes animate, and nothing draws frames here: the old screens would stay drawn. */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
