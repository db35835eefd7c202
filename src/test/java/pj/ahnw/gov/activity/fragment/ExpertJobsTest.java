/*
 * Robolectric tests of the expert-advice section: the expert home and its banners, the expert
 * library with search and type filter, question details with replies and ratings, asking with a
 * photo and video, and the expert centre's counts and profile editing. Each test first calls
 * home(), which clears the static login user, starts the app and, for a name, logs in with that
 * name plus "123"; the main field then holds the activity every helper works on. waitFor advances
 * the main looper in 200 ms steps inside idleUntil so delayed posts run, and click waits until its
 * view exists and then idles. Tests needing the expert centre rewrite the stored navigation so the
 * grid holds it, and the failure test points "ahnw.host" at an unreachable port, restoring it in
 * finally.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.NavigationUtil;

/** Expert advice: the expert home, the expert library, questions and answers, asking, the expert centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpertJobsTest {

	/**
	 * Seeded question titles, used to find their rows and details.
	 */
	private static final String RICE = "水稻叶片出现褐色梭形病斑，是什么病？该怎么防治？";
	private static final String CORN = "玉米苗期叶子发黄怎么办？需要补什么肥？";

	/**
	 * Set by home(); root() and every helper read it.
	 */
	private MainActivity main;

	private View root() {
		return main.getWindow().getDecorView();
	}

	/** Runs the main looper (and its delayed posts) until text shows. */
	private void waitFor(String text) throws Exception {
		// Each check first runs 200 ms of looper time, so texts that delayed posts bring in can
		// appear between checks.
		TestAhnwApplication.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return AppStart.find(root(), text) != null;
		});
	}

	/** Clicks the view once its screen shows it. */
	private void click(int id) throws Exception {
		// The view may belong to a screen still being built, so the click waits until it is found.
		TestAhnwApplication.idleUntil(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	private View dialog() {
		// The decor view of the most recently created dialog, such as a chooser or the search and
		// rating dialogs.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Home, logged in as username (or logged out when null). */
	private void home(String username) throws Exception {
		// Cleared first so a login left by an earlier test never carries over.
		AhnwApplication.loginUser = null;
		main = AppStart.startHome();
		if (username != null) {
			AppStart.login(main, username, username + "123");
			// Back to the home grid after login.
			AppStart.tap(root(), "首页");
		}
	}

	/** Picks a photo (or, for a video button, a video) of the gallery for the button, through its chooser dialog. */
	private void pickFromGallery(int button, String fromGallery, String type) throws Exception {
		// A unique 40×30 JPEG is written into DCIM; the same picture file answers the video
		// button's picker as well.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		click(button);
		AppStart.tap(dialog(), fromGallery);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(type, picker.getType());
		// Hands the picture's file URI back as the chooser's result, as the gallery would.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The photo is scaled on a worker thread behind a progress dialog.
		TestAhnwApplication.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(200);
	}

	/** Sends a reply on QuestionDetailFM: once stored, the box empties and the list shows it. */
	private void sendReply(String reply) throws Exception {
		type(R.id.replycontent_et_question_detail, reply);
		click(R.id.send_btn_question_detail);
		// The box only empties once the service has stored the reply.
		TestAhnwApplication.idleUntil(() -> text(R.id.replycontent_et_question_detail).isEmpty());
		waitFor(reply);
	}

	/** The list of the question screen's page (0 热点问题, 1 我的问题). */
	private View questions(int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.expertadvice_viewpager);
		// The list view inside the given pager page's fragment.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_expert_question);
	}

	private String webText(int id) {
		// Reads the HTML last given to the WebView through loadDataWithBaseURL.
		return shadowOf((WebView) main.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void expertHomeShowsBannersQuestionsVideosExpertsAndOpensEach() throws Exception {
		home(null);
		AppStart.tap(root(), "专家咨询");
		waitFor("赵研究员");
		List<String> texts = AppStart.visibleTexts(root());
		assertTrue(texts.toString(), texts.containsAll(List.of("李专家讲水稻稻瘟病防治", "王教授谈大棚黄瓜管理", "王教授")));
		// The newest questions (others' tests may have asked newer ones than the seeded).
		AdapterView<?> questions = (AdapterView<?>) main.findViewById(R.id.question_lv_expert_advice);
		// Scans every row; rice ends as the last index whose title matches, or stays -1 if none
		// does.
		int rice = -1;
		for (int i = 0; i < questions.getCount(); i++) {
			rice = RICE.equals(((QuestionModel) questions.getItemAtPosition(i)).title) ? i : rice;
		}
		assertTrue(rice >= 0);
		// The expert home's banner holds three pages.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.news_banner)).getAdapter().getCount());
		// The home screen's exit animation never ends without frames: its view is still drawn.
		AppStart.screenshot(main, new File("target/expert-advice.png"));

		// Opens the row found above by position, as a tap on it would.
		questions.performItemClick(null, rice, rice);
		waitFor("这是稻瘟病的症状，可用三环唑或稻瘟灵喷雾防治，间隔7天再喷一次。");
		AppStart.tap(root(), "返回");
		waitFor("赵研究员");
		// The "zjk" banner opens its expert, whose introduction is fetched by id.
		main.findViewById(R.id.news_banner).findViewById(1).performClick();
		waitFor("专家详情");
		TestAhnwApplication.idleUntil(() -> ((WebView) main.findViewById(R.id.introduction_tv_expert_detail)) != null
				&& shadowOf((WebView) main.findViewById(R.id.introduction_tv_expert_detail)).getLastLoadDataWithBaseURL() != null);
		assertTrue(webText(R.id.introduction_tv_expert_detail).contains("李专家，从事水稻病虫害防治研究二十年"));
		AppStart.tap(root(), "返回");
		waitFor("赵研究员");
		// 更多 for questions opens the hot-question page, pulled both ways until the named question
		// shows.
		click(R.id.more_1);
		AppStart.pullBothWays(questions(0), "棉花红蜘蛛用什么药？");
		AppStart.tap(root(), "返回");
		waitFor("赵研究员");
		// The third 更多 opens the expert library.
		click(R.id.more_3);
		waitFor("专家库");
	}

	@Test
	public void leavingTheExpertHomeAtOnceLeavesTheHomeBackgroundAsItIs() throws Exception {
		home(null);
		AppStart.tap(root(), "专家咨询");
		shadowOf(Looper.getMainLooper()).idle();
		// The view of the expert home about to be left, whose exit animation is finished by hand
		// below.
		View left = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		main.back();
		// its exit animation ends, as a device's frames end it well within the second (none are drawn here)
		Animation exit = left.getAnimation();
		// Moving the start one second back and asking for a transformation now makes the animation
		// run to its end.
		exit.setStartTime(SystemClock.uptimeMillis() - 1000);
		exit.getTransformation(SystemClock.uptimeMillis(), new Transformation());
		Thread.sleep(1500); // the screen reads its cache a second after it opens
		shadowOf(Looper.getMainLooper()).idle();
		// Compared by constant state, since each getDrawable call returns a new drawable sharing
		// one state; the content background must be the home's main_bg again.
		assertSame(main.getDrawable(R.drawable.main_bg).getConstantState(),
				main.findViewById(R.id.content).getBackground().getConstantState());
	}

	@Test
	public void expertLibrarySearchesFiltersByTypeAndShowsTheExpert() throws Exception {
		home(null);
		AppStart.tap(root(), "专家咨询");
		waitFor("赵研究员");
		click(R.id.expert_btn_expert_advice);
		waitFor("设施蔬菜栽培专家");
		AppStart.pullBothWays(main.findViewById(R.id.page_expert_lv), "何教授");
		// The search button shows the dialog whose box and button are driven through dialog().
		click(R.id.show_search_btn);
		((TextView) dialog().findViewById(R.id.search_et_dialog)).setText("生猪");
		dialog().findViewById(R.id.search_btn_dialog).performClick();
		// the search's list has replaced the whole one (its last row was shown)
		TestAhnwApplication.idleUntil(() -> AppStart.find(root(), "何教授") == null);
		assertTrue(AppStart.visibleTexts(root()).contains("赵研究员"));
		assertNull(AppStart.find(root(), "王教授"));

		// the expert types come with getExpertTypes' reply, which the list caches once it holds them
		TestAhnwApplication.idleUntil(() -> FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes).data != null);
		// The type button lists the expert types; 种植业 then 蔬菜 filter the list until the unmatched
		// expert has gone.
		click(R.id.show_type_btn);
		waitFor("种植业");
		AppStart.tap(root(), "种植业");
		AppStart.tap(root(), "蔬菜");
		TestAhnwApplication.idleUntil(() -> AppStart.find(root(), "赵研究员") == null);
		assertNull(AppStart.find(root(), "李专家"));
		AppStart.tap(root(), "王教授");
		waitFor("专家详情");
		// The list row carries the introduction: it shows without another request.
		assertTrue(webText(R.id.introduction_tv_expert_detail).contains("王教授，长期指导大棚蔬菜生产"));
	}

	@Test
	public void askerRepliesAndRatesTheAnswerAndBothStay() throws Exception {
		home("nongmin");
		AppStart.tap(root(), "专家咨询");
		waitFor("赵研究员");
		click(R.id.question_btn_expert_advice);
		waitFor("大棚黄瓜叶片背面有白霉，是霜霉病吗？");
		AppStart.tap(root(), "大棚黄瓜叶片背面有白霉，是霜霉病吗？");
		waitFor("是霜霉病，注意通风降湿，可用烯酰吗啉防治。");

		// Sending with an empty box is refused with the 内容为空 toast.
		click(R.id.send_btn_question_detail);
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix keeps this reply apart from those earlier runs stored.
		String reply = "通风后白霉少了，还要再打药吗？" + System.nanoTime();
		sendReply(reply);

		click(R.id.evaluation_btn_question_detail);
		((RatingBar) dialog().findViewById(R.id.ratingBar1)).setRating(3);
		dialog().findViewById(R.id.submit_btn_layout).performClick();
		waitFor("满意");

		// Leaving and reopening the question shows the reply and rating reloaded from the service.
		AppStart.tap(root(), "返回");
		waitFor("大棚黄瓜叶片背面有白霉，是霜霉病吗？");
		AppStart.tap(root(), "大棚黄瓜叶片背面有白霉，是霜霉病吗？");
		waitFor(reply);
		assertEquals("满意", text(R.id.content_tv_item_evaluation));
	}

	@Test
	public void askingAnExpertUploadsTextAndPhotoAndTheQuestionShowsForAskerAndExpert() throws Exception {
		// The expert centre must be on the grid for the expert's part at the end.
		gridWithExpertCentre();
		home("nongmin");
		AppStart.tap(root(), "专家咨询");
		waitFor("李专家");
		AppStart.tap(root(), "李专家");
		AppStart.tap(root(), "我要提问");
		waitFor("向李专家专家提问");
		// Fewer than ten characters is refused before any upload.
		type(R.id.question_content_et, "飞虱怎么治？");
		click(R.id.sent_question_btn);
		assertEquals("请输入问题内容,不少于10个字", ShadowToast.getTextOfLatestToast());

		pickFromGallery(R.id.question_iv1_btn, "从本地选取", "image/*");
		pickFromGallery(R.id.question_video_btn, "从本地选取", "video/*");
		// A unique question so later waits find this one only.
		String question = "稻田里飞虱很多，用什么药效果好？" + System.nanoTime();
		type(R.id.question_content_et, question);
		click(R.id.sent_question_btn);
		TestAhnwApplication.idleUntil(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("专家详情");

		// The asker's questions (我要咨询 -> 我的问题): the question with its photo.
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "我要咨询");
		AppStart.tap(root(), "我的问题");
		waitFor(question);
		AppStart.tap(root(), question);
		waitFor("问题详情");
		// The photo view turns visible once the stored photo has loaded.
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.img1_iv_question_detail).getVisibility() == View.VISIBLE);
		// The stored video plays from the stand-in.
		click(R.id.video_layout_question_detail);
		// The video tap starts a player whose URL lies under the service's expert files.
		Intent player = shadowOf(main).getNextStartedActivity();
		assertTrue(player.getDataString(), player.getDataString().startsWith(System.getProperty("ahnw.host") + "/files/expert/"));

		// The expert's unanswered questions.
		AhnwApplication.loginUser = null;
		AppStart.login(main, "zhuanjia", "zhuanjia123");
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "专家中心");
		click(R.id.question_notresponse_tv);
		waitFor(question);
	}

	@Test
	public void aFailedUploadIsReportedAsFailedAndTheQuestionStaysThenGoesToCustomerServiceNotAnExpert() throws Exception {
		gridWithExpertCentre();
		home("zhuanjia");
		// The expert's unanswered count before the farmer asks customer service.
		int notReplied = notReplied();
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(), "首页");
		click(R.id.add_question_btn_main);
		waitFor("向客服提问");
		type(R.id.question_content_et, "今年的油菜籽收购价是多少？");
		String host = System.getProperty("ahnw.host");
		// Port 1 on loopback refuses the connection, so the upload fails.
		System.setProperty("ahnw.host", "http://127.0.0.1:1");
		try {
			click(R.id.sent_question_btn);
			TestAhnwApplication.idleUntil(() -> "提问失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("ahnw.host", host);
		}
		// After the failure the question stays in its box, ready to send again.
		assertEquals("今年的油菜籽收购价是多少？", text(R.id.question_content_et));
		click(R.id.sent_question_btn);
		TestAhnwApplication.idleUntil(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		AppStart.login(main, "zhuanjia", "zhuanjia123");
		// A question sent to customer service leaves the expert's unanswered count unchanged.
		assertEquals(notReplied, notReplied());
	}

	/** 首页 -> 专家中心 -> 问题统计 of the logged-in expert: his unanswered questions. */
	private int notReplied() throws Exception {
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "专家中心");
		click(R.id.question_statistic_tv);
		// A total above zero shows the statistics have loaded before the unanswered count is read.
		TestAhnwApplication.idleUntil(() -> count(R.id.question_number_t) > 0);
		return count(R.id.notreply_number_t);
	}

	@Test
	public void myConsultationAsksForLoginThenOpensItsThreeEntries() throws Exception {
		home(null);
		for (String entry : new String[] { "我的问题", "向客服提问", "专家库" }) {
			AppStart.tap(root(), "首页");
			AppStart.tap(root(), "我要咨询");
			// Cleared so the assertion sees the toast from this entry's tap, not an earlier one.
			ShadowToast.reset();
			AppStart.tap(root(), entry);
			assertEquals("此功能需要您先登录才可以使用", ShadowToast.getTextOfLatestToast());
			// 注册 on screen shows the login screen opened.
			assertTrue(AppStart.visibleTexts(root()).contains("注册"));
		}
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "我要咨询");
		AppStart.tap(root(), "我的问题");
		waitFor(RICE);
		// 我的问题 opens the question pager on page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.expertadvice_viewpager)).getCurrentItem());
		AppStart.pullBothWays(questions(1), "棉花红蜘蛛用什么药？");
		AppStart.tap(root(), "返回");
		AppStart.tap(root(), "向客服提问");
		waitFor("电话咨询：400-000-0000");
		AppStart.tap(root(), "返回");
		AppStart.tap(root(), "专家库");
		waitFor("设施蔬菜栽培专家");
	}

	/** The home grid with the expert centre first, as custom navigation adds it. */
	private static void gridWithExpertCentre() {
		// Starts from a copy of the default grid and inserts each navigation whose id is 9 at the
		// front before saving; with none, the grid is saved unchanged.
		List<NavigationModel> grid = new ArrayList<NavigationModel>(NavigationUtil.getDefaultNavigations());
		for (NavigationModel model : NavigationUtil.getAllNavigations()) {
			if (model.id == 9) {
				grid.add(0, model);
			}
		}
		NavigationUtil.getDBService().saveAllNavigationModels(grid);
	}

	private int count(int id) {
		// Parses a statistics field's text as a number.
		return Integer.parseInt(text(id));
	}

	@Test
	public void expertAnswersCountsAndEditsTheProfile() throws Exception {
		gridWithExpertCentre();
		home("zhuanjia");
		AppStart.tap(root(), "专家中心");
		click(R.id.question_statistic_tv);
		waitFor("问题统计");
		TestAhnwApplication.idleUntil(() -> count(R.id.question_number_t) > 0);
		int replied = count(R.id.replyed_number_t);
		int notReplied = count(R.id.notreply_number_t);
		// The total is the sum of answered and unanswered questions.
		assertEquals(replied + notReplied, count(R.id.question_number_t));
		AppStart.tap(root(), "返回");

		click(R.id.question_notresponse_tv);
		waitFor(CORN);
		AppStart.tap(root(), CORN);
		TestAhnwApplication.idleUntil(() -> CORN.equals(text(R.id.content_tv_question_detail)));
		// An expert viewing a question gets no evaluation button.
		assertEquals(View.GONE, main.findViewById(R.id.evaluation_btn_question_detail).getVisibility());
		String answer = "缺氮所致，每亩追施尿素5公斤。" + System.nanoTime();
		sendReply(answer);
		AppStart.tap(root(), "返回");
		AppStart.tap(root(), "返回");
		click(R.id.question_responsed_tv);
		TestAhnwApplication.idleUntil(() -> AppStart.find(main.findViewById(R.id.lv_responsed), CORN) != null);
		AppStart.tap(root(), "返回");
		click(R.id.question_statistic_tv);
		// Waits until the statistics reload with the new answer, then checks that exactly one
		// question moved from unanswered to answered.
		TestAhnwApplication.idleUntil(() -> count(R.id.replyed_number_t) > replied);
		assertEquals(replied + 1, count(R.id.replyed_number_t));
		assertEquals(notReplied - 1, count(R.id.notreply_number_t));
		AppStart.tap(root(), "返回");

		click(R.id.expert_information_manage_tv);
		waitFor("水稻病虫害防治专家");
		// A new photo for the profile, picked through the album chooser.
		pickFromGallery(R.id.img_expert_detail, "从相册选取", "image/*");
		type(R.id.introduction_tv_expert_detail, "水稻病虫害绿色防控专家");
		click(R.id.submit_btn_expert_detail);
		TestAhnwApplication.idleUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the logged-in user's icon URL must point at the expert's uploaded picture.
		assertTrue(AhnwApplication.loginUser.iconimageurl, AhnwApplication.loginUser.iconimageurl.contains("/img/expert/2_"));
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "专家咨询");
		waitFor("李专家");
		AppStart.tap(root(), "李专家");
		TestAhnwApplication.idleUntil(() -> shadowOf((WebView) main.findViewById(R.id.introduction_tv_expert_detail))
				.getLastLoadDataWithBaseURL() != null);
		// The expert detail shown to others carries the edited introduction.
		assertEquals("水稻病虫害绿色防控专家", webText(R.id.introduction_tv_expert_detail));
	}

	@Test
	public void expertCentreOpensForExpertsOnly() throws Exception {
		gridWithExpertCentre();
		home(null);
		AppStart.tap(root(), "专家中心");
		// Logged out, the expert centre asks for login and shows the login screen.
		assertEquals("此功能需要您先登录才可以使用", ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.visibleTexts(root()).contains("注册"));
		AppStart.login(main, "nongmin", "nongmin123");
		AppStart.tap(root(), "首页");
		AppStart.tap(root(), "专家中心");
		// A farmer gets the experts-only toast, and the centre's profile entry never appears.
		assertEquals("此功能只有专家可以使用", ShadowToast.getTextOfLatestToast());
		assertNull(main.findViewById(R.id.expert_information_manage_tv));
	}
}
