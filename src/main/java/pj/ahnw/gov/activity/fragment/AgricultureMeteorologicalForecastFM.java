/*
 * Holds two forecast pages in a ViewPager, with a radio group acting as tabs. Swiping checks the
 * matching radio button, and checking a button moves the pager. currentFM follows the visible page
 * so the inherited search and type actions act on that page. The content view is inflated once and
 * detached from its old parent when reused.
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
public class AgricultureMeteorologicalForecastFM extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager viewPager ;
	private List<Fragment> fragments;
	private View contentView = null;
	private Button backBtn;
	private Button showSearchBtn;// 查找
	private Button showTypeBtn; // 分类
	private TextView titileTV;// 标题
	private RadioGroup agriculturalMeteorologyRG;
	private RadioButton professionalCustomProposalRB; // 专业定制预报
	private RadioButton regionalAndIndustryProposalRB;// 区域，行业预报
	private FarmingAdvicePageAdapter pageAdapter;
	/**
	 * Page 0, the professional custom forecast.
	 */
	PageAgricultureWeatherForecastFM professionalCustomProposalFM;
	/**
	 * Page 1, the regional and industry forecast.
	 */
	PageIndustryMeteorologicalForecastFM regionalAndIndustryProposalFM;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fm_agriculture_meteorological_forecast, null);
			initView(contentView);
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	private void initView(View viewgroup) {
		viewPager = (ViewPager) viewgroup
				.findViewById(R.id.agriculturalmeteorology_viewpager);
		// The order of this list sets the page indices 0 and 1 that onPageSelected and
		// onCheckedChanged depend on.
		fragments = new ArrayList<Fragment>();// fragment的集合类
		professionalCustomProposalFM = new PageAgricultureWeatherForecastFM();
		regionalAndIndustryProposalFM = new PageIndustryMeteorologicalForecastFM();
		fragments.add(professionalCustomProposalFM);
		fragments.add(regionalAndIndustryProposalFM);
		// Pages are managed by the activity's support FragmentManager.
		pageAdapter = new FarmingAdvicePageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		backBtn = (Button) viewgroup.findViewById(R.id.back_btn);
		showSearchBtn = (Button) viewgroup.findViewById(R.id.show_search_btn);
		showTypeBtn = (Button) viewgroup.findViewById(R.id.show_type_btn);
		titileTV = (TextView) viewgroup.findViewById(R.id.title_tv);
		agriculturalMeteorologyRG = (RadioGroup) viewgroup
				.findViewById(R.id.agriculturalmeteorology_rg);

		// 专业气象定制
		professionalCustomProposalRB = (RadioButton) viewgroup
				.findViewById(R.id.professionalcustom_proposal_rb);

		// 区域，行业预报
		regionalAndIndustryProposalRB = (RadioButton) viewgroup
				.findViewById(R.id.regionalandindustry_proposal_rb);

		backBtn.setOnClickListener(this);
		showTypeBtn.setOnClickListener(this);
		showSearchBtn.setOnClickListener(this);
		// Set before setChecked below, so the first check also runs onCheckedChanged and sets the
		// pager to item 0.
		agriculturalMeteorologyRG.setOnCheckedChangeListener(this);

		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn
				.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		showTypeBtn
				.setBackgroundResource(AhnwApplication.styleModel.type_top);
		professionalCustomProposalRB.setChecked(true);
		// Only search is offered here; the type button stays hidden.
		showTypeBtn.setVisibility(View.GONE);
		// Set by hand because no page selection event arrives for the first page.
		currentFM = professionalCustomProposalFM;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		case R.id.show_type_btn:
			showTypeView(null);
			break;
		}

	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int position) {

		// Both page classes must extend BaseFragment for this cast to work.
		currentFM = (BaseFragment) this.pageAdapter.getItem(position);
		// Checking a button calls onCheckedChanged, which sets the pager to the page it is already
		// on, so the cycle stops there.
		if (position == 0) {
			professionalCustomProposalRB.setChecked(true);
		}
		if (position == 1) {
			regionalAndIndustryProposalRB.setChecked(true);
		}
	}

	/**
	 * Only the two known button ids move the pager; any other id is ignored.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == professionalCustomProposalRB.getId()) {
			// 专业气象定制预报
			viewPager.setCurrentItem(0);
		}
		if (checkedId == regionalAndIndustryProposalRB.getId()) {
			// 区域和行业预报
			viewPager.setCurrentItem(1);
		}

	}
}
