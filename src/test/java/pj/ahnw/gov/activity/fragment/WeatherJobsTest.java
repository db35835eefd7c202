package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.activity.wheelactivity.SelectLoactionActivity;
import pj.ahnw.gov.activity.wheelactivity.WheelView;
import pj.ahnw.gov.util.RunCache;

/** Weather and farming (issue 22): the hub, warnings, forecasts, advice, science picture, city and customisation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobsTest {

	/** Runs the main looper until the screen shows text (replies come from other threads). */
	static List<String> until(MainActivity main, String text) throws Exception {
		TestAhnwApplication.idleUntil(() -> texts(main).contains(text));
		return texts(main);
	}

	static List<String> texts(MainActivity main) {
		return AppStart.visibleTexts(main.getWindow().getDecorView());
	}

	/** The home screen's weather area opens the hub; returns once the hub shows its indices. */
	static MainActivity hub() throws Exception {
		MainActivity main = AppStart.startHome();
		main.findViewById(R.id.weather_ll).performClick();
		until(main, "运动");
		return main;
	}

	/** CustomInfoFM's 切换城市, then the wheels (province, city) and 确定 of SelectLoactionActivity. */
	static void chooseCity(MainActivity main, int province, int city) {
		AppStart.tap(main.getWindow().getDecorView(), "切换城市");
		Intent intent = shadowOf(main).getNextStartedActivity();
		SelectLoactionActivity picker = Robolectric.buildActivity(SelectLoactionActivity.class, intent).setup().get();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(city);
		picker.findViewById(R.id.confirm_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(MainActivity main) {
		main.findViewById(R.id.back_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hubShowsTheCitysWeatherAndFarmingAndDrawsItFromTheCacheNextTime() throws Exception {
		MainActivity main = AppStart.startHome();
		AppStart.tap(main.getWindow().getDecorView(), "气象农业");
		List<String> texts = until(main, "运动");
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("合肥", "26℃", "21℃ ~ 30℃", "多云转晴",
				"有预警信息", "天气较好，适宜晨练", "较舒适", "适宜穿短袖衣物", "阳光充足，适宜晾晒", "抢收小麦，适时播种夏玉米")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppStart.screenshot(main, new File("target/weather-hub.png"));

		AppStart.tap(main.getWindow().getDecorView(), "详情");
		assertTrue(until(main, "夏收夏种农事提示").toString(), true);
		back(main);
		back(main);
		// Within the hour the hub is drawn from its cache at once, before any reply.
		AppStart.tap(main.getWindow().getDecorView(), "气象农业");
		assertTrue(texts(main).toString(), texts(main).contains("天气较好，适宜晨练"));
	}

	@Test
	public void warningsOneOpensItsDetailSeveralOpenTheList() throws Exception {
		MainActivity main = hub();
		AppStart.tap(main.getWindow().getDecorView(), "有预警信息");
		List<String> texts = until(main, "合肥市气象台");
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("暴雨", "蓝色", "2014-06-20",
				"2014-06-21 06:00:00", "注意田间排水，防范农田渍涝", "预计今天夜里到明天白天有暴雨")));
		back(main);

		main.findViewById(R.id.city_tv_weather_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseCity(main, 0, 1);
		back(main);
		until(main, "东风2级，注意排涝");
		AppStart.tap(main.getWindow().getDecorView(), "有预警信息");
		assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("大风黄色预警", "暴雨黄色预警")));
		AppStart.tap(main.getWindow().getDecorView(), "大风黄色预警");
		texts = until(main, "加固大棚，停止露天作业");
		assertTrue(texts.toString(), texts.contains("芜湖市气象台"));
	}

	@Test
	public void chosenCityDrivesTheHubAndTheHomeAndIsKeptAfterARestart() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.custominfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(main).toString(), texts(main).contains("合肥"));
		chooseCity(main, 0, 1);
		assertTrue(texts(main).toString(), texts(main).contains("芜湖"));
		back(main);
		List<String> texts = until(main, "东风2级，注意排涝");
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("芜湖", "27℃", "小雨", "有降雨，不宜晾晒")));
		back(main);
		until(main, "22℃ ~ 31℃");

		// A restart reads the kept city before the home screen asks for its weather.
		RunCache.putCache(RunCache.CITY, "合肥");
		RunCache.initDataToCache(AhnwApplication.getContext());
		MainActivity restarted = AppStart.home(AppStart.laterRun());
		assertTrue(texts(restarted).toString(), texts(restarted).contains("芜湖"));
		assertTrue(until(restarted, "22℃ ~ 31℃").toString(), true);
	}

	@Test
	public void locationSetsTheCityOnlyWhenItHasAFix() throws Exception {
		MainActivity main = AppStart.startHome();
		main.findViewById(R.id.main_more_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menu_info_custom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try {
			System.clearProperty("baidu.location.city");
			AppStart.tap(main.getWindow().getDecorView(), "定位");
			assertEquals("合肥", RunCache.getForCache(RunCache.CITY));
			System.setProperty("baidu.location.city", "芜湖市");
			AppStart.tap(main.getWindow().getDecorView(), "定位");
			assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
			assertEquals("芜湖", RunCache.getForCache(RunCache.CITY));
			assertTrue(texts(main).toString(), texts(main).contains("芜湖"));
		} finally {
			System.clearProperty("baidu.location.city");
		}
	}

	@Test
	public void aCityWithoutWeatherRecordsShowsTheRefreshFailure() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.custominfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseCity(main, 1, 0);
		assertEquals("南京", RunCache.getForCache(RunCache.CITY));
		back(main);
		TestAhnwApplication.idleUntil(() -> "天气刷新失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
