/*
 * Robolectric tests that drive the buy-and-sell section from the home grid's 我要买卖 into its lists,
 * details, messages, posts and famous-enterprise screens. They check visible texts, started
 * intents and toasts against the records the service returns. Each test reaches the buy home
 * through buyHome or loggedInBuyHome, then moves with the private helpers: clicks followed by
 * settle(), which runs the main looper two simulated seconds so screen transitions end; waitFor,
 * which polls until a text shows; and current() and page(), which find the fragment in
 * R.id.content and the shown page of its pager. Login state is the static
 * AhnwApplication.loginUser, which tests clear before logging in, and failure cases point the
 * "ahnw.host" property at an unreachable port and restore it in finally.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.GongQiuLeiBieActivity;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * Buying and selling, famous enterprises: each job from the home grid's 我要买卖 against the
 * service stand-in's records (stubs/service/data.json: supplydemand, goodstypes, famous, ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuySellJobsTest {

	@Test
	public void buyHomeShowsItsListsAndABannerOpensTheSupplyDemand() throws Exception {
		// The buy home is only returned once its supply-demand text shows, so the three lists
		// below are read after their data arrived.
		MainActivity main = buyHome();
		List<String> texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.contains("收购今年新粳稻，水分14%以下，价格面议。"));
		assertTrue(texts.contains("五常大米10kg") && texts.contains("108.00"));
		assertTrue(texts.contains("砀山果业合作社") && texts.contains("黄山茶叶有限公司"));
		// The home's exit animation never ends under Robolectric (no frames are drawn): drop it for the picture.
		AppStart.screenshot(main, new File("target/buy-home.png"));

		// Banner 0 opens a supply-demand detail; the wait is on one of its messages, so the
		// poster, price and note fields are read once the detail has loaded.
		tapBanner(main, 0);
		waitFor(main, "请问收购地点在哪里？");
		texts = AppStart.visibleTexts(root(main));
		assertTrue(texts.toString(), texts.contains("肥西粮油公司") && texts.contains("2.8元/斤")
				&& texts.contains("注意稻谷水分检测。"));
	}

	/**
	 * Banners 1 to 3 lead to the famous-enterprise screen, an outside mall page and a news detail,
	 * and the 更多 seller link and a goods row start activities with their URLs.
	 */
	@Test
	public void bannerTypesAndMoreLinksOpenTheirScreens() throws Exception {
		MainActivity main = buyHome();
		tapBanner(main, 1);
		assertTrue(current(main) instanceof FamousAdviceFM);
		waitFor(main, "砀山果业合作社");
		back(main);
		tapBanner(main, 2);
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// intent started by its own click.
		assertEquals(host() + "/files/mall/index.html", shadowOf(main).getNextStartedActivity().getDataString());
		tapBanner(main, 3);
		assertTrue(current(main) instanceof NewsDetailFM);
		back(main);

		main.findViewById(R.id.more_seller_ll).performClick();
		assertEquals("http://mall.ahnw.gov.cn/", shadowOf(main).getNextStartedActivity().getDataString());
		AppStart.tap(root(main), "五常大米10kg");
		assertEquals(host() + "/files/mall/goods_601.html", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void buyHomeWithoutCacheShowsTheLoadErrorWhenTheServiceFails() throws Exception {
		// Starts at the plain home, not buyHome, so the first business-index request is the one
		// made against the failing host below.
		MainActivity main = AppStart.startHome();
		// without it: the last test's cache-writing thread, if it ran late, wrote into this test's storage
		new File(Environment.getExternalStorageDirectory(), "ahnw/cache/getBusinessIndexInfos.cache").delete();
		// Kept so the finally block can restore the host for later tests.
		String host = host();
		// Port 1 on the loopback address refuses the connection, so the buy home's request fails
		// at once.
		System.setProperty("ahnw.host", "http://127.0.0.1:1");
		try {
			AppStart.tap(root(main), "我要买卖");
			waitFor(main, "加载失败，请检查网络");
			// The loading text must be gone, so the failure replaced the indicator instead of
			// showing beside it.
			assertNull(AppStart.find(root(main), "正在加载..."));
		} finally {
			System.setProperty("ahnw.host", host);
		}
	}

	@Test
	public void buyAndSellListsByTypeAndSearchLeadToTheDetailAndItsPicture() throws Exception {
		MainActivity main = buyHome();
		// 更多 on the purchase list opens the list screen on its purchase tab.
		open(main, R.id.more_buy_ll);
		waitFor(main, "求购优质粳稻50吨");
		// A supply title is absent from the shown page, which proves the purchase tab is the one
		// open.
		assertNull(AppStart.find(page(main), "砀山酥梨大量上市"));

		AppStart.tap(root(main), "供应");
		waitFor(main, "砀山酥梨大量上市");
		// the goods types come with getGoodsTypes' reply, which BusinesFM caches once it holds them
		TestAhnwApplication.idleUntil(() -> FileCacheUtil.getResponseFromCache(RequestTag.getGoodsTypes).data != null);
		// 分类 → 粮油 → 水稻 filters the supply list; the wait below ends once the pear row, which is
		// outside that type, has left.
		AppStart.tap(root(main), "分类");
		AppStart.tap(root(main), "粮油");
		AppStart.tap(root(main), "水稻");
		TestAhnwApplication.idleUntil(() -> AppStart.find(page(main), "砀山酥梨大量上市") == null);
		assertNotNull(AppStart.find(page(main), "供应有机大米"));

		AppStart.tap(root(main), "采购");
		// The search runs on the purchase tab and is done once the unmatched rice row has
		// disappeared from the page.
		search(main, "黄瓜");
		TestAhnwApplication.idleUntil(() -> AppStart.find(page(main), "求购优质粳稻50吨") == null);
		AppStart.tap(page(main), "求购大棚黄瓜");
		waitFor(main, "合肥蔬菜批发市场");
		assertNotNull(AppStart.find(root(main), "长期收购大棚黄瓜，每天2吨。"));

		main.findViewById(R.id.img_enterprise_detail).performClick();
		// The detail picture's click only records an intent carrying the big picture's path in
		// "picpath".
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(host() + "/img/sd_602_big.png", picture.getStringExtra("picpath"));
		// Robolectric does not launch recorded intents, so the viewer is built by hand from that
		// intent and the test waits until its image view holds a drawable.
		final ShowImageAcitivity full = Robolectric.buildActivity(ShowImageAcitivity.class, picture).setup().get();
		TestAhnwApplication.idleUntil(() -> ((ImageView) full.findViewById(R.id.zoommimgView)).getDrawable() != null);
	}

	@Test
	public void aMessageLeftOnAnItemNeedsTextAndThenShowsInItsDetail() throws Exception {
		MainActivity main = buyHome();
		open(main, R.id.more_buy_ll);
		waitFor(main, "求购优质粳稻50吨");
		AppStart.tap(page(main), "求购优质粳稻50吨");
		waitFor(main, "信息详情");
		open(main, R.id.messagen_btn_enterprise);
		open(main, R.id.business_submit_btn);
		// An empty box is refused on the device with a toast, before any request is sent.
		assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
		// a message of spaces, which the service refuses, is not reported sent and the screen stays
		submitMessage(main, "   ");
		assertFalse(ShadowToast.showedToast("提交成功"));
		// the service keeps the message when it answers upBusinessMessage (no screen shows it)
		submitMessage(main, "请问这批稻谷还有货吗？");
		assertTrue(ShadowToast.showedToast("提交成功"));

		// Leaving and reopening the detail makes it load again, so the message showing there comes
		// from the service's stored copy.
		main.back();
		settle();
		AppStart.tap(page(main), "求购优质粳稻50吨");
		waitFor(main, "请问这批稻谷还有货吗？");
	}

	@Test
	public void theBuyAndSellListsPullUpForOlderAndDownForNewer() throws Exception {
		MainActivity main = buyHome();
		open(main, R.id.more_buy_ll);
		waitFor(main, "求购优质粳稻50吨");
		final PullToRefreshListView pull = (PullToRefreshListView) page(main).findViewById(R.id.buy_listview);
		final ListView list = pull.getRefreshableView();
		// The first page of the purchase list holds ten items.
		assertEquals(10, list.getAdapter().getCount());

		// Pulling up loads older items: one more row arrives and is appended at index 10.
		AppStart.pull(pull, true);
		TestAhnwApplication.idleUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("求购绿豆10吨", ((GoodsContentModel) list.getAdapter().getItem(10)).title);

		// Pulling down fetches newer items; the count stays 11 and the newest purchase comes
		// first.
		AppStart.pull(pull, false);
		settle();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("求购大棚黄瓜", ((GoodsContentModel) list.getAdapter().getItem(0)).title);

		AppStart.tap(root(main), "供应");
		waitFor(main, "砀山酥梨大量上市");
		// The supply tab repeats both pulls, ending when the named item shows.
		AppStart.pullBothWays(page(main).findViewById(R.id.buy_listview), "供应水果包装箱");
	}

	@Test
	public void myPostsAskForLoginThenListTheUsersOwn() throws Exception {
		// Logged out, so the pop-up's 我的发布 button must refuse and open the login screen.
		AhnwApplication.loginUser = null;
		MainActivity main = buyHome();
		popup(main, R.id.button2);
		assertEquals("此功能需要您先登录才可以使用", ShadowToast.getTextOfLatestToast());
		assertTrue(current(main) instanceof LoginFM);

		loggedInBuyHome(main);
		popup(main, R.id.button2);
		waitFor(main, "供应有机大米");
		// The user's own posts exclude a supply that another poster published.
		assertNull(AppStart.find(root(main), "砀山酥梨大量上市"));
		AppStart.pullBothWays(main.findViewById(R.id.release_buy_listview), "供应水果包装箱");
	}

	@Test
	public void aPostedSupplyShowsInMyPostsAndTheSellList() throws Exception {
		MainActivity main = loggedInBuyHome(AppStart.startHome());
		popup(main, R.id.button3);
		// The nanoTime suffix makes the title differ from any post an earlier run left with the
		// service, so the waits below find this post only.
		String title = "测试供应" + System.nanoTime();
		text(main, R.id.title_buy_supplydemad, title);
		text(main, R.id.content_buy_supplydemad, "新摘苹果，产地直供。");
		text(main, R.id.price_buy_supplydemad, "3元/斤");
		// The picker's parent and child fill both type fields; the child field is checked here,
		// the parent one inside pickCategory.
		pickCategory(main, "果蔬", "水果");
		assertEquals("水果", ((TextView) main.findViewById(R.id.type2_tv)).getText().toString());
		AppStart.tap(root(main), "发布");
		// Publishing is reported by toast once the service has answered.
		TestAhnwApplication.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		settle();

		popup(main, R.id.button2);
		waitFor(main, title);
		back(main);
		open(main, R.id.more_buy_ll);
		waitFor(main, "求购优质粳稻50吨");
		AppStart.tap(root(main), "供应");
		waitFor(main, title);
		AppStart.tap(page(main), title);
		// The detail's poster name marks that it has loaded before the price is looked up.
		waitFor(main, "张农");
		assertNotNull(AppStart.find(root(main), "3元/斤"));
	}

	@Test
	public void aPostNeedsTitleCategoryAndContent() throws Exception {
		MainActivity main = loggedInBuyHome(AppStart.startHome());
		popup(main, R.id.button3);
		AppStart.tap(root(main), "发布");
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		text(main, R.id.title_buy_supplydemad, "缺内容的供应");
		AppStart.tap(root(main), "发布");
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		pickCategory(main, "粮油", "小麦");
		AppStart.tap(root(main), "发布");
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// 确定 after a parent alone takes that parent's first child.
		pickCategory(main, "果蔬", null);
		assertEquals("水果", ((TextView) main.findViewById(R.id.type2_tv)).getText().toString());
		assertTrue(current(main) instanceof BuySupplyDemadFM);
	}

	@Test
	public void famousEnterprisesBySearchLeadToTheirTabs() throws Exception {
		MainActivity main = buyHome();
		open(main, R.id.more_famous_ll);
		waitFor(main, "黄山茶叶有限公司");
		assertNotNull(AppStart.find(root(main), "高级商务会员"));
		AppStart.pullBothWays(main.findViewById(R.id.famous_listview), "马鞍山蔬菜基地");
		search(main, "不存在的商家");
		TestAhnwApplication.idleUntil(() -> "对不起，没有搜索到您想要找的商家".equals(ShadowToast.getTextOfLatestToast()));
		search(main, "砀山");
		// the pulls left the list at its end: the search's reply replaces the last row shown
		waitUntilGone(main, "马鞍山蔬菜基地");

		AppStart.tap(root(main), "砀山果业合作社");
		assertTrue(current(main) instanceof FamousAdviceFM);
		waitFor(main, "砀山果业合作社");
		AppStart.tap(root(main), "产品展示");
		waitFor(main, "砀山酥梨礼盒");
		AppStart.tap(root(main), "供求信息");
		waitFor(main, "砀山酥梨大量上市");
		AppStart.pullBothWays(page(main).findViewById(R.id.buy_listview), "供应水果包装箱");
		AppStart.tap(root(main), "联系方式");
		waitFor(main, "赵社长");
		AppStart.tap(root(main), "产品展示");
		AppStart.tap(page(main), "砀山酥梨礼盒");
		waitFor(main, "12个装精品礼盒。");
		assertTrue(current(main) instanceof FamousShowDetailFM);
	}

	@Test
	public void aFamousEnterpriseStillListsItsSuppliesAfterTheScreenIsRecreated() throws Exception {
		// Built through a controller so the same activity can be recreated later; waiting for the
		// update-check toast lets start-up end before the grid is used.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppStart.firstRun()).setup();
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("当前版本已经是最新版了，不需要更新"));
		MainActivity main = openBuyHome(controller.get());
		open(main, R.id.more_famous_ll);
		waitFor(main, "砀山果业合作社");
		AppStart.tap(root(main), "砀山果业合作社");
		AppStart.tap(root(main), "供求信息");
		waitFor(main, "砀山酥梨大量上市");
		// Recreating the activity rebuilds its fragments, and the enterprise's supply tab must
		// show its list again.
		main = controller.recreate().get();
		waitFor(main, "砀山酥梨大量上市");
	}

	// ---------------------------------------------------------------- helpers

	/** Types a message on an item's message screen, submits it and waits until the service has answered it. */
	private static void submitMessage(MainActivity main, String text) throws Exception {
		((TextView) main.findViewById(R.id.business_message_et)).setText(text);
		// Volley's getSequenceNumber itself advances the queue's counter, so the next request
		// added gets this value; that is the submit's request if nothing else is queued first.
		final int sent = AhnwApplication.getRequestQueue().getSequenceNumber() + 1;
		// An array so the listener lambda can set it.
		final boolean[] answered = { false };
		// The flag turns true when the finished request has the submit's sequence number, whatever
		// the reply was, so refused messages are waited for too.
		AhnwApplication.getRequestQueue().addRequestFinishedListener(request -> answered[0] |= request.getSequence() == sent);
		open(main, R.id.business_submit_btn);
		TestAhnwApplication.idleUntil(() -> answered[0]);
	}

	/** From the start: the home grid's 我要买卖, once its lists show. */
	private static MainActivity buyHome() throws Exception {
		MainActivity main = AppStart.startHome();
		return openBuyHome(main);
	}

	private static MainActivity loggedInBuyHome(MainActivity main) throws Exception {
		// Clears any earlier user so login runs its full flow, then the index button leads back to
		// the grid.
		AhnwApplication.loginUser = null;
		AppStart.login(main, "nongmin", "nongmin123");
		main.findViewById(R.id.main_index_btn).performClick();
		settle();
		return openBuyHome(main);
	}

	private static MainActivity openBuyHome(MainActivity main) throws Exception {
		AppStart.tap(root(main), "我要买卖");
		// This supply-demand text appears only once the buy home's lists have loaded.
		waitFor(main, "收购今年新粳稻，水分14%以下，价格面议。");
		return main;
	}

	/** The home's top-right 发布 pop-up and one of its buttons. */
	private static void popup(MainActivity main, int button) {
		main.findViewById(R.id.detail_btn).performClick();
		// The pop-up is found through the application's shadow as the latest shown, then the
		// chosen button is clicked inside its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		settle();
	}

	private static void tapBanner(MainActivity main, int index) {
		ViewPager banner = (ViewPager) main.findViewById(R.id.news_banner);
		// Jumps without smooth scrolling; the banner's page views carry their index as view id,
		// which findViewById(index) then finds.
		banner.setCurrentItem(index, false);
		settle();
		banner.findViewById(index).performClick();
		settle();
	}

	/** 类别 on the post form: the goods types, then GongQiuLeiBieActivity's parent and child (null: 确定). */
	private static void pickCategory(MainActivity main, String parent, String child) throws Exception {
		main.findViewById(R.id.leibie_ll).performClick();
		// The category row starts the picker activity only after its data is ready, so the test
		// waits until an intent has been recorded.
		TestAhnwApplication.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Built by hand from that recorded intent, as Robolectric does not start it.
		Activity picker = Robolectric.buildActivity(GongQiuLeiBieActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		AppStart.tap(root(picker), parent);
		if (child == null) {
			picker.findViewById(R.id.confirm_tv).performClick();
		} else {
			AppStart.tap(root(picker), child);
		}
		// The picker finishes after a choice, and its result has already put the parent into
		// type1_tv.
		assertTrue(picker.isFinishing());
		assertEquals(parent, ((TextView) main.findViewById(R.id.type1_tv)).getText().toString());
	}

	private static void search(MainActivity main, String text) {
		// The search button shows the static BaseFragment.searchDialog, whose box and button are
		// driven directly.
		AppStart.tap(root(main), "搜索");
		((TextView) BaseFragment.searchDialog.findViewById(R.id.search_et_dialog)).setText(text);
		BaseFragment.searchDialog.findViewById(R.id.search_btn_dialog).performClick();
		settle();
	}

	@Test
	public void leavingTheBuySellListAtOnceLeavesItsLoadUndone() throws Exception {
		MainActivity main = buyHome();
		main.findViewById(R.id.more_buy_ll).performClick();
		// One idle without advancing the clock opens the list screen but leaves its delayed load
		// undone.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof BusinesFM);
		back(main);
		// Real time passes so the load thread can end; the screen after it must still be the buy
		// home the user went back to.
		Thread.sleep(1500);
		settle();
		assertTrue(current(main) instanceof BuyHomePageFM);
	}

	/** A 更多 link or any button by id, once its screen shows. */
	private static void open(MainActivity main, int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/** The shown page of the current screen's pager (BusinesFM, FamousAdviceFM). */
	private static View page(MainActivity main) {
		View screen = current(main).getView();
		ViewPager pager = (ViewPager) screen.findViewById(current(main) instanceof BusinesFM ? R.id.business_viewpager
				: R.id.famous_viewpager);
		// Asks the adapter for the fragment at the current position and takes its view.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	private static void text(MainActivity main, int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	private static void back(MainActivity main) {
		main.back();
		settle();
	}

	private static Fragment current(MainActivity main) {
		// The fragment shown in the main activity's content container.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void waitFor(MainActivity main, String text) throws Exception {
		// Polls until the text shows, then lets any transition finish.
		AppStart.until(main, text);
		settle();
	}

	private static void waitUntilGone(MainActivity main, String text) throws Exception {
		TestAhnwApplication.idleUntil(() -> AppStart.find(root(main), text) == null);
	}

	/** Lets the screen transitions end. */
	private static void settle() {
		// Advances the main looper's clock two seconds, running every post due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static String host() {
		// The service's base URL, kept in a system property that failure tests change and restore.
		return System.getProperty("ahnw.host");
	}
}
