/*
 * Drives MainActivity under Robolectric through the paid-content screens. setUp clears the static
 * login and starts the home screen. Each test then taps visible labels through AppStart and waits
 * with idleUntil for the asynchronous replies before it asserts. The helpers build on one another:
 * openMarketProgramme reaches a programme's article list, and subscribeLoggedIn logs in first and
 * then opens that list's subscribe page. personalCentre logs in and lands on the personal centre.
 * Because AhnwApplication.loginUser is static and shared by every test, each test starts logged
 * out only because setUp resets it.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * Paid programmes, pay methods, membership and my payments, from the home screen against
 * the service stand-in; paying goes to the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidJobsTest {

	private MainActivity main;
	private View root;

	@Before
	public void setUp() throws Exception {
		// loginUser is static, so a login left by an earlier test would skip the login prompt that
		// payingOnlineAsksToLogInThenReturnsToThePayMethods expects and would make a VIP article
		// readable.
		AhnwApplication.loginUser = null;
		main = AppStart.startHome();
		// root is the decor view of the whole window, so find and tap reach labels in whichever
		// fragment the activity currently shows.
		root = main.getWindow().getDecorView();
	}

	/** Waits until text is shown. */
	private void shows(String text) throws Exception {
		// Keeps idling until AppStart.find returns a view for this text under root. Screens fill
		// from asynchronous replies, so a tap made at once could miss the label.
		TestAhnwApplication.idleUntil(() -> AppStart.find(root, text) != null);
	}

	/** 行情分析 -> 支付栏目 -> the programme 市场行情内参: its articles, newest first. */
	private void openMarketProgramme() throws Exception {
		AppStart.tap(root, "行情分析");
		AppStart.tap(root, "支付栏目");
		shows("市场行情内参");
		AppStart.tap(root, "市场行情内参");
		// Waiting for the newest article's title confirms that the first page has been bound
		// before callers inspect or tap its rows.
		shows("马铃薯行情内参第11期");
	}

	/** Logged in, back on the home screen, the market programme's 订阅: its pay methods. */
	private void subscribeLoggedIn() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		// The login is made away from the home screen, so 首页 is tapped to return before the
		// programme is opened.
		AppStart.tap(root, "首页");
		openMarketProgramme();
		AppStart.tap(root, "订阅");
	}

	/** Logs in from the 我的 tab, which then shows the personal centre. */
	private void personalCentre() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		shows("个人中心");
	}

	private String text(int id) {
		// Casts without a check, so the id must name a TextView in the current layout; if the view
		// is absent, this fails with a NullPointerException.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		// The pull-to-refresh wrapper holds the real ListView, so counts and items are read from
		// getRefreshableView rather than from the wrapper.
		return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
	}

	@Test
	public void programmeListsItsArticlesPagesAndOpensOne() throws Exception {
		openMarketProgramme();
		ListView articles = list(R.id.paymentprogram_detail_listview);
		// The first page holds ten articles. Only the first shows the VIP badge; the second hides
		// it as INVISIBLE, which keeps its space in the row.
		assertEquals(10, articles.getCount());
		assertEquals(View.VISIBLE, articles.getChildAt(0).findViewById(R.id.item_vip_iv).getVisibility());
		assertEquals(View.INVISIBLE, articles.getChildAt(1).findViewById(R.id.item_vip_iv).getVisibility());
		AppStart.screenshot(main, new File("target/paid-programme.png"));

		// Pull down (nothing newer; the list keeps its cursors), then up at the list's end: the older
		// article follows.
		AppStart.pull(main.findViewById(R.id.paymentprogram_detail_listview), false);
		// The false pull is the pull-down and the true one the pull-up at the list's end. Only the
		// pull-up adds a row, taking the count from 10 to 11 and putting the older article at
		// index 10.
		AppStart.pull(main.findViewById(R.id.paymentprogram_detail_listview), true);
		TestAhnwApplication.idleUntil(() -> articles.getCount() == 11);
		assertEquals("小麦行情内参第1期", ((NewsModel) articles.getItemAtPosition(10)).title);

		// Scrolling back to the top puts the newest article's row on screen so tap can find it by
		// text; the idle lets the list lay out first.
		articles.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(root, "马铃薯行情内参第11期");
		TestAhnwApplication.idleUntil(() -> text(R.id.title_tv_news_detail).equals("马铃薯行情内参第11期"));
	}

	@Test
	public void aVipArticleNotYetReadableShowsItsIntroductionAndTheSubscribeBarLeadingToThePayMethods() throws Exception {
		openMarketProgramme();
		AppStart.tap(root, "马铃薯行情内参第11期");
		// The article is VIP and the user is logged out, so the detail shows the subscribe bar.
		// The body holds the introduction but not the paid text.
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.subscribe_lv).isShown());
		assertTrue(NewsJobsTest.body(main).contains("马铃薯批发价格走势与后市预判"));
		assertFalse(NewsJobsTest.body(main).contains("本周批发均价"));
		main.findViewById(R.id.subscribe_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shows("在线支付");
		assertEquals("支付方式", text(R.id.title_tv));
	}

	@Test
	public void farmingAdviceListsItsProgrammes() throws Exception {
		AppStart.tap(root, "气象农业");
		main.findViewById(R.id.farming_advice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(root, "支付栏目");
		shows("设施蔬菜农事月历");
		AppStart.tap(root, "水稻种植专家指导");
		shows("中稻移栽后的追肥建议");
		assertEquals("水稻种植专家指导", text(R.id.title_tv));
		assertEquals(2, list(R.id.paymentprogram_detail_listview).getCount());
	}

	@Test
	public void subscribeByPhoneOrOnlineEndsUnpaid() throws Exception {
		subscribeLoggedIn();
		AppStart.tap(root, "电话订购：400-000-0000");
		// The phone line starts a dial intent, not a call, so the test reads it from the shadow
		// activity instead of waiting for a screen.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());

		AppStart.tap(root, "在线支付");
		shows("市场行情内参年度套餐");
		assertEquals(2, ((ListView) main.findViewById(R.id.package_lv)).getCount());
		((View) AppStart.find(root, "市场行情内参年度套餐").getParent().getParent()).performClick();
		// The click two levels above the annual package's title selects that package. Paying then
		// gets an unpaid answer, which leaves the package page with the 支付未完成 toast.
		AppStart.tap(root, "立即支付");
		assertTrue(ShadowToast.showedToast("支付未完成"));
		assertEquals("选择套餐", text(R.id.title_tv));
	}

	@Test
	public void aPaidAnswerGivenByTheTestIsRecordedAndTheArticleThenOpensReadable() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root, "首页");
		openMarketProgramme();
		AppStart.tap(root, "马铃薯行情内参第11期");
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.subscribe_lv).isShown());
		main.findViewById(R.id.subscribe_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(root, "在线支付");
		shows("市场行情内参月度套餐");
		// The package page is the fragment currently in R.id.content, so it can be fetched there
		// and given a result directly.
		PagePackages packages = (PagePackages) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// A successful pay result is fed straight into the fragment. This records the purchase and
		// brings back the pay methods with a 购买成功 toast.
		packages.onPayResult(true);
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("购买成功"));
		shows("在线支付");
		// Two back presses leave the pay methods and the article, returning to the programme list
		// so the article is reopened with its new paid state.
		main.onBackPressed();
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(root, "马铃薯行情内参第11期");
		TestAhnwApplication.idleUntil(() -> NewsJobsTest.body(main).contains("马铃薯本周批发均价小幅波动"));
		assertFalse(main.findViewById(R.id.subscribe_lv).isShown());
	}

	@Test
	public void payingOnlineAsksToLogInThenReturnsToThePayMethods() throws Exception {
		openMarketProgramme();
		AppStart.tap(root, "订阅");
		AppStart.tap(root, "在线支付");
		// Logged out, 在线支付 raises the login toast and opens the login form, which is filled and
		// submitted below.
		assertTrue(ShadowToast.showedToast("此功能需要先登录才可以使用"));
		((TextView) main.findViewById(R.id.username_et_login)).setText("nongmin");
		((TextView) main.findViewById(R.id.password_et_login)).setText("nongmin123");
		main.findViewById(R.id.login_btn_login).performClick();
		// The login is asynchronous; once loginUser is set, the app returns to the pay methods,
		// where 在线支付 now lists the packages.
		TestAhnwApplication.idleUntil(() -> AhnwApplication.loginUser != null);
		shows("在线支付");
		AppStart.tap(root, "在线支付");
		shows("市场行情内参月度套餐");
	}

	@Test
	public void memberClassLeadsToItsPackages() throws Exception {
		personalCentre();
		AppStart.tap(root, "会员等级");
		shows("高级会员");
		assertNotNull(AppStart.find(root, "普通会员"));
		AppStart.tap(root, "高级会员");
		AppStart.tap(root, "在线支付");
		shows("高级会员年费");
		// The 高级会员 class offers exactly one package.
		assertEquals(1, ((ListView) main.findViewById(R.id.package_lv)).getCount());
	}

	@Test
	public void memberClassWithoutPackagesCannotBePaid() throws Exception {
		personalCentre();
		AppStart.tap(root, "会员等级");
		shows("企业会员");
		AppStart.tap(root, "企业会员");
		AppStart.tap(root, "在线支付");
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("暂无可选套餐"));
		// Clearing the toasts makes the next assertion prove that 立即支付 raised the toast itself
		// rather than the earlier one being seen again.
		ShadowToast.reset();
		AppStart.tap(root, "立即支付");
		assertTrue(ShadowToast.showedToast("暂无可选套餐"));
	}

	@Test
	public void myPaymentsListsTheFeedAndOpensAnArticle() throws Exception {
		personalCentre();
		AppStart.tap(root, "我的付费");
		ListView payments = list(R.id.exclusivecustom_lv);
		// More than one row means the feed's reply has been bound. The first item's title is then
		// tapped and must become the detail's title.
		TestAhnwApplication.idleUntil(() -> payments.getCount() > 1);
		NewsModel first = (NewsModel) payments.getItemAtPosition(0);
		AppStart.tap(root, first.title);
		TestAhnwApplication.idleUntil(() -> first.title.equals(text(R.id.title_tv_news_detail)));
	}
}
