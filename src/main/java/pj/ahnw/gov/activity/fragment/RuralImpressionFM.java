/*
 * Shows the rural impression start screen, styles its title and back button from the app-wide
 * style model, and sends its two buttons onward through the host listener. The left button needs a
 * logged-in user: without one it shows a toast and opens the login screen, and with one it opens
 * the report screen with type 1. The right button always opens the recreation screen.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.util.NavigationUtil;

/**
 * 农情印象
 */
public class RuralImpressionFM extends BaseFragment {
	private View contentView;

	private TextView titleTV;

	private Button backBtn;

	private Button leftBtn;

	private Button rightBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The background is changed on every call, before the cached-view check, so it is set
		// again even when the view is reused.
		listener.changeBg(R.drawable.agriculture_background);

		// A view kept from an earlier call is detached from its old parent and returned as is, so
		// the inflate, initView and updateLastTime below run only once per instance.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}

		NavigationUtil.updateLastTime(11);

		contentView = inflater.inflate(R.layout.fm_ruralimpression, container,
				false);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		titleTV = (TextView) view.findViewById(R.id.title_tv);

		backBtn = (Button) view.findViewById(R.id.back_btn);

		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.back();
			}
		});

		leftBtn = (Button) view.findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uploading needs a logged-in user, so a guest gets a toast and is sent to the
				// login screen with no arguments.
				if(AhnwApplication.loginUser == null){
					Toast.makeText(context, "登录后可上传图文信息", Toast.LENGTH_SHORT).show();
					LoginFM loginFM = new LoginFM();
					listener.skipFragment(loginFM, null);
				}else{
					Bundle bundle = new Bundle();
					// The report screen gets type 1 under the "type" key; the photo wall uses the
					// same value 1 to pick its report title.
					bundle.putInt("type",1);
					AgricultureReportFM fm = new AgricultureReportFM();
					listener.skipFragment(fm, bundle);
				}
			}
		});

		rightBtn = (Button) view.findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecreationMakingFM fm = new RecreationMakingFM();
				listener.skipFragment(fm, null);
			}
		});

	}

}
