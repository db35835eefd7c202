/*
 * Hosts two swipeable list pages for one crop, the first a PageBhListFM and the second a
 * PageChListFM, and keeps a radio group in step with the pager. The crop id and name come from the
 * fragment arguments; without arguments, 0 and null are used. Swiping calls onPageSelected, which
 * checks the matching radio button. Checking a button calls onCheckedChanged, which moves the
 * pager, and each side sets only the state the other has just reached. The search button opens a
 * BcchSearchFM, and the back button hands control back to the listener.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.BchPageAdapter;

@SuppressLint("NewApi")
public class BchFM extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private Button backBtn, searchBtn;
	private TextView titileTV;
	private RadioButton bhRB,chRB;
	private RadioGroup bchRG;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private BchPageAdapter pageAdapter;
	/**
	 * The view is kept across onCreateView calls, so the pager and its page fragments are built
	 * only once per fragment instance.
	 */
	private View contentView=null;
	
	PageBhListFM bhListFM;
	PageChListFM chListFM;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// On later calls the cached view is first detached from its old parent, because a view can
		// have only one parent and returning it while still attached would fail when it is added
		// again.
		if (contentView==null) {
			contentView = inflater.inflate(R.layout.fm_bch,null);
			initView(contentView);
		}else{
			((ViewGroup)contentView.getParent()).removeView(contentView);
		}
		return  contentView;
	}
	
	private void initView(View view){
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			// Both pages get the same crop id and name taken from the arguments.
			bhListFM = new PageBhListFM(bundle.getInt("foodCropId"),bundle.getString("foodCropName"));
			chListFM = new PageChListFM(bundle.getInt("foodCropId"),bundle.getString("foodCropName"));
		}else{
			bhListFM = new PageBhListFM(0,null);
			chListFM = new PageChListFM(0,null);
		}
		viewPager = (ViewPager)view.findViewById(R.id.bch_viewpager);
		fragments = new ArrayList<Fragment>();
		fragments.add(bhListFM);
		fragments.add(chListFM);
		// The adapter is given the activity's fragment manager and the two ready-made page
		// instances, in the order they were added.
		pageAdapter = new BchPageAdapter(getActivity().getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		// The page listener is attached after setCurrentItem(0), so this first selection does not
		// run onPageSelected.
		viewPager.setOnPageChangeListener(this);
		backBtn = (Button)view.findViewById(R.id.back_btn);
		titileTV = (TextView)view.findViewById(R.id.title_tv);
		searchBtn = (Button)view.findViewById(R.id.search_btn);
		bchRG = (RadioGroup)view.findViewById(R.id.bch_rg);
		bhRB = (RadioButton)view.findViewById(R.id.bh_rb);
		chRB = (RadioButton)view.findViewById(R.id.ch_rb);
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		bchRG.setOnCheckedChangeListener(this);
		
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// This runs after the radio group listener is attached, so it also goes through
		// onCheckedChanged and keeps the pager on page 0.
		bhRB.setChecked(true);
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Positions 0 and 1 match the order bhListFM and chListFM were added to fragments.
		if(position==0){
			bhRB.setChecked(true);
		}
		if(position==1){
			chRB.setChecked(true);
		}
		// A toast with the zero-based page index appears on every page change.
		Toast.makeText(context, "您选择了第"+position+"个页卡", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn:
				listener.back();
				break;
			case R.id.search_btn:
				BcchSearchFM fragment = new BcchSearchFM();
				// The search fragment is opened with no arguments.
				listener.skipFragment(fragment, null);
				break;

		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button ids are compared at run time; for example, checking chRB moves the pager to
		// page 1.
		if (checkedId==bhRB.getId()) {
			viewPager.setCurrentItem(0);
		}
		if (checkedId==chRB.getId()) {
			viewPager.setCurrentItem(1);
		}
	}
}
