/*
 * Hosts three child fragments in a ViewPager: guidance suggestions, payment, and an exclusive
 * custom page created with type 2. A RadioGroup acts as the tab bar for these pages. Swiping to a
 * page checks its radio button, and checking a radio button moves the pager, so tab and page stay
 * in step. The inherited currentFM is updated to the visible fragment, and the search button is
 * hidden only on the payment page.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.FarmingAdvicePageAdapter;

@SuppressLint("NewApi")
public class FarmingAdviceFM extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private View contentView = null;
	private ViewPager viewPager;

	// 区域/行业 建议
	PageGuidanceSuggestionFM regionalAndIndustryProposalFM;

	// 支付栏目
	PaymentProgram2FM paymentFM;

	// 专属定制
	ExclusiveCustomFM customFM;

	private Button backBtn, showTypeBtn, showSearchBtn;
	private TextView titileTV;
	private RadioGroup agriculturalMeteorologyRG;
	private RadioButton regionalAndIndustryProposalRB, customRB, paymentRB;

	private List<Fragment> fragments;
	private FarmingAdvicePageAdapter pageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused; a reused view is removed from its previous parent
		// before it is returned again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_farming_advice, null);
			initView(contentView);
		} else {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			vg.removeView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		viewPager = (ViewPager) view
				.findViewById(R.id.agriculturalmeteorology_viewpager);
		// The order of this list fixes the page indexes: 0 suggestions, 1 payment, 2 custom.
		// onPageSelected and onCheckedChanged both rely on that order.
		fragments = new ArrayList<Fragment>();

		regionalAndIndustryProposalFM = new PageGuidanceSuggestionFM();
		paymentFM = new PaymentProgram2FM();
		customFM = new ExclusiveCustomFM();
		customFM.setType(2);
		fragments.add(regionalAndIndustryProposalFM);
		fragments.add(paymentFM);
		fragments.add(customFM);

		// The activity's support fragment manager manages the child pages.
		pageAdapter = new FarmingAdvicePageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		backBtn = (Button) view.findViewById(R.id.back_btn);
		showSearchBtn = (Button) view.findViewById(R.id.show_search_btn);
		showTypeBtn = (Button) view.findViewById(R.id.show_type_btn);
		titileTV = (TextView) view.findViewById(R.id.title_tv);

		agriculturalMeteorologyRG = (RadioGroup) view
				.findViewById(R.id.agriculturalmeteorology_rg);
		regionalAndIndustryProposalRB = (RadioButton) view
				.findViewById(R.id.regionalandindustry_proposal_rb);
		paymentRB = (RadioButton) view.findViewById(R.id.paymentprogram_rb);
		customRB = (RadioButton) view.findViewById(R.id.custom_rb);

		backBtn.setOnClickListener(this);
		showTypeBtn.setOnClickListener(this);
		showSearchBtn.setOnClickListener(this);

		// The listener is set before the first radio button is checked below, so that check also
		// runs onCheckedChanged and selects page 0, which is already current.
		agriculturalMeteorologyRG.setOnCheckedChangeListener(this);
		
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		showTypeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);

		regionalAndIndustryProposalRB.setChecked(true);

		// Page 0 is current at start, so currentFM is set here instead of waiting for
		// onPageSelected.
		currentFM = regionalAndIndustryProposalFM;

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// The cast assumes each page in the adapter is a BaseFragment.
		currentFM = (BaseFragment) pageAdapter.getItem(position);

		if (position == 0) {
			regionalAndIndustryProposalRB.setChecked(true);
			showSearchBtn.setVisibility(View.VISIBLE);
		}
		// On the payment page the search button is made INVISIBLE, so it still keeps its space in
		// the title bar.
		if (position == 1) {
			paymentRB.setChecked(true);
			showSearchBtn.setVisibility(View.INVISIBLE);
		}
		if (position == 2) {
			customRB.setChecked(true);
			showSearchBtn.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回按钮
			listener.back();
			break;
		case R.id.show_search_btn:// 搜索按钮
			showSearchDialog();
			break;
		case R.id.show_type_btn:// 分类按钮
			showTypeView(null);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Maps the checked tab to its page index. onPageSelected maps the other way, so input from
		// either side keeps both in step.
		if (checkedId == regionalAndIndustryProposalRB.getId()) {
			viewPager.setCurrentItem(0);
		}
		if (checkedId == paymentRB.getId()) {
			viewPager.setCurrentItem(1);
		}
		if (checkedId == customRB.getId()) {
			viewPager.setCurrentItem(2);
		}
	}
}
