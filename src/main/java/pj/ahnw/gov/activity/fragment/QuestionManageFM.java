/*
 * Hosts three question-list pages in a ViewPager and keeps a radio group in step with it, so that
 * both swiping and tapping a tab reach the same page. The view is built once and reused. initView
 * creates the page fragments, and their list order ties pages 0, 1 and 2 to the three radio
 * buttons. onPageSelected checks the matching button and records the page in the inherited
 * currentFM. onCheckedChanged moves the pager to the page of the checked button, so the two
 * listeners can call into each other.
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
import pj.ahnw.gov.activity.adapter.QuestionManagePageAdapter;

@SuppressLint("NewApi")
public class QuestionManageFM extends BaseFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private View contentView = null;
	PageNotResponseFM notResponseFM;
	PageResponsedFM responsedFM;
	PageEvaluationFM evaluationFM;

	private ViewPager viewPager;
	private QuestionManagePageAdapter pageAdapter;
	private List<Fragment> fragments;
	private Button backBtn;
	private TextView titileTV;
	private RadioGroup questionManageRG;
	private RadioButton notResponseRB;
	private RadioButton responsedRB;
	private RadioButton evaluationRB;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. When it is reused, it is first detached from its
		// old parent, because Android will not add a view that still has a parent.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_question_manage, null);
			initView(contentView);
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.question_manage_viewpager);
		fragments = new ArrayList<Fragment>();
		notResponseFM = new PageNotResponseFM();
		responsedFM = new PageResponsedFM();
		evaluationFM = new PageEvaluationFM();
		fragments.add(notResponseFM);
		fragments.add(responsedFM);
		fragments.add(evaluationFM);
		
		// Pages come from the activity's fragment manager and the list above. A fragment's index
		// in that list is the page position used in the listeners below.
		pageAdapter = new QuestionManagePageAdapter(getActivity().getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titileTV = (TextView) view.findViewById(R.id.title_tv);
		questionManageRG = (RadioGroup) view.findViewById(R.id.question_manage_rg);
		notResponseRB = (RadioButton) view.findViewById(R.id.notresponse_rb);
		responsedRB = (RadioButton) view.findViewById(R.id.responsed_rb);
		evaluationRB = (RadioButton) view.findViewById(R.id.evaluation_rb);
		
		
		backBtn.setOnClickListener(this);
		questionManageRG.setOnCheckedChangeListener(this);
		
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		// With no arguments, the first page is shown. With arguments, "pageid" picks the page.
		// Only page 0 gets its radio button and currentFM set here; for other pages these are set
		// in onPageSelected when the pager reports the selection.
		Bundle bundle = this.getArguments();
		if (bundle == null) {
			viewPager.setCurrentItem(0);
			notResponseRB.setChecked(true);
			currentFM = notResponseFM;
		} else {
			int pageid = bundle.getInt("pageid");
			viewPager.setCurrentItem(pageid);
			if (pageid == 0) {
				notResponseRB.setChecked(true);
				currentFM = notResponseFM;
			}
		}
		

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The cast needs every page fragment to be a BaseFragment.
		currentFM = (BaseFragment) pageAdapter.getItem(position);
		if(position == 0){
			notResponseRB.setChecked(true);
		}if(position == 1){
			responsedRB.setChecked(true);
		}if(position == 2){
			evaluationRB.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button back to its page. A check made from onPageSelected names the
		// page that is already shown.
		if(checkedId == notResponseRB.getId()){
			viewPager.setCurrentItem(0);
		}
		if(checkedId == responsedRB.getId()){
			viewPager.setCurrentItem(1);
		}
		if(checkedId == evaluationRB.getId()){
			viewPager.setCurrentItem(2);
		}
		
	}
	
	
}
