/*
 * Drives the weather and farming hub and its sub-screens under Robolectric, starting each test
 * from the home screen. The tests share helpers: hub() opens the hub and waits for its reply,
 * chooseCity() runs the location picker activity from the intent the app started, and back() taps
 * the title bar's back button. search(), chooseType() and customTile() open the shared search
 * dialog, type panel and customisation tiles. Assertions read visible texts, list row counts, the
 * fragment in the content container and, by reflection, the WeatherView's models. The chosen city
 * lives in RunCache, and the time of the hub's last request is stored in preferences under
 * getWeatherInfos; the cache test rewrites that time to cross the one-hour limit.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.model.WeatherModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.WeatherView;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/** Weather and farming: the hub, warnings, forecasts, advice, science picture, city and customisation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobsTest {

	/**
	 * The decor view's visible texts are the screen's whole state as far as most assertions go.
	 */
	static List<String> texts(MainActivity main) {
		return AppStart.visibleTexts(main.getWindow().getDecorView());
	}

	/** The home screen's weather area opens the hub; returns once the hub shows its indices. */
	static MainActivity hub() throws Exception {
		MainActivity main = AppStart.startHome();
		// Tapping the home screen's weather area opens the hub.
		main.findViewById(R.id.weather_ll).performClick();
		// the hub is open and its reply has come: its warnings line is set
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.custominfo) != null
				&& ((TextView) main.findViewById(R.id.warning_signal_tv)).length() > 0);
		// Both checks are needed: the custominfo view alone shows that the hub is open, but its
		// reply may not be drawn yet.
		return main;
	}

	/** CustomInfoFM's 切换城市, then the wheels (province, city) and 确定 of SelectLoactionActivity. */
	static void chooseCity(MainActivity main, int province, int city) {
		AppStart.tap(main.getWindow().getDecorView(), "切换城市");
		// Robolectric does not start the activity itself; getNextStartedActivity hands back the
		// intent the app sent, and the picker is built from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup takes the picker through create, start and resume, so its wheels are filled before
		// items are set.
		SelectLoactionActivity picker = Robolectric.buildActivity(SelectLoactionActivity.class, intent).setup().get();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(city);
		// The province wheel is set before the city wheel, so the city index picks from that
		// province's cities, e.g. (0, 1) gives 芜湖, (0, 2) 蚌埠 and (1, 0) 南京.
		picker.findViewById(R.id.confirm_tv).performClick();
		// Idling runs what the picker's confirm posted, so the new city is in place when the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(MainActivity main) {
		// Each back pops one screen and idles so the previous one is drawn before the next lookup.
		main.findViewById(R.id.back_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Shows the hub's first reply, then its cache: within the hour it is drawn from the cache with
	 * no request, and an hour later a new request is sent.
	 */
	@Test
	public void hubShowsTheCitysWeatherAndFarmingAndDrawsItFromTheCacheNextTime() throws Exception {
		MainActivity main = AppStart.startHome();
		AppStart.tap(main.getWindow().getDecorView(), "气象农业");
		List<String> texts = AppStart.until(main, "天气较好，适宜晨练");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("合肥", "26℃", "21℃ ~ 30℃", "多云转晴",
				"有预警信息", "天气较好，适宜晨练", "较舒适", "适宜穿短袖衣物", "阳光充足，适宜晾晒", "抢收小麦，适时播种夏玉米")));
		// The extra second lets late drawing finish before the screenshot is written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppStart.screenshot(main, new File("target/weather-hub.png"));

		// 详情 opens the farming tip as an article.
		AppStart.tap(main.getWindow().getDecorView(), "详情");
		AppStart.until(main, "夏收夏种农事提示");
		assertTrue(shows(main, NewsDetailFM.class));
		back(main);
		// The first back leaves the article and the second leaves the hub.
		back(main);
		// the first reply's thread writes the hub's cache
		TestAhnwApplication.idleUntil(() -> FileCacheUtil.getResponseFromCache(RequestTag.getWeatherInfos).data != null);
		// Within the hour the hub is drawn from its cache at once, before any reply, and asks nothing.
		String asked = PreferencesUtil.getStringByKey(main, "getWeatherInfos");
		// The texts are checked right after the tap with no idle, so they can only come from the
		// cache.
		AppStart.tap(main.getWindow().getDecorView(), "气象农业");
		assertTrue(texts(main).toString(), texts(main).contains("天气较好，适宜晨练"));
		// The stored request time is unchanged, which shows that no request was sent.
		assertEquals(asked, PreferencesUtil.getStringByKey(main, "getWeatherInfos"));
		// An hour later it asks again.
		back(main);
		// 3600001 ms is one millisecond past an hour, so the next opening counts as due.
		PreferencesUtil.putStringContent("getWeatherInfos", (System.currentTimeMillis() - 3600001L) + "");
		AppStart.tap(main.getWindow().getDecorView(), "气象农业");
		// A stored time under a minute old shows the hub sent a fresh request on opening.
		assertTrue(System.currentTimeMillis() - Long.parseLong(PreferencesUtil.getStringByKey(main, "getWeatherInfos")) < 60000L);
	}

	/**
	 * With one warning, 有预警信息 opens its detail. After switching to 芜湖, which has two warnings, it
	 * opens the list, and one entry opens its detail.
	 */
	@Test
	public void warningsOneOpensItsDetailSeveralOpenTheList() throws Exception {
		MainActivity main = hub();
		AppStart.tap(main.getWindow().getDecorView(), "有预警信息");
		List<String> texts = AppStart.until(main, "合肥市气象台");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("暴雨", "蓝色", "2014-06-20",
				"2014-06-21 06:00:00", "注意田间排水，防范农田渍涝", "预计今天夜里到明天白天有暴雨")));
		back(main);

		// The city line opens the customisation screen where 切换城市 is shown.
		main.findViewById(R.id.city_tv_weather_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseCity(main, 0, 1);
		back(main);
		// The wind text belongs to the new city's reply, so its arrival shows the hub redrew for
		// 芜湖.
		AppStart.until(main, "东风2级，注意排涝");
		AppStart.tap(main.getWindow().getDecorView(), "有预警信息");
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("大风黄色预警", "暴雨黄色预警")));
		AppStart.tap(main.getWindow().getDecorView(), "大风黄色预警");
		texts = AppStart.until(main, "加固大棚，停止露天作业");
		assertTrue(texts.toString(), texts.contains("芜湖市气象台"));
	}

	/**
	 * The city picked in the hub also changes the home screen's weather, and it survives a
	 * restart.
	 */
	@Test
	public void chosenCityDrivesTheHubAndTheHomeAndIsKeptAfterARestart() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.custominfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(main).toString(), texts(main).contains("合肥"));
		chooseCity(main, 0, 1);
		assertTrue(texts(main).toString(), texts(main).contains("芜湖"));
		back(main);
		List<String> texts = AppStart.until(main, "东风2级，注意排涝");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("芜湖", "27℃", "小雨", "有降雨，不宜晾晒")));
		back(main);
		// The home screen's range for 芜湖 shows the home weather follows the new city.
		AppStart.until(main, "22℃ ~ 31℃");

		// A restart reads the kept city before the home screen asks for its weather.
		RunCache.putCache(RunCache.CITY, "合肥");
		// Reloading from the kept store overwrites the 合肥 just put in memory; the restarted home
		// must then show 芜湖.
		RunCache.initDataToCache(AhnwApplication.getContext());
		MainActivity restarted = AppStart.home(AppStart.laterRun());
		assertTrue(texts(restarted).toString(), texts(restarted).contains("芜湖"));
		AppStart.until(restarted, "22℃ ~ 31℃");
	}

	@Test
	public void locationSetsTheCityOnlyWhenItHasAFix() throws Exception {
		// Enters the customisation screen from the more menu, which holds the 定位 button.
		MainActivity main = AppStart.startHome();
		main.findViewById(R.id.main_more_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menu_info_custom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// With no location property there is no fix, and the city stays the default 合肥.
			System.clearProperty("baidu.location.city");
			AppStart.tap(main.getWindow().getDecorView(), "定位");
			assertEquals("合肥", RunCache.getForCache(RunCache.CITY));
			// The located name carries the 市 suffix, and the city is stored without it, as the
			// assertion below expects.
			System.setProperty("baidu.location.city", "芜湖市");
			AppStart.tap(main.getWindow().getDecorView(), "定位");
			assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
			assertEquals("芜湖", RunCache.getForCache(RunCache.CITY));
			assertTrue(texts(main).toString(), texts(main).contains("芜湖"));
		} finally {
			// Clearing the property in finally keeps it from reaching later tests even when an
			// assertion fails.
			System.clearProperty("baidu.location.city");
		}
	}

	@Test
	public void aCityWithoutWeatherRecordsShowsTheRefreshFailure() throws Exception {
		// 南京 has no weather records, so the hub's refresh fails and a toast reports it.
		MainActivity main = hub();
		main.findViewById(R.id.custominfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseCity(main, 1, 0);
		assertEquals("南京", RunCache.getForCache(RunCache.CITY));
		back(main);
		// The toast comes after the failed reply, hence the wait.
		TestAhnwApplication.idleUntil(() -> "天气刷新失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachCityShowsItsOwnDaysAndFarmingTip() throws Exception {
		MainActivity main = hub();
		// Each city draws its own five days; the curve is compared in the "min~max " form that
		// curve() builds.
		TestAhnwApplication.idleUntil(() -> curve(main).equals("21~30 22~31 23~33 22~29 20~27 "));
		main.findViewById(R.id.custominfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseCity(main, 0, 2);
		back(main);
		AppStart.until(main, "北风2级，田间湿度大");
		// 蚌埠's curve must replace 合肥's, so the wait is on the exact new string.
		TestAhnwApplication.idleUntil(() -> curve(main).equals("20~29 21~30 22~32 21~28 19~26 "));
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("蚌埠", "25℃", "阴", "麦收后抢墒播种夏大豆")));
	}

	/** The days the hub's curve draws (WeatherView's models), "min~max " each. */
	@SuppressWarnings("unchecked")
	static String curve(MainActivity main) throws Exception {
		// models is private to WeatherView, so it is read by reflection.
		Field models = WeatherView.class.getDeclaredField("models");
		models.setAccessible(true);
		String days = "";
		for (WeatherModel day : (List<WeatherModel>) models.get(main.findViewById(R.id.weather_view))) {
			// Three days of 21~30, 22~31 and 23~33 give "21~30 22~31 23~33 ", with a trailing
			// space after each day.
			days += day.minTemperature + "~" + day.maxTemperature + " ";
		}
		return days;
	}

	/** The title bar's 搜索, the text, then the dialog's button. */
	static void search(MainActivity main, String text) {
		main.findViewById(R.id.show_search_btn).performClick();
		// The search dialog is the latest dialog shown after the click, and its text and button
		// are found inside it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_et_dialog)).setText(text);
		dialog.findViewById(R.id.search_btn_dialog).performClick();
		// Idling runs the search request's start; callers wait for its rows or toast themselves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rows(MainActivity main, int listId) {
		// The pull-to-refresh wrapper holds the real ListView, and its count is what the tests
		// compare.
		return ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView().getCount();
	}

	static boolean shows(MainActivity main, Class<?> screen) {
		// Only the fragment in the content container counts as the shown screen.
		return screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content));
	}

	/**
	 * The forecast list starts at 10 rows. After a refresh pull brings nothing new, a pull for
	 * more reaches 12. A search narrows it to one row that opens as an article, and the second tab
	 * lists the regional and industry rows.
	 */
	@Test
	public void forecastsPageToOlderRowsSearchAndOpenTheArticle() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.meteorological_forecast).performClick();
		AppStart.until(main, "合肥专业农业气象预报");
		assertEquals(10, rows(main, R.id.regional_forecast_listview));
		// Nothing newer comes down; the list keeps its cursors, so the pull up brings the older rows.
		AppStart.pull(main.findViewById(R.id.regional_forecast_listview), false);
		AppStart.pull(main.findViewById(R.id.regional_forecast_listview), true);
		// The older rows arrive in a later reply, so the count is waited for.
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.regional_forecast_listview) == 12);

		search(main, "夏播");
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.regional_forecast_listview) == 1);
		AppStart.tap(main.getWindow().getDecorView(), "夏播期农业气象预报");
		assertTrue(shows(main, NewsDetailFM.class));
		back(main);

		AppStart.tap(main.getWindow().getDecorView(), "区域、行业预报");
		assertTrue(AppStart.until(main, "江淮之间区域预报").contains("设施农业行业预报"));
	}

	/**
	 * The industry list grows to 11 rows with one pull. Each further pull for more reports that
	 * nothing is left, and the refresh pull keeps the 11 rows.
	 */
	@Test
	public void anEmptyPageEndsThePullSoTheNextPullAsksAgain() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.meteorological_forecast).performClick();
		AppStart.until(main, "合肥专业农业气象预报");
		AppStart.tap(main.getWindow().getDecorView(), "区域、行业预报");
		AppStart.until(main, "江淮之间区域预报");
		AppStart.pull(main.findViewById(R.id.industry_forecast_listview), true);
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.industry_forecast_listview) == 11);
		for (int i = 0; i < 2; i++) {
			// The toast record is cleared each round, so the wait sees this pull's toast and not
			// the one before.
			ShadowToast.reset();
			AppStart.pull(main.findViewById(R.id.industry_forecast_listview), true);
			TestAhnwApplication.idleUntil(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()));
		}
		// Nothing newer either: the older rows stay.
		AppStart.pull(main.findViewById(R.id.industry_forecast_listview), false);
		// The refresh found nothing newer, and the 11 rows loaded earlier stay.
		assertEquals(11, rows(main, R.id.industry_forecast_listview));
		search(main, "没有这样的预报");
		// A search with no match keeps the list and shows a toast.
		TestAhnwApplication.idleUntil(() -> "对不起，没有搜索到您想的找新闻".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The advice list starts at 10 rows. A search with no match shows a toast, and one that
	 * matches leaves one row that opens as an article.
	 */
	@Test
	public void farmingAdviceListsTheGuidanceSearchesAndOpensTheArticle() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.farming_advice).performClick();
		AppStart.until(main, "水稻插秧期农事建议");
		assertEquals(10, rows(main, R.id.regionalandindustry_proposal_listview));
		search(main, "大蒜");
		TestAhnwApplication.idleUntil(() -> "对不起，没有搜索到您想的找新闻".equals(ShadowToast.getTextOfLatestToast()));
		search(main, "蔬菜");
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.regionalandindustry_proposal_listview) == 1);
		AppStart.tap(main.getWindow().getDecorView(), "高温天气蔬菜管理建议");
		assertTrue(shows(main, NewsDetailFM.class));
	}

	/** Picks a child type in the right panel (the screen's getExpertTypes): its group, then the child. */
	static void chooseType(MainActivity main, String group, String child) throws Exception {
		// the panel is built from the types the screen holds: getExpertTypes' reply, cached once it came
		TestAhnwApplication.idleUntil(() -> FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes).data != null);
		// The type button opens the right panel; the group is waited for before the taps.
		main.findViewById(R.id.show_type_btn).performClick();
		AppStart.until(main, group);
		AppStart.tap(main.getWindow().getDecorView(), group);
		AppStart.tap(main.getWindow().getDecorView(), child);
	}

	/**
	 * The prevention list shows only the city's rows. A search and a type choice each narrow it,
	 * and a row opens as an article.
	 */
	@Test
	public void preventionForecastsListTheCitysRowsByTypeAndSearch() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.prevention_forecast).performClick();
		List<String> texts = AppStart.until(main, "稻飞虱防治预报");
		assertTrue(texts.toString(), texts.contains("蔬菜霜霉病防治预报") && !texts.contains("稻纵卷叶螟防治预报"));
		search(main, "稻飞虱");
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.preventionforecast_listview) == 1);
		assertTrue(texts(main).contains("稻飞虱防治预报"));
		// Choosing the vegetable type replaces the search result with that type's rows, one in
		// this data.
		chooseType(main, "种植业", "蔬菜");
		TestAhnwApplication.idleUntil(() -> texts(main).contains("蔬菜霜霉病防治预报"));
		assertEquals(1, rows(main, R.id.preventionforecast_listview));
		AppStart.tap(main.getWindow().getDecorView(), "蔬菜霜霉病防治预报");
		assertTrue(shows(main, NewsDetailFM.class));
	}

	/**
	 * The technology list shows only the city's rows, and the rice type narrows it to one row that
	 * opens as an article.
	 */
	@Test
	public void practicalTechnologyListsTheCitysRowsByType() throws Exception {
		MainActivity main = hub();
		main.findViewById(R.id.practical_technology).performClick();
		List<String> texts = AppStart.until(main, "水稻旱育秧技术");
		assertTrue(texts.toString(), texts.contains("大棚蔬菜滴灌技术") && !texts.contains("稻田养鸭技术"));
		chooseType(main, "种植业", "水稻");
		TestAhnwApplication.idleUntil(() -> rows(main, R.id.practicaltechnology_listview) == 1);
		AppStart.tap(main.getWindow().getDecorView(), "水稻旱育秧技术");
		assertTrue(shows(main, NewsDetailFM.class));
	}

	@Test
	public void sciencePictureShowsTheNewestPicture() throws Exception {
		MainActivity main = hub();
		// The picture is added to layout_fm_me, and the screen counts as shown once that layout
		// has a child.
		main.findViewById(R.id.science_pic_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup picture = (android.view.ViewGroup) main.findViewById(R.id.layout_fm_me);
		TestAhnwApplication.idleUntil(() -> {
			// Each check moves the main looper's clock 200 ms, so posts that are delayed run while
			// the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return picture.getChildCount() > 0;
		});
		assertTrue(texts(main).contains("气象科普"));
	}

	/** More (更多) -> 信息定制, then one of its tiles. */
	static void customTile(MainActivity main, String tile) {
		main.findViewById(R.id.main_more_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menu_info_custom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Toasts are cleared before the tap, so any toast waited for afterwards comes from this
		// tile.
		ShadowToast.reset();
		AppStart.tap(main.getWindow().getDecorView(), tile);
	}

	/** Waits for CustomFM's type lists (the reply of its tile's method). */
	static ListView typesShown(MainActivity main) throws Exception {
		ListView children = (ListView) main.findViewById(R.id.child_lv_custom_info);
		// The adapter is set once the tile's reply arrives, so its presence marks the lists as
		// filled.
		TestAhnwApplication.idleUntil(() -> children.getAdapter() != null);
		return children;
	}

	/**
	 * Logged out, a tile opens the login screen. After the expert logs in, the last type is chosen
	 * and submitted; the next login brings it back selected. The other two tiles list their own
	 * groups and children.
	 */
	@Test
	public void customisationAsksForLoginThenKeepsTheSubmittedChoices() throws Exception {
		MainActivity main = AppStart.startHome();
		AhnwApplication.loginUser = null;
		customTile(main, "农业技术定制");
		assertTrue(shows(main, LoginFM.class));
		// The expert account: its choices are this test's own (the farmer's seeded choice stays).
		AppStart.login(main, "zhuanjia", "zhuanjia123");

		customTile(main, "农业技术定制");
		ListView children = typesShown(main);
		// The last child is used; its isSelected is checked to be unset before the click.
		int last = children.getCount() - 1;
		TypeModel chosen = (TypeModel) children.getItemAtPosition(last);
		assertFalse(chosen.isSelected == 1);
		// The row's own view, position and id are passed, as a real tap on that row would give
		// them.
		children.performItemClick(children.getChildAt(last), last, last);
		AppStart.tap(main.getWindow().getDecorView(), "提交");
		// The submit reply shows a toast, and the test waits for it before logging in again.
		TestAhnwApplication.idleUntil(() -> "定制成功".equals(ShadowToast.getTextOfLatestToast()));

		// The stand-in keeps the choice: the next login brings it, and CustomFM shows it selected.
		AhnwApplication.loginUser = null;
		// Logging in again reloads the user with the choices that were saved.
		AppStart.login(main, "zhuanjia", "zhuanjia123");
		boolean kept = false;
		for (TypeModel t : AhnwApplication.loginUser.customInfoModels) {
			// A kept choice must match both type 1 and the chosen id; |= keeps a match found
			// earlier in the loop.
			kept |= t.type == 1 && t.id.equals(chosen.id);
		}
		assertTrue(kept);
		customTile(main, "农业技术定制");
		children = typesShown(main);
		// The same row now comes back selected, i.e. isSelected is 1.
		assertEquals(1, ((TypeModel) children.getItemAtPosition(last)).isSelected);

		// The other tiles list the price forecast classes and the goods types: a group and its children.
		customTile(main, "行情分析定制");
		// until returns the texts once the first group shows, and the other group and children
		// must be among them.
		assertTrue(AppStart.until(main, "粮食").containsAll(Arrays.asList("畜禽", "小麦", "水稻")));
		customTile(main, "买卖信息定制");
		assertTrue(AppStart.until(main, "粮油").containsAll(Arrays.asList("果蔬", "小麦", "水稻")));
	}
}
