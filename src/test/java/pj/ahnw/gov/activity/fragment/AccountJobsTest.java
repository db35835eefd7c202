/*
 * Drives the account screens from the home screen against the service run in the test process:
 * login from several entry points, rejected logins, registration, the personal centre's entries,
 * password change, remembered and switched accounts, and the message list. Each test gets a fresh
 * home screen with nobody logged in. The helpers at the end tap views by their text inside
 * R.id.content, fill fields by id and wait on toasts or shown texts through
 * TestAhnwApplication.idleUntil, which fails after 20 s. Several tests share one service process,
 * so those that register use names made unique with System.nanoTime.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/** Accounts, personal centre and messages, from the home screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * The home activity of the current test; every helper looks up views and the current fragment
	 * through it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// loginUser is static, so a login from an earlier test would otherwise still be in place
		// when the home screen starts.
		AhnwApplication.loginUser = null;
		main = AppStart.startHome();
	}

	@Test
	public void loginFromMessagesTabOpensMessages() throws Exception {
		// loginFrom does not wait for the reply, so waitFor polls until a message title shows in
		// the content area.
		loginFrom(R.id.main_message_btn);
		waitFor("乡村印象摄影活动");
		assertTrue(screen() instanceof MessageCenterFM);
		// The service answers nongmin's login with id "1"; zhuanjia gets "2" further down.
		assertEquals("1", AhnwApplication.loginUser.id);
	}

	@Test
	public void loginFromAskButtonOpensQuestionForm() throws Exception {
		loginFrom(R.id.add_question_btn_main);
		TestAhnwApplication.idleUntil(() -> AhnwApplication.loginUser != null);
		// One more idle after loginUser is set lets work queued behind the login's reply run
		// before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof AddExpertQuestionFM);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndBackGoesHome() throws Exception {
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// fill sets both fields each time, and assertToast resets toasts before its tap, so each
		// expected text can only come from that one tap.
		fill(R.id.username_et_login, "", R.id.password_et_login, "nongmin123");
		assertToast(R.id.login_btn_login, "请输入用户名");
		fill(R.id.username_et_login, "nongmin", R.id.password_et_login, "");
		assertToast(R.id.login_btn_login, "请输入密码");
		fill(R.id.username_et_login, "nongmin", R.id.password_et_login, "wrong123");
		assertToast(R.id.login_btn_login, "用户名或密码错误");
		assertNull(AhnwApplication.loginUser);
		assertTrue(screen() instanceof LoginFM);
		// Back from the refused login returns to the home fragment, with no dialog left open.
		HomeJobsTest.back(main);
		assertTrue(screen() instanceof MainFM);
		// Passes when no dialog was ever shown or the latest one is no longer showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void savedAccountLogsInOnStart() throws Exception {
		// Logging in once remembers the account; clearing loginUser and building home from a
		// later-run intent acts as a restart, and the wait ends only when the saved account has
		// logged in again without the form.
		AppStart.login(main, "nongmin", "nongmin123");
		AhnwApplication.loginUser = null;
		AppStart.home(AppStart.laterRun());
		TestAhnwApplication.idleUntil(() -> AhnwApplication.loginUser != null);
		assertEquals("nongmin", AhnwApplication.loginUser.userName);
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		// A nanoTime name differs from every name other tests registered on the shared service, so
		// it cannot hit the name-taken toast.
		String name = "reg" + System.nanoTime();
		register(name, "abc12345");
		assertTrue(screen() instanceof LoginFM);
		AppStart.login(main, name, "abc12345");
		assertTrue(screen() instanceof PersonalCenterFM);
		assertTrue(shown().contains(name));
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap("注册");
		// Each case changes one thing from a valid form: empty email, six-character password,
		// mismatched confirmation, letters-only password, then a valid form whose name nongmin
		// already exists.
		fillRegist("nongmin", "", "abc12345", "abc12345");
		assertToast("提交", "请输入邮箱");
		fillRegist("nongmin", "a@example.com", "abc123", "abc123");
		assertToast("提交", "密码长度至少为八位");
		fillRegist("nongmin", "a@example.com", "abc12345", "abc12346");
		assertToast("提交", "两次输入的密码不相符");
		fillRegist("nongmin", "a@example.com", "abcdefgh", "abcdefgh");
		assertToast("提交", "密码应数字和字母混合");
		fillRegist("nongmin", "a@example.com", "abc12345", "abc12345");
		assertToast("提交", "用户名已存在");
		assertTrue(screen() instanceof RegistFM);
	}

	@Test
	public void personalCentreOpensItsEntries() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		assertTrue(shown().contains("nongmin"));
		// The slide animations of the screens passed on the way never end under Robolectric (no frames).
		AppStart.screenshot(main, new File("target/personal-centre.png"));
		// entries and screens are parallel arrays: the label at index i must open the fragment
		// class at index i, so both change together.
		String[] entries = { "会员等级", "我的收藏", "我的提问", "信息定制", "我的付费", "离线视频管理", "切换用户", "修改密码" };
		Class<?>[] screens = { MemberClassFM.class, CollectFM.class, ExpertQuestionFM.class, CustomInfoFM.class,
				MyPaymentFM.class, OfflineVideoManageFM.class, SwitchUserFM.class, ChangePasswordFM.class };
		for (int i = 0; i < entries.length; i++) {
			tap(entries[i]);
			assertEquals(screens[i], screen().getClass());
			// Back and an idle return to the personal centre before the next label is tapped;
			// otherwise the next tap would search the screen just opened.
			main.back();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen() instanceof PersonalCenterFM);
		}
	}

	@Test
	public void changedPasswordLogsInAndOldDoesNot() throws Exception {
		// Registered under a nanoTime name, so the password changes below touch no account other
		// tests use.
		String name = "pw" + System.nanoTime();
		register(name, "old12345");
		AppStart.login(main, name, "old12345");
		// changePassword already asserts the success toast before returning.
		changePassword("old12345", "new12345", "new12345");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is now the one the next change checks.
		changePassword("new12345", "newer1234", "newer1234");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The remembered account takes the new password: 切换用户 to it logs in.
		TestAhnwApplication.idleUntil(() -> "newer1234".equals(new SwitchUserDBService().getAllSwitchUserModels().get(0).passwrod));
		tap("切换用户");
		// Reset so the wait below ends on the switching toast, not on the toast left from the
		// password change.
		ShadowToast.reset();
		tap(name);
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("切换帐号成功", ShadowToast.getTextOfLatestToast());
		// With loginUser cleared, 我的 opens the login screen again, where the old password must now
		// be refused and the newest one accepted.
		AhnwApplication.loginUser = null;
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fill(R.id.username_et_login, name, R.id.password_et_login, "old12345");
		assertToast(R.id.login_btn_login, "用户名或密码错误");
		AppStart.login(main, name, "newer1234");
		assertTrue(screen() instanceof PersonalCenterFM);
	}

	@Test
	public void changePasswordChecksItsFields() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		tap("修改密码");
		fillPasswords("wrong123", "new12345", "new12345");
		assertToast("确认修改", "原密码输入不正确");
		fillPasswords("nongmin123", "", "");
		assertToast("确认修改", "请输入新密码");
		fillPasswords("nongmin123", "new12345", "new12346");
		assertToast("确认修改", "两次密码输入不一致");
		fillPasswords("nongmin123", "new123", "new123");
		assertToast("确认修改", "密码长度不能 少于8位");
		fillPasswords("nongmin123", "newnewnew", "newnewnew");
		assertToast("确认修改", "密码格式不正确");
		assertTrue(screen() instanceof ChangePasswordFM);
	}

	@Test
	public void switchAddAndDeleteAccounts() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		tap("切换用户");
		tap("＋ 添加账号");
		// The wrong password is refused before anything is saved; only the right one is kept.
		fill(R.id.username_et_addaccount, "zhuanjia", R.id.password_et_addaccount, "wrong123");
		assertToast("保存", "用户名或密码错误");
		fill(R.id.username_et_addaccount, "zhuanjia", R.id.password_et_addaccount, "zhuanjia123");
		tap("保存");
		// Saving takes a reply from the service, so the test waits until the switch-user list is
		// the current screen again.
		TestAhnwApplication.idleUntil(() -> screen() instanceof SwitchUserFM);
		assertTrue(shown().contains("zhuanjia"));
		tap("zhuanjia");
		TestAhnwApplication.idleUntil(() -> "切换帐号成功".equals(ShadowToast.getTextOfLatestToast()));
		// id "2" is zhuanjia's, so the tap did change the logged-in user.
		assertEquals("2", AhnwApplication.loginUser.id);
		tap("编辑");
		// The logged-in account's row is hidden; the other one can be deleted.
		assertTrue(shown().contains("nongmin"));
		assertTrue(!shown().contains("zhuanjia"));
		// In edit mode only nongmin's row is listed, so the first item_choice_iv under content is
		// that row's; the dialog's positive button confirms the delete.
		main.findViewById(R.id.content).findViewById(R.id.item_choice_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!shown().contains("nongmin"));
		// After 完成 the list leaves edit mode and the deleted account stays gone.
		tap("完成");
		assertTrue(screen() instanceof SwitchUserFM);
		assertTrue(!shown().contains("nongmin"));
	}

	@Test
	public void onlyThreeAccountsAreRemembered() throws Exception {
		// second is first plus "b", so both names are new to the service and differ from each
		// other.
		String first = "acc" + System.nanoTime();
		String second = first + "b";
		register(first, "abc12345");
		register(second, "abc12345");
		// Logins in order nongmin, first, second, zhuanjia; only the first three are remembered,
		// so zhuanjia is not listed and the add button no longer shows.
		for (String name : new String[] { "nongmin", first, second, "zhuanjia" }) {
			// Cleared before each login so each one starts from a logged-out app.
			AhnwApplication.loginUser = null;
			// The registered names use abc12345; nongmin and zhuanjia use their name plus "123",
			// as nongmin123.
			AppStart.login(main, name, name.startsWith("acc") ? "abc12345" : name + "123");
		}
		tap("切换用户");
		assertTrue(shown().containsAll(java.util.Arrays.asList("nongmin", first, second)));
		assertTrue(!shown().contains("zhuanjia"));
		assertTrue(!shown().contains("＋ 添加账号"));
	}

	@Test
	public void messagesPageAndOpenByType() throws Exception {
		AppStart.login(main, "nongmin", "nongmin123");
		main.findViewById(R.id.main_message_btn).performClick();
		waitFor("乡村印象摄影活动");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.msgs_lv_message);
		// The first page's row count, the baseline both pulls are compared with.
		int first = pull.getRefreshableView().getCount();
		// Pull down: nothing newer (starttime), the list stays; then pull up at the end: the older
		// page (lasttime) comes after the first.
		AppStart.pull(pull, false);
		assertEquals(first, pull.getRefreshableView().getCount());
		AppStart.pull(pull, true);
		TestAhnwApplication.idleUntil(() -> pull.getRefreshableView().getCount() > first);
		// Scrolling to the last row brings the older page's rows into view for waitFor to find.
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
		waitFor("系统通知：农网客户端已更新");
		// Back to the top, with an idle to lay out, so the tap finds a first-page row.
		pull.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		tap("惠农补贴发放通知");
		assertTrue(screen() instanceof MessageContentFM);
		assertTrue(shown().contains("今年的种粮补贴已发放到户。"));
		main.back();
		shadowOf(Looper.getMainLooper()).idle();
		tap("专家回答了您的问题");
		assertTrue(screen() instanceof QuestionDetailFM);
		TestAhnwApplication.idleUntil(() -> shown().contains("水稻叶片出现褐色梭形病斑，是什么病？该怎么防治？"));
		main.back();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 7 is scrolled to so the link message can be tapped.
		pull.getRefreshableView().setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		tap("阅读：水稻病虫害防治专题");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The link is built on the ahnw.host the test process set, so it points at the local
		// service and ends with that message's file.
		assertTrue(browser.getDataString().endsWith("/files/message_1003.html"));
		assertTrue(browser.getDataString().startsWith(System.getProperty("ahnw.host")));
	}

	// ---------------------------------------------------------------- helpers of these jobs
	/** The button that asks for a login, then nongmin's name and password and 登录. */
	private void loginFrom(int button) {
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fill(R.id.username_et_login, "nongmin", R.id.password_et_login, "nongmin123");
		// No wait here: each caller waits for what the login should lead to.
		main.findViewById(R.id.login_btn_login).performClick();
	}

	private Fragment screen() {
		// The fragment in R.id.content is the current screen; the tests compare its class.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private java.util.List<String> shown() {
		// Texts are taken from the content area only, so labels outside it do not count.
		return AppStart.visibleTexts(main.findViewById(R.id.content));
	}

	private void tap(String text) {
		AppStart.tap(main.findViewById(R.id.content), text);
	}

	private void waitFor(String text) throws Exception {
		// Polls until a view with that text exists under content; fails after 20 s.
		TestAhnwApplication.idleUntil(() -> AppStart.find(main.findViewById(R.id.content), text) != null);
	}

	private void fill(int id1, String text1, int id2, String text2) {
		((TextView) main.findViewById(id1)).setText(text1);
		((TextView) main.findViewById(id2)).setText(text2);
	}

	/** Taps the button and waits for the toast. */
	private void assertToast(String button, String toast) throws Exception {
		// Finds the button by its text inside content and delegates to the id form.
		assertToast(AppStart.find(main.findViewById(R.id.content), button).getId(), toast);
	}

	private void assertToast(int button, String toast) throws Exception {
		// Clearing toasts first keeps a toast left from an earlier step from ending the wait.
		ShadowToast.reset();
		main.findViewById(button).performClick();
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private void fillRegist(String name, String email, String password, String confirm) {
		fill(R.id.regist_username_et, name, R.id.regist_email_et, email);
		// The phone number is the same in every case, so only the other fields vary between them.
		fill(R.id.regist_phone_et, "13900001234", R.id.regist_password_et, password);
		((TextView) main.findViewById(R.id.confirm_password_et)).setText(confirm);
	}

	/** 我的 -> 登录 -> 注册, the form, 提交; back on the login screen. */
	private void register(String name, String password) throws Exception {
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap("注册");
		fillRegist(name, name + "@example.com", password, password);
		// The idle after the success toast lets the screen go back to login before the caller
		// checks it.
		assertToast("提交", "注册成功，请登录");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 我的 -> 修改密码, the three fields, 确认修改; waits for the reply. */
	private void changePassword(String old, String password, String confirm) throws Exception {
		main.findViewById(R.id.main_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap("修改密码");
		fillPasswords(old, password, confirm);
		// The idle lets the screen change queued after the success toast run before the next step.
		assertToast("确认修改", "密码修改成功");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fillPasswords(String old, String password, String confirm) {
		fill(R.id.change_old_et, old, R.id.change_new_et, password);
		((TextView) main.findViewById(R.id.change_newconfirm_et)).setText(confirm);
	}
}
