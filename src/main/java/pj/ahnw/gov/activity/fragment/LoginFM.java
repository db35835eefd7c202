/*
 * Shows a login form, sends the entered name and password as a "userLogin" request, and handles
 * the reply through the request callbacks. On success it stores the credentials in preferences,
 * updates the saved switch-user list, and pops itself off through the host listener. If arguments
 * name an origin fragment, it notifies the registered back listener on every exit: true for a back
 * press and false for a completed login. Register that listener before showing the fragment with a
 * non-empty fragementName.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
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

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.widget.WaitDialog;

/**登录界面*/
public class LoginFM extends BaseFragment implements View.OnClickListener {
	/**
	 * Empty means no caller fragment to notify, so the back-listener calls are skipped.
	 */
	private String fragementName = "";
	private View contentView;
	private Button backBtn, loginBtn, registBtn;
	private TextView titleTV;
	private EditText userNameET, passwordET;
	private String userName, password;
	/**
	 * Static, so one instance is shared by all LoginFM objects; it is replaced on each successful
	 * login.
	 */
	private static SwitchUserDBService dbService = null;
	private OnBaseFragementBeBackListener onBaseFragementBeBackListener;
	/**
	 * Name of the last user saved by the second branch of the switch-user loop, so that branch
	 * saves a new user at most once per login.
	 */
	private String usernamelast = "";
	/**
	 * The value "1" makes a successful login open the payment-method page after going back.
	 */
	private String origin;//判断是由哪个界面过来的标识

	/**创建并返回登录界面布局文件*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_login, null);
		initView(contentView);
		return contentView;
	}
	
	/**初始化控件与变量,并设置控件监听器*/
	private void initView(View contentView) {
		Bundle bundle = getArguments();
		if(bundle !=null){
			origin = bundle.getString("id");
			fragementName = bundle.getString("fragementName");
			// Keeps fragementName non-null so the later equals("") checks cannot throw.
			if(fragementName == null){
				fragementName = "";
			}
		}
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		loginBtn = (Button) contentView.findViewById(R.id.login_btn_login);
		registBtn = (Button) contentView.findViewById(R.id.regist_btn_regist);
		userNameET = (EditText) contentView.findViewById(R.id.username_et_login);
		passwordET = (EditText) contentView.findViewById(R.id.password_et_login);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		loginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}

	/**请求成功：登录*/
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		Map<String, Object> userMap = response.data;
		AhnwApplication.loginUser = UserModel.initWithMap(userMap);
		// A reply without a usable id counts as a failed login, and loginUser is reset so other
		// screens still see no logged-in user.
		if (AhnwApplication.loginUser.id == null || AhnwApplication.loginUser.id.trim().equals("")) {
			AhnwApplication.loginUser = null;
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		} else {
			// Saved so MainFM can log in again automatically on its next creation.
			PreferencesUtil.putStringContent("username", userName);
			PreferencesUtil.putStringContent("password", password);
			dbService = new SwitchUserDBService();
			List<UserModel> models = dbService.getAllSwitchUserModels();
			if (AhnwApplication.loginUser.id == null && AhnwApplication.loginUser == null) {
				Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
			} else {
				// With one to three saved users and a name match, the first branch replaces that
				// user's row and stops. With one or two saved users and no match, the second
				// branch saves the new user once. Example: two saved users, neither matching, so
				// the second branch runs at i=0 and sets usernamelast; at i=1 the guard skips a
				// second save.
				if ((models != null) && (models.size() > 0)) {
					for (int i = 0; i < models.size(); i++) {
						if (models.get(i).userName.equals(userName) && models.size() < 4) {
							dbService.deleteSwitchUserModel(models.get(i).userName);// 删除切换用户数据
							models.remove(models.get(i).userName);
							dbService.saveSwitchUserModel(AhnwApplication.loginUser, password);
							break;
						} else if (!models.get(i).userName.equals(userName) && models.size() < 3) {
							if (!(userName.equals(usernamelast))) {
								dbService.saveSwitchUserModel(AhnwApplication.loginUser, password);
								usernamelast = userName;
							}
						} else if (models.get(i).userName.equals(userName) && models.size() > 2) {
							dbService.deleteSwitchUserModel(models.get(0).userName);
							models.remove(models.get(0).userName);
							dbService.saveSwitchUserModel(AhnwApplication.loginUser, password);
						}
					}
				} else {
					dbService.saveSwitchUserModel(AhnwApplication.loginUser, password);
				}
				// Passes false to tell the caller that login finished rather than being cancelled.
				if(!fragementName.equals("")){
					onBaseFragementBeBackListener.onBaseFragementBeBack(false,fragementName);
				}
				listener.back();
				// Runs after back(), so the payment page is pushed onto the stack that remains.
				if("1".equals(origin)){
					PagePayMethods fm = new PagePayMethods();
					listener.skipFragment(fm, null);
				}
			}
		}
	}

	/**请求错误：登录*/
	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**监听控件点击事件*/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:// 返回按钮
			if(!fragementName.equals("")){
				onBaseFragementBeBackListener.onBaseFragementBeBack(true,fragementName);
			}
			listener.back();
			break;

		case R.id.login_btn_login:// 登录按钮
			// Stored in fields because onRequestSuccess later persists these same values.
			userName = userNameET.getEditableText().toString();
			password = passwordET.getEditableText().toString();
			if (userName.trim().equals("")) {
				Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (password.trim().equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("username", userName);
				dataParams.put("password", password);
				Map<String, String> params = HttpUtil.combParams("userLogin", dataParams);
				// Dismissed by both onRequestSuccess and onRequestError.
				WaitDialog.show(getActivity(), "正在登录...");
				requestHandler.sendHttpRequestWithParam("http://api.farmportal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.userLogin);
			}
			break;

		case R.id.regist_btn_regist:// 注册按钮
			RegistFM regist = new RegistFM();
			listener.skipFragment(regist, null);
			break;

		default:
			break;
		}
	}
	
    public interface OnBaseFragementBeBackListener {
    	void onBaseFragementBeBack(boolean isBack,String fragementName);
    }
    
    public void setOnBaseFragementBeBackListener( OnBaseFragementBeBackListener onBaseFragementBeBackListener ) {
    	this.onBaseFragementBeBackListener = onBaseFragementBeBackListener;
    }
    
	@Override
    public boolean onKeyDown( int keyCode , KeyEvent event ) {
		boolean flag;
		// The back key is consumed (returns true) after notifying the caller; other keys go to the
		// base class.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			if(!fragementName.equals("")){
				onBaseFragementBeBackListener.onBaseFragementBeBack(true,fragementName);
			}
			listener.back();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
    }
}
