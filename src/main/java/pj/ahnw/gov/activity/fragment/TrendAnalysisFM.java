/*
 * Hosts four price-analysis pages in a ViewPager and keeps them in step with a RadioGroup of four
 * buttons. The PriceModel passed in the "priceModel" argument goes to the history, market and time
 * comparison pages; the prediction page is built without it. A swipe checks the matching button
 * and a checked button selects the matching page, so each listener drives the other. currentFM
 * follows the visible page, and the search button shows only on the last page. The view is built
 * once and reused across onCreateView calls.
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
import pj.ahnw.gov.activity.adapter.TrendPageAdapter;
import pj.ahnw.gov.model.PriceModel;

/**
 * 走势分析
 */
@SuppressLint("NewApi")
public class TrendAnalysisFM extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private ViewPager viewPager;
	private TrendPageAdapter pageAdapter;
	/**
	 * The order of this list fixes positions 0-3, which onPageSelected and onCheckedChanged map to
	 * the four buttons.
	 */
	private List<Fragment> fragments;
	private RadioGroup trendAnalysisRG;
	private RadioButton historyPriceRB;
	private RadioButton marketComparisonRB;
	private RadioButton timeComparisonRB;
	private RadioButton predictionAnalysisRB;
	private Button backBtn;
	private Button showSearchBtn;
	private TextView titileTV;
	PageHistoryPriceFM historyPriceFM;
	PageMarketComparisonFM marketComparisonFM;
	PageTimeComparisonFM timeComparisonFM;
	PagePredictionAnalysisFM predictionAnalysisFM;
	private View contentView = null;
	private PriceModel priceModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and initialised only once; on later calls it is detached from its
		// previous parent before being returned again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_trendanalysis, null);
			initView(contentView);
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		// Without arguments, the three comparison pages receive null instead of a PriceModel.
		Bundle bundle = getArguments();
		if(bundle != null) {
			priceModel = (PriceModel) bundle.getSerializable("priceModel");
			historyPriceFM = new PageHistoryPriceFM(priceModel);
			marketComparisonFM = new PageMarketComparisonFM(priceModel);
			timeComparisonFM = new PageTimeComparisonFM(priceModel);
		} else {
			historyPriceFM = new PageHistoryPriceFM(null);
			marketComparisonFM = new PageMarketComparisonFM(null);
			timeComparisonFM = new PageTimeComparisonFM(null);
		}
		viewPager = (ViewPager) view.findViewById(R.id.trendanalysis_viewpager);

		fragments = new ArrayList<Fragment>();

		predictionAnalysisFM = new PagePredictionAnalysisFM();

		fragments.add(historyPriceFM);
		fragments.add(marketComparisonFM);
		fragments.add(timeComparisonFM);
		fragments.add(predictionAnalysisFM);

		pageAdapter = new TrendPageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		backBtn = (Button)view.findViewById(R.id.back_btn);
		showSearchBtn = (Button) view.findViewById(R.id.show_search_btn);
		titileTV = (TextView)view.findViewById(R.id.title_tv);
		trendAnalysisRG = (RadioGroup)view.findViewById(R.id.trend_analysis_rg);
		historyPriceRB = (RadioButton)view.findViewById(R.id.history_price_rb);
		marketComparisonRB = (RadioButton)view.findViewById(R.id.market_comparison_rb);
		timeComparisonRB = (RadioButton)view.findViewById(R.id.time_comparison_rb);
		predictionAnalysisRB = (RadioButton)view.findViewById(R.id.prediction_analysis_rb);
		backBtn.setOnClickListener(this);
		trendAnalysisRG.setOnCheckedChangeListener(this);
		showSearchBtn.setOnClickListener(this);
		//设置样式
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		// Checking the first button fires onCheckedChanged, which was registered above and selects
		// page 0 again.
		historyPriceRB.setChecked(true);
		// Set by hand because currentFM is otherwise updated only when a page is selected.
		currentFM = historyPriceFM;
		showSearchBtn.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 3, the prediction page, is the only one that shows the search button.
		currentFM = (BaseFragment)pageAdapter.getItem(position);
		if(position == 0) {
			historyPriceRB.setChecked(true);
			showSearchBtn.setVisibility(View.GONE);
		}
		if(position == 1) {
			marketComparisonRB.setChecked(true);
			showSearchBtn.setVisibility(View.GONE);
		}
		if(position == 2) {
			timeComparisonRB.setChecked(true);
			showSearchBtn.setVisibility(View.GONE);
		}
		if(position == 3) {
			predictionAnalysisRB.setChecked(true);
			showSearchBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The back button returns through listener.back(); the search button, visible only on page
		// 3, opens showSearchDialog.
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to its page; when onPageSelected checked the button, the page is
		// already current, so the two listeners do not loop.
		if(checkedId == historyPriceRB.getId()) {
			viewPager.setCurrentItem(0);
		}
		if(checkedId == marketComparisonRB.getId()) {
			viewPager.setCurrentItem(1);
		}
		if(checkedId == timeComparisonRB.getId()) {
			viewPager.setCurrentItem(2);
		}
		if(checkedId == predictionAnalysisRB.getId()) {
			viewPager.setCurrentItem(3);
		}
	}

}
