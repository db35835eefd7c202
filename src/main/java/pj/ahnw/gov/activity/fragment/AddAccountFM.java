/*
 * Adds a login account to the stored switch-user list. Pressing save sends a login request with
 * the name and password typed in. The success callback builds a UserModel from the response data
 * and saves it with that password through SwitchUserDBService, then goes back. The name and
 * password reach the callback through fields set when the button was clicked.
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

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.widget.WaitDialog;

public class AddAccountFM extends BaseFragment implements View.OnClickListener {

	private Button backBtn;
	private TextView title_tv;
	private View contentView;
	private EditText userNameET;
	private EditText passwordET;
	private Button saveBtn;
	private UserModel userModel = null;
	private static SwitchUserDBService dbService = null;
	private String userName;
	private String passwrod;
	/**
	 * Last name saved by the loop in onRequestSuccess. It keeps that loop from saving the same new
	 * name once for every other stored account.
	 */
	private String usernamelast = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_addaccount, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		title_tv = (TextView) contentView.findViewById(R.id.title_tv);
		title_tv.setTextAppearance(
				getActivity(),
				AhnwApplication.styleModel.title_text_style);
		userNameET = (EditText) contentView
				.findViewById(R.id.username_et_addaccount);
		passwordET = (EditText) contentView
				.findViewById(R.id.password_et_addaccount);
		saveBtn = (Button) contentView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Closed before the result is checked, so it closes whether the add succeeds or fails.
		WaitDialog.cancel();
		Map<String, Object> userMap = response.data;
		userModel = UserModel.initWithMap(userMap);
		dbService = new SwitchUserDBService();
		List<UserModel> models = dbService.getAllSwitchUserModels();
		// A response with no user id counts as a failure: a toast is shown and the screen stays
		// open.
		if (userModel == null || userModel.id == null) {
			Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();

		} else {
			// Saves only while fewer than 4 accounts are stored. With 4 or more, nothing is saved,
			// but the screen still goes back.
			if (models != null && models.size() > 0) {
				for (int index = 0; index < models.size(); index++) {
					String name = models.get(index).userName;
					// A stored entry with the same name is deleted and saved again with the new
					// data, and the loop stops. Example: stored a, b and entering c saves c at
					// index 0; at index 1 the name equals usernamelast, so nothing more is saved.
					if (name.equals(userName) && models.size() < 4) {
						dbService.deleteSwitchUserModel(models.get(index).userName);
						models.remove(index);
						dbService.saveSwitchUserModel(userModel, passwrod);
						break;
					} else if (!name.equals(userName) && models.size() < 4
							&& !userName.equals(usernamelast)) {
						dbService.saveSwitchUserModel(userModel, passwrod);
						usernamelast = userName;
					}
				}

			} else {
				// No stored accounts, so the new one is saved directly.
				dbService.saveSwitchUserModel(userModel, passwrod);
			}

			// Goes back only after a successful response.
			listener.back();
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.save_btn:
			// Trimmed values are stored in fields for onRequestSuccess to read.
			userName = userNameET.getEditableText().toString().trim();
			passwrod = passwordET.getEditableText().toString().trim();
			// 向服务器发送用户登陆消息
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("username", userName);
			dataParams.put("password", passwrod);
			// Wraps the parameters under the userLogin method name.
			Map<String, String> params = HttpUtil.combParams("userLogin",
					dataParams);
			WaitDialog.show(getActivity(), "正在保存...");
			// The reply comes back through onRequestSuccess or onRequestError.
			requestHandler.sendHttpRequestWithParam(
					"https://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.userLogin);
			break;
		}

	}

}
