/*
 * Collects sign-up details, checks them field by field, and sends them to the service as a
 * "regist" request. onClick first hides the soft keyboard. It then either goes back or, for
 * submit, runs the checks in a fixed order and stops at the first failure with a toast naming it.
 * Only when every check passes are the username, email, phone and password sent. On the reply, the
 * fragment either goes back with a success toast or shows the error.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.util.StringUtil;

public class RegistFM extends BaseFragment implements View.OnClickListener {

	private View contentView;
	private Button backBtn;
	private TextView titileTV;
	private Button submitBtn;
	private Button cancelBtn;
	private EditText userNameET;
	private EditText passwordET;
	private EditText confirmPasswordET;
	private EditText emailET;
	private EditText phoneET;
	private TextView email_tv;
	private TextView password_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view is inflated on every call, and initView binds to it afresh.
		contentView = inflater.inflate(R.layout.fm_regist, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titileTV = (TextView) view.findViewById(R.id.title_tv);
		email_tv = (TextView) view.findViewById(R.id.email_tv);
		password_tv = (TextView) view.findViewById(R.id.password_tv);

		// 修改email和password标签中部分文字的颜色
		SpannableStringBuilder spanEmail = new SpannableStringBuilder(
				email_tv.getText().toString());
		SpannableStringBuilder spanPassword = new SpannableStringBuilder(
				password_tv.getText().toString());
		// A transparent colour hides characters 1 and 2 of each label while they still take up
		// room. The same span object is set on both builders. Each label needs at least three
		// characters, or setSpan throws.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				android.graphics.Color.TRANSPARENT);
		spanEmail.setSpan(colorSpan, 1, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanPassword.setSpan(colorSpan, 1, 3,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		email_tv.setText(spanEmail);
		password_tv.setText(spanPassword);

		submitBtn = (Button) view.findViewById(R.id.regist_btn_submit);
		cancelBtn = (Button) view.findViewById(R.id.cancel_btn_regist);

		userNameET = (EditText) view.findViewById(R.id.regist_username_et);
		passwordET = (EditText) view.findViewById(R.id.regist_password_et);
		confirmPasswordET = (EditText) view
				.findViewById(R.id.confirm_password_et);
		emailET = (EditText) view.findViewById(R.id.regist_email_et);
		phoneET = (EditText) view.findViewById(R.id.regist_phone_et);
		

		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	boolean isPhone = isMobileNO("13900001234");
	boolean isnumber = isNumeric("564465");

	/**
	 * 验证手机号码
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 13 and any digit, with 15 and any digit but 4,
		// or with 18 and 0 or 5 to 9. For example, a number starting 154 fails and one starting
		// 150 passes.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 正则表达式：验证数字
	 */
	public boolean isNumeric(String value) {
		// With matches(), the whole string must be digits; an empty string also passes.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(value);
		return isNum.matches();
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		listener.back();
		Toast.makeText(context, "注册成功，请登录", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		// Runs before any click is handled, using the clicked view's window token.
		hideTheKeyboard(v);
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.regist_btn_submit:
			String userNam = userNameET.getText().toString().trim();
			String email = emailET.getText().toString().trim();
			String phone = phoneET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();
			String confirmPassword = confirmPasswordET.getText().toString()
					.trim();

			// The checks run in this order, and the first failure shows its toast and sends
			// nothing: empty username, empty email, empty phone, then a password that is empty or
			// under 8 characters after trimming, then a confirmation that is empty or different,
			// and last StringUtil.checkPassword.
			if (userNam == null || userNam.equals("")) {
				Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (email == null || email.equals("")) {
				Toast.makeText(context, "请输入邮箱", Toast.LENGTH_SHORT).show();
			} else if (phone == null || phone.equals("")) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (password == null || password.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 8) {
				Toast.makeText(context, "密码长度至少为八位", Toast.LENGTH_SHORT).show();
			} else if (confirmPassword == null || confirmPassword.equals("")) {
				Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(context, "两次输入的密码不相符", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.checkPassword(password)) {
				Toast.makeText(context, "密码应数字和字母混合", Toast.LENGTH_SHORT).show();
			} else if (!isNumeric(phoneET.getText().toString())
					&& !isMobileNO(phoneET.getText().toString())) {
				// Reached only when the phone text is neither all digits nor a mobile number, so
				// any all-digit text passes. These two checks read the untrimmed field, so
				// surrounding spaces fail both patterns.
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// Trimmed values are sent; confirmPassword is not.
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("username", userNam);
				dataParams.put("email", email);
				dataParams.put("phone", phone);
				dataParams.put("password", password);

				Map<String, String> params = HttpUtil.combParams("regist",
						dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://api.farmnet.example/dataSrv/AppApi.asmx/Service", params, RequestTag.regist);

			}
			break;
		case R.id.cancel_btn_regist:
			listener.back();
			break;

		}

	}

	// 输入完成后隐藏键盘
	private void hideTheKeyboard(View tv) {
		// getSystemService can return null, so the hide call is guarded.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		}
	}

}
