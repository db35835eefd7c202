/*
 * Lets the logged-in user change their password and then refreshes the saved account with it.
 * onClick checks the old password against the one in preferences and validates the new one, then
 * sends a changePassword request. When that succeeds, onRequestSuccess stores the new password in
 * preferences, sends a userLogin request with it, and leaves the screen. The later userLogin reply
 * replaces this user's switch-user record with one holding the new password. newsConfirmPW carries
 * the entered password from onClick to both reply branches, so it must be set before either
 * request is sent.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.StringUtil;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 修改密码
 */
public class ChangePasswordFM extends BaseFragment implements View.OnClickListener {
	/**
	 * Inflated once and reused when the view is created again.
	 */
	private View contenView;
	private Button backBtn;
	private TextView titleTV;
	private EditText mOldEt, mNewsEt, mNewsConfirmEt;
	private Button mConfirmBtn;
	private static SwitchUserDBService dbService = null;
	private UserModel userModel = null;
	/**
	 * The confirmed new password, set in onClick and read by both branches of onRequestSuccess.
	 */
	private String usernamelast = "", newsConfirmPW;
	boolean isnumber = isNumeric("5ef4y5j");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is detached from its old parent first, because a view can have only one
		// parent.
		if (contenView == null) {
			contenView = inflater.inflate(R.layout.fm_changepassword, null);
			initView(contenView);
		} else {
			((ViewGroup) contenView.getParent()).removeView(contenView);
		}

		return contenView;
	}

	/**
	 * 判断字母+数字的密码
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		// matches() needs the whole string: a letter then a digit ending the string, or a digit
		// then a letter ending it. For example, "abc123" and "1a" match, "abc" does not, and "a1!"
		// does not because it ends in neither.
		Pattern pattern = Pattern.compile(".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// Both requests report here; the request tag tells the login refresh apart from the
		// password change.
		if (RequestTag.userLogin.equals(response.requestTag)) {
			Map<String, Object> userMap = response.data;
			userModel = UserModel.initWithMap(userMap);
			dbService = new SwitchUserDBService();
			List<UserModel> models = dbService.getAllSwitchUserModels();
			boolean saved = false;
			// Replaces this user's stored entry so the switch-user list holds the new password;
			// saved stops a second copy being written below.
			if (models != null && models.size() > 0) {
				for (int i = 0; i < models.size(); i++) {
					String name = models.get(i).userName;
					if (name.equals(AhnwApplication.loginUser.userName)) {
						dbService.deleteSwitchUserModel(models.get(i).userName);
						models.remove(i);
						dbService.saveSwitchUserModel(userModel, newsConfirmPW);
						saved = true;
					}
				}
			}
			// No stored entry for this user was found, so a new one is added.
			if (!saved) {
				dbService.saveSwitchUserModel(userModel, newsConfirmPW);
			}
		} else if (RequestTag.changePassword.equals(response.requestTag)) {
			// Stored first so that a later password change compares against the new password.
			PreferencesUtil.putStringContent("password", newsConfirmPW);
			Map<String, String> dataParams = new HashMap<String, String>();
			// Logs in again with the new password; its reply comes back to the userLogin branch
			// above.
			dataParams.put("username", PreferencesUtil.getStringByKey(context, "username"));
			dataParams.put("password", newsConfirmPW);
			requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service",
					HttpUtil.combParams("userLogin", dataParams), RequestTag.userLogin);
			Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
			// Leaves the screen straight away; the login reply is handled when it arrives.
			listener.back();
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	private void initView(View contenview) {
		backBtn = (Button) contenView.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.back();
			}
		}); 
		titleTV = (TextView) contenView.findViewById(R.id.title_tv); 
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		mOldEt = (EditText) contenView.findViewById(R.id.change_old_et);
		mNewsEt = (EditText) contenView.findViewById(R.id.change_new_et);
		mNewsConfirmEt = (EditText) contenView
				.findViewById(R.id.change_newconfirm_et);
		mConfirmBtn = (Button) contenView.findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定修改密码
		case R.id.confirm_btn:
			String password = PreferencesUtil.getStringByKey(context, "password");
			String oldPassword = mOldEt.getText().toString().trim();
			String newPassword = mNewsEt.getText().toString().trim();
			newsConfirmPW = mNewsConfirmEt.getText().toString().trim();
			// Checks run in order and the first failure shows its message: old password, empty new
			// password, mismatch, length under 8, then StringUtil's format rule.
			if (!password.equals(oldPassword)) {
				Toast.makeText(context, "原密码输入不正确", Toast.LENGTH_SHORT).show();
			} else if (newPassword.isEmpty()){
				 Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show(); 
			} else if (!newPassword.equals(newsConfirmPW)){
				 Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show(); 
			} else if (mNewsEt.getText().length() < 8) {
				Toast.makeText(context, "密码长度不能 少于8位", Toast.LENGTH_SHORT).show();
			} else {
				if (!StringUtil.checkPassword(mNewsEt
						.getText().toString())) {
					Toast.makeText(context, "密码格式不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				if (newsConfirmPW.isEmpty()){
					Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
					break;
				} 
				if (password.equals(oldPassword)
						&& newPassword.equals(newsConfirmPW)) {
					Map<String, String> dataParams = new HashMap<String, String>();
					// Only the new password is passed as data; combParams adds the
					// "changePassword" method name.
					dataParams.put("newpassword", newPassword);
					Map<String, String> params = HttpUtil.combParams(
							"changePassword", dataParams);
					WaitDialog.show(getActivity(), "正在修改密码...");
					requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service",
							params, RequestTag.changePassword);
				}

			}

			break;

		default:
			break;
		}
	}

}
