/*
 * Shows a static about screen with a back button and switches the host background each time the
 * view is created. The inflated view is kept and handed back again on later creations.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;

public class AboutOurFM extends BaseFragment implements View.OnClickListener{
	private View contentView;
	private Button backBtn;
	private TextView titleTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the reuse check, so the background changes on both the first and later
		// creations.
		listener.changeBg(R.drawable.about_background);
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_aboutour, container, false);
			initView(contentView);
		}
		
		return contentView;
	}

	/**
	 * Reads the contentView field, not its parameter, so contentView must be assigned before this
	 * is called.
	 */
	private void initView(View view) {
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.back();
				
			}
		});
		
	}

	/**
	 * Empty; the back button uses its own anonymous listener instead.
	 */
	@Override
	public void onClick(View v) {

	}

}
