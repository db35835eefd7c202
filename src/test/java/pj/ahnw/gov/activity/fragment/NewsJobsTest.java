/*
 * Tests the 农业资讯 module: channel lists paged by pulling, banners, and the article detail filled
 * through getSingleNews. It also tests favourites kept per logged-in user, browse history, and
 * sharing to each service, whose entry points record their last request in static fields.
 * channels() opens the module and waits until the channel page found by current() has its tModel.
 * article(), body(), share() and the row helpers then act on the detail or list screens. article()
 * is also called from MarketJobsTest to open forecast and feed items.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.database.BrowseHistoryDBService;
import pj.ahnw.gov.share.QQShareActivity;
import pj.ahnw.gov.share.QZoneShareActivity;

/** 农业资讯 (channels, banners, articles), favourites, browse history and sharing, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobsTest {

	@Test
	public void channelListPagesOlderAndOpensTheArticleWithItsBody() throws Exception {
		MainActivity main = channels(null);
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.containsAll(List.of("农业要闻", "政策法规", "市场动态", "各地收购价格基本稳定")));
		assertTrue(texts.toString(), texts.contains("水产养殖高温期管理"));
		// The first page stops before this older article.
		assertFalse(texts.toString(), texts.contains("农药安全使用常识"));

		// Pull down (nothing newer), then up at the end of the list: the two older articles; once more: none
		// left; down again: they stay.
		View pull = current(main).getView().findViewById(R.id.pullToRefreshScrollView1);
		AppStart.pull(pull, false);
		AppStart.pull(pull, true);
		AppStart.until(main, "秸秆综合利用新技术");
		AppStart.pull(pull, true);
		// The third pull finds nothing older and only shows the toast 没有更多新闻了.
		TestAhnwApplication.idleUntil(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()));
		AppStart.pull(pull, false);
		// After the last pull down the older articles must still be listed, so a refresh does not
		// drop appended pages.
		AppStart.until(main, "秸秆综合利用新技术");
		AppStart.screenshot(main, new File("target/news-channel.png"));

		// The row has no body: getSingleNews brings it, the picture and the related articles.
		AppStart.tap(root(main), "小麦收购价格平稳");
		// Waits for both the body HTML and exactly one picture view in the image layout.
		TestAhnwApplication.idleUntil(() -> body(main).contains("<p>各地小麦收购价格基本稳定。</p>")
				&& ((ViewGroup) main.findViewById(R.id.laout_iv_news_detail)).getChildCount() == 1);
		texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.containsAll(List.of("资讯详情", "小麦收购价格平稳", "2014年06月20日 09:00",
				"猜你喜欢", "夏季水稻田间管理要点")));
		// Reading it put it in the browse history.
		assertNotNull(new BrowseHistoryDBService().getSingleMode("2", "1"));
		AppStart.screenshot(main, new File("target/news-article.png"));
	}

	@Test
	public void bannersOpenTheArticleWithRelatedOnesOrTheOutsideLink() throws Exception {
		MainActivity main = channels(null);
		// The article banner: no body in the banner, so getSingleNews brings it and its related articles.
		banner(main, 0).performClick();
		AppStart.until(main, "猜你喜欢");
		TestAhnwApplication.idleUntil(() -> body(main).contains("全省今年建设高标准农田三百万亩"));
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.containsAll(List.of("安徽启动高标准农田建设", "2014年06月18日 08:30",
				"小麦收购价格平稳", "夏季水稻田间管理要点")));
		// The related list leaves out this article.
		assertFalse(texts.toString(), texts.contains("2014年农机购置补贴政策解读"));
		AppStart.tap(root(main), "小麦收购价格平稳");
		TestAhnwApplication.idleUntil(() -> body(main).contains("各地小麦收购价格基本稳定"));

		// The outside-link banner is tried on a new activity built from the later-run intent.
		MainActivity again = channels(AppStart.home(AppStart.laterRun()), null);
		banner(again, 1).performClick();
		// The link banner starts a browser intent for its page instead of opening the detail
		// screen.
		Intent browser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(System.getProperty("ahnw.host") + "/files/topic.html", browser.getDataString());
	}

	@Test
	public void articleWithoutBodyOrLinkShowsTheFailures() throws Exception {
		MainActivity main = channels("市场动态");
		// This row has neither a body nor a link, so loading fails with a toast and sharing is
		// refused.
		AppStart.tap(root(main), "生猪市场周报（待发布）");
		TestAhnwApplication.idleUntil(() -> "查看新闻失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		AppStart.tap(root(main), "分享");
		assertEquals("新闻加载失败，无法分享！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesAreKeptPerUserListedAndDeleted() throws Exception {
		// loginUser is static, so a user left by another test is cleared first.
		AhnwApplication.loginUser = null;
		MainActivity loggedOut = channels(null);
		article(loggedOut, "小麦收购价格平稳");
		// While logged out, the favourite button other1_btn is not shown.
		assertFalse(loggedOut.findViewById(R.id.other1_btn).isShown());

		MainActivity main = AppStart.home(AppStart.laterRun());
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(main), "首页");
		channels(main, null);
		article(main, "小麦收购价格平稳");
		AppStart.tap(root(main), "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		article(main, "夏季水稻田间管理要点");
		AppStart.tap(root(main), "收藏");

		AppStart.tap(root(main), "我的");
		AppStart.tap(root(main), "我的收藏");
		List<String> texts = AppStart.visibleTexts(root(main));
		// The favourite added second is listed above the first.
		assertTrue(texts.toString(), texts.indexOf("夏季水稻田间管理要点") < texts.indexOf("小麦收购价格平稳"));

		// A favourite opens its article (by id, through getSingleNews), marked as a favourite.
		assertTrue(openAndBack(main, "小麦收购价格平稳", "各地小麦收购价格基本稳定"));

		AppStart.tap(root(main), "删除");
		// 删除 with no row ticked only shows a toast.
		assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
		checkRow(main, "小麦收购价格平稳");
		deleteChecked(main);
		texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.contains("夏季水稻田间管理要点") && !texts.contains("小麦收购价格平稳"));
		// 全选 ticks every row, so a single delete empties the list.
		AppStart.tap(root(main), "全选");
		deleteChecked(main);
		assertFalse(AppStart.visibleTexts(root(main)).contains("夏季水稻田间管理要点"));
	}

	@Test
	public void browseHistoryListsReadArticlesOpensAndDeletesThem() throws Exception {
		MainActivity main = channels(null);
		article(main, "小麦收购价格平稳");
		main.onBackPressed();
		article(main, "早稻病虫害发生趋势预报");

		AppStart.tap(root(main), "更多");
		AppStart.tap(root(main), "浏览历史");
		List<String> texts = AppStart.visibleTexts(root(main));
		// The article read last is listed first.
		assertTrue(texts.toString(), texts.indexOf("早稻病虫害发生趋势预报") < texts.indexOf("小麦收购价格平稳"));
		openAndBack(main, "小麦收购价格平稳", "各地小麦收购价格基本稳定");

		checkRow(main, "早稻病虫害发生趋势预报");
		deleteChecked(main);
		texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.contains("小麦收购价格平稳") && !texts.contains("早稻病虫害发生趋势预报"));
		// The deleted entry is gone from the history table as well as from the list.
		assertNull(new BrowseHistoryDBService().getSingleMode("4", "1"));
	}

	@Test
	public void shareHandsTitleLinkAndPictureToEachService() throws Exception {
		MainActivity main = channels(null);
		article(main, "小麦收购价格平稳");
		String link = System.getProperty("ahnw.host") + "/files/news_2.html";

		share(main, "复制链接");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// 复制链接 puts the article's page link on the clipboard as the first clip item.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		share(main, "微信好友");
		// Sharing to friends uses the session scene and the timeline option uses the timeline
		// scene. The request carries the title as its description and the page link as its web
		// page.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		assertEquals("小麦收购价格平稳", WXAPIFactory.lastReq.message.description);
		assertEquals(link, ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
		share(main, "朋友圈");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);

		share(main, "QQ好友");
		Intent qq = shadowOf(main).getNextStartedActivity();
		assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
		// The share activity is built from the recorded intent and makes the share call, which is
		// then read from the static lastShareTarget and lastShare.
		Robolectric.buildActivity(QQShareActivity.class, qq).create();
		TestAhnwApplication.idleUntil(() -> "QQ".equals(Tencent.lastShareTarget));
		assertEquals("小麦收购价格平稳", Tencent.lastShare.getString("title"));
		assertEquals(link, Tencent.lastShare.getString("targetUrl"));
		// The picture link uses the same host and ends with the article's image path.
		assertTrue(Tencent.lastShare.getString("imageUrl").startsWith(System.getProperty("ahnw.host")));
		assertTrue(Tencent.lastShare.getString("imageUrl").endsWith("/img/news_2.png"));

		share(main, "QQ空间");
		Intent qzone = shadowOf(main).getNextStartedActivity();
		assertEquals(QZoneShareActivity.class.getName(), qzone.getComponent().getClassName());
		Robolectric.buildActivity(QZoneShareActivity.class, qzone).create();
		TestAhnwApplication.idleUntil(() -> "QZone".equals(Tencent.lastShareTarget));
		assertEquals(link, Tencent.lastShare.getString("targetUrl"));

		share(main, "新浪微博");
		Intent weibo = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		// The weibo intent carries the link and the title as the url and title query parameters.
		assertEquals(link, weibo.getData().getQueryParameter("url"));
		assertEquals("小麦收购价格平稳", weibo.getData().getQueryParameter("title"));
		assertTrue(weibo.getDataString().startsWith("http://www.jiathis.com/send/?webid=tsina&"));
	}

	// ---------------------------------------------------------------- steps

	private static View root(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	/** From the start: the grid's 农业资讯, its channel tab (null: the first), once its list shows. */
	private static MainActivity channels(String tab) throws Exception {
		// Starts home first; the two-argument form continues from an activity that is already
		// running.
		return channels(AppStart.startHome(), tab);
	}

	private static MainActivity channels(MainActivity main, String tab) throws Exception {
		AppStart.tap(root(main), "农业资讯");
		AppStart.until(main, "农业要闻");
		if (tab != null) {
			AppStart.tap(root(main), tab);
		}
		// Waits until the channel page shown has a non-null tModel, then runs a second of delayed
		// work before callers act.
		TestAhnwApplication.idleUntil(() -> current(main).tModel != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** The channel page shown. */
	private static TopicListFM current(MainActivity main) {
		// Several TopicListFM instances can exist at once, so only the one with the user-visible
		// hint and a shown view counts. When none qualifies an AssertionError is thrown.
		for (Fragment fm : main.getSupportFragmentManager().getFragments()) {
			if (fm instanceof TopicListFM && fm.getUserVisibleHint() && fm.getView() != null && fm.getView().isShown()) {
				return (TopicListFM) fm;
			}
		}
		throw new AssertionError("no channel page shown");
	}

	private static View banner(MainActivity main, int index) {
		ViewGroup pager = (ViewGroup) current(main).getView().findViewById(R.id.thumbnails_banner);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Banner children are matched by a view id equal to index, not by their position among
			// the children.
			if (pager.getChildAt(i).getId() == index) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner " + index);
	}

	/** Taps the article title, then waits for its detail screen to show that title. */
	static void article(MainActivity main, String title) throws Exception {
		AppStart.tap(root(main), title);
		AppStart.until(main, "资讯详情");
		// Waiting on the title guards against a detail screen that still shows a previous article.
		TestAhnwApplication.idleUntil(() -> title.equals(((TextView) main.findViewById(R.id.title_tv_news_detail)).getText().toString()));
	}

	/** The HTML the article's WebView was given ("" before). */
	static String body(MainActivity main) {
		ViewGroup detail = (ViewGroup) main.findViewById(R.id.detailinfo_ll);
		// Returns "" while the detail layout is missing or empty, or while its WebView has no data
		// yet. Polls that call contains on the result therefore never meet null.
		if (detail == null || detail.getChildCount() == 0
				|| shadowOf((WebView) detail.getChildAt(0)).getLastLoadDataWithBaseURL() == null) {
			return "";
		}
		return shadowOf((WebView) detail.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void weChatShareWorksAfterTheScreenIsRecreated() throws Exception {
		// The update-check toast marks the start as settled before recreate replaces the activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppStart.firstRun()).setup();
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("当前版本已经是最新版了，不需要更新"));
		// recreate returns a new activity, and sharing must work from that one.
		MainActivity main = channels(controller.recreate().get(), null);
		article(main, "小麦收购价格平稳");
		// Cleared so the assertion below passes only if a new request was sent.
		WXAPIFactory.lastReq = null;
		share(main, "微信好友");
		assertEquals("小麦收购价格平稳", WXAPIFactory.lastReq.message.description);
	}

	private static void share(MainActivity main, String service) {
		AppStart.tap(root(main), "分享");
		// The services are listed in NewsDetailFM's static popupWindow, so the tap searches that
		// window's content view.
		AppStart.tap(NewsDetailFM.popupWindow.getContentView(), service);
	}

	/** Opens a row's article, once its body shows goes back; whether it was shown as a favourite. */
	private static boolean openAndBack(MainActivity main, String title, String body) throws Exception {
		AppStart.tap(root(main), title);
		TestAhnwApplication.idleUntil(() -> body(main).contains(body));
		// Read before going back: whether the favourite button is shown on the detail screen.
		boolean favourite = main.findViewById(R.id.other1_btn).isShown();
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return favourite;
	}

	/** 删除, then 确定 in the dialog. */
	private static void deleteChecked(MainActivity main) {
		AppStart.tap(root(main), "删除");
		AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定");
	}

	/** Ticks a row's check mark (the image beside its title). */
	private static void checkRow(MainActivity main, String title) {
		ViewGroup row = (ViewGroup) AppStart.find(root(main), title).getParent();
		// Climbs from the title's parent until the next parent is the ListView, which gives the
		// row's root. A title outside any ListView makes the climb fail with an exception.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (ViewGroup) row.getParent();
		}
		for (int i = 0; i < row.getChildCount(); i++) {
			// The first ImageView child of the row is taken as its check mark.
			if (row.getChildAt(i) instanceof android.widget.ImageView) {
				row.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no check mark beside " + title);
	}
}
