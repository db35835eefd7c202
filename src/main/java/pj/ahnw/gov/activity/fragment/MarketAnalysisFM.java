/*
 * Hosts a four-page swipe view of market pages (price, prediction, payment program and an
 * exclusive custom page) under a row of radio tabs and a title bar with back, search and type
 * buttons. Checking a tab moves the pager and records the page in getCurrentIndex. Swiping calls
 * onPageSelected, which checks the matching tab, so both inputs end in the same onCheckedChanged
 * path. The search button reads getCurrentIndex to choose between the price search dialog and the
 * general one. Each page change shows or hides the search and type buttons, and the inflated view
 * is built once and reused across onCreateView calls.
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
import pj.ahnw.gov.activity.adapter.MarketPageAdapter;
import pj.ahnw.gov.util.NavigationUtil;

@SuppressLint({"NewApi","ValidFragment"})
public class MarketAnalysisFM extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private View contentView = null;
	private RadioGroup analysisRG;
	private Button backBtn,showSearchBtn,typeBtn;
	private RadioButton priceRB,predictionRB,paymentRB,customRB,stateRB,trendRB;
	private TextView titleTV;
	private ViewPager viewPager;
	private MarketPageAdapter pageAdapter;
	private List<Fragment> fragments;
	PagePriceFM priceFM ;
	PagePredictionFM predictionFM ;
	PaymentProgramFM paymentFM ;
	ExclusiveCustomFM customFM ;
	// Index of the page shown, as a string from "0" to "3"; only onCheckedChanged writes it, and
	// onClick compares it with "0".
	private String getCurrentIndex="0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// The background is changed on every creation, even when the cached view is reused.
		listener.changeBg(R.drawable.market_background);
		// The view tree and the pages are built once per fragment instance. A later call returns
		// the same view after detaching it from its old parent, since a view can have only one
		// parent.
		if(contentView == null){
			// Runs only on the first inflate, not when the view is reused.
			NavigationUtil.updateLastTime(4);
			contentView = inflater.inflate(R.layout.fm_marketanalysis, null);
			initView(contentView);
		}else{
			ViewGroup vg =(ViewGroup) contentView.getParent();
			vg.removeView(contentView);
		}
		return contentView;
	}
	private void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.marketanalysis_viewpager);
		fragments = new ArrayList<Fragment>();
		priceFM = new PagePriceFM();
		predictionFM = new PagePredictionFM();
		paymentFM = new PaymentProgramFM();
		fragments.add(priceFM);
		fragments.add(predictionFM);
		fragments.add(paymentFM);
		// The custom page gets type 1 before it is added as the fourth page.
		customFM = new ExclusiveCustomFM();
		customFM.setType(1);
		fragments.add(customFM);
		pageAdapter = new MarketPageAdapter(getActivity().getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		showSearchBtn = (Button) view.findViewById(R.id.show_search_btn);
		typeBtn = (Button) view.findViewById(R.id.type_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		
		analysisRG = (RadioGroup) view.findViewById(R.id.analysis_rg);
		priceRB = (RadioButton) view.findViewById(R.id.analysis_price_rb);
		predictionRB = (RadioButton) view.findViewById(R.id.analysis_prediction_rb);
		paymentRB = (RadioButton) view.findViewById(R.id.paymentprogram_rb);
		customRB = (RadioButton) view.findViewById(R.id.custom_rb);
		backBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		showSearchBtn.setOnClickListener(this);
		// The tab listener is registered before priceRB is checked below, so if that check changes
		// the selection, onCheckedChanged runs and moves to page 0.
		analysisRG.setOnCheckedChangeListener(this);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
		priceRB.setChecked(true);
		// Starts in the page-0 state: type button hidden, search button shown.
		typeBtn.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int position, float lastPositionOffset,
			int positionOffsetPixel) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// The inherited currentFM is pointed at the page now shown.
		currentFM = (BaseFragment) pageAdapter.getItem(index);
		// Each page sets its tab and the two buttons: the type button shows only on page 1, and
		// the search button hides only on page 2. Checking the tab fires onCheckedChanged, which
		// updates getCurrentIndex.
		if(index == 0){
			priceRB.setChecked(true);
			typeBtn.setVisibility(View.GONE);
			showSearchBtn.setVisibility(View.VISIBLE);
		}
		if(index == 1){
			predictionRB.setChecked(true);
			typeBtn.setVisibility(View.VISIBLE);
			showSearchBtn.setVisibility(View.VISIBLE);
		}
		if(index == 2){
			paymentRB.setChecked(true);
			typeBtn.setVisibility(View.GONE);
			showSearchBtn.setVisibility(View.GONE);
		}
		if(index == 3){
			customRB.setChecked(true);
			typeBtn.setVisibility(View.GONE);
			showSearchBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.show_search_btn:
			// On the price page, with priceFM built, the price-specific dialog opens with that
			// page; any other page gets the general search dialog.
			if(getCurrentIndex.equals("0")){
				if(priceFM!=null){
					showPriceInfoSearchDialog(priceFM);
				}
			}else{
				showSearchDialog();
			}
			break;
		case R.id.type_btn:
			showTypeView(null);
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		 // For example, checking predictionRB moves the pager to page 1, which makes the pager
		 // call onPageSelected to show the type button, and sets getCurrentIndex to "1".
		 if(checkId == priceRB.getId()){
			 viewPager.setCurrentItem(0);
			 getCurrentIndex="0";
		 }
		 if(checkId == predictionRB.getId()){
			 viewPager.setCurrentItem(1);
			 getCurrentIndex="1";
		 }
		 if(checkId == paymentRB.getId()){
			 viewPager.setCurrentItem(2);
			 getCurrentIndex="2";
		 }
		 if(checkId == customRB.getId()){
			 viewPager.setCurrentItem(3);
			 getCurrentIndex="3";
		 }
		 
	}
	
}
