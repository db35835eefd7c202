/*
 * Shows the payment choices and routes each one. The id, typeid and memberlevel arguments are read
 * on the first inflation and passed on unchanged to PagePackages when a logged-in user picks the
 * Alipay option. Without a login, the user is sent to LoginFM instead. The telephone option opens
 * the dialer with a fixed number, and the back button returns through the host listener.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;

/**
 *  付费方式说明
 * 
 *
 */
public class PagePayMethods extends BaseFragment implements View.OnClickListener {
	

	private Button backBtn;
	private TextView titileTV;
	private RelativeLayout telephoneBtn, alipayBtn;
	private View contentView = null;
	/**
	 * Values forwarded to PagePackages. They stay null when the fragment was created without
	 * arguments.
	 */
	private String id, typeId, memberLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across calls and detached from its old parent first, so the
		// arguments are read only once.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_paymethods, null);
			Bundle bundle = getArguments();
			if (bundle != null) {
				try {
					id = bundle.getString("id");
					typeId = bundle.getString("typeid");
					memberLevel = bundle.getString("memberlevel");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		titileTV = (TextView) view.findViewById(R.id.title_tv);
		telephoneBtn = (RelativeLayout) view.findViewById(R.id.pay_telephone_btn);
		alipayBtn = (RelativeLayout) view.findViewById(R.id.pay_alipay_btn);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		telephoneBtn.setOnClickListener(this);
		alipayBtn.setOnClickListener(this);
		// The title text style and the back icon come from the app-wide style model.
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.pay_alipay_btn:
			// A null loginUser means nobody is logged in; the toast explains the redirect to
			// LoginFM.
			if (AhnwApplication.loginUser == null) {
				Toast.makeText(context, "此功能需要先登录才可以使用", Toast.LENGTH_SHORT).show();
				LoginFM fm = new LoginFM();
				Bundle bundle = new Bundle();
				bundle.putString("num", "1");
				listener.skipFragment(fm, null);
			} else {
				PagePackages fm = new PagePackages();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("typeid", typeId);
				bundle.putString("memberlevel", memberLevel );
				listener.skipFragment(fm, bundle);
			}
			break;
		case R.id.pay_telephone_btn:
			Intent intent = new Intent();
			// The dial action only fills in the dialer, so the user still confirms the call and no
			// call permission is needed.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:400-000-0000"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
