/*
 * Hosts two pages, hot questions and question search, in a ViewPager, with two radio buttons kept
 * in step with the current page. Button clicks move the pager and onPageSelected checks the
 * matching button, so either control drives the other. The inflated view is cached in a field and
 * detached from its old parent on later calls, so the pager and its page fragments are built once.
 * Without arguments the first page opens; with arguments the "currentItem" value picks the start
 * page.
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
import pj.ahnw.gov.activity.adapter.ExpertPageAdapter;

/**
 * 专家问答页，包括热点问题和问题查询界面
 */
@SuppressLint("NewApi")
public class ExpertQuestionFM extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private Button backBtn;
	private TextView titleTV;
	private RadioGroup radioGroup;
	private RadioButton hotQuestionBtn;
	private RadioButton questionBtn;
	private ViewPager viewPager;
	private ExpertPageAdapter pageAdapter;
	private List<Fragment> fragments;
	PageExpertHotQuestionFM hotQuestionFM;
	PageExpertQuestionFM questionFM;
	/**
	 * Set once in onCreateView; being non-null skips initView on later calls.
	 */
	private View contentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("oncreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call inflates and builds; later calls detach the retained view from its old parent
		// before returning it, since a view can have only one parent.
		if (null == contentView) {
			contentView = inflater.inflate(R.layout.fm_expert_question, null);
			initView(contentView);
			return contentView;
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		// Uses contentView rather than the parameter; both are the same view because initView is
		// called right after contentView is assigned.
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		// 切换问题状态的界面
		hotQuestionBtn = (RadioButton) view
				.findViewById(R.id.expert_hot_question_rbt);
		questionBtn = (RadioButton) view
				.findViewById(R.id.expert_question_rbt);
		hotQuestionBtn.setOnClickListener(this);
		questionBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.expertadvice_viewpager);
		fragments = new ArrayList<Fragment>();
		
		hotQuestionFM = new PageExpertHotQuestionFM();
		questionFM = new PageExpertQuestionFM();
		fragments.add(hotQuestionFM);
		fragments.add(questionFM);
		// Pages are added in index order, 0 hot questions and 1 search; the positions used in
		// onPageSelected and onClick depend on this order.
		pageAdapter = new ExpertPageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);

	
		Bundle bundle = getArguments();
		// With arguments the search button is checked and the start page comes from "currentItem",
		// which must hold an Integer; a missing key gives null and the unboxing cast throws.
		if (null == bundle) {
			hotQuestionBtn.setChecked(true);
			viewPager.setCurrentItem(0);
		} else {
			questionBtn.setChecked(true);
			viewPager.setCurrentItem((Integer) bundle
					.getSerializable("currentItem"));
		}
		// Registered after the initial setCurrentItem, so the initial selection does not reach
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 滚动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 当前页面被滚动到某一页
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 此方法是页面跳转完后得到调用，position是新页面id
	 */
	@Override
	public void onPageSelected(int position) {
		// setChecked does not fire the buttons' click listeners, so syncing here does not call
		// back into onClick.
		switch (position) {
		case 0:
			hotQuestionBtn.setChecked(true);
			break;
		case 1:
			questionBtn.setChecked(true);
			break;
		}
	}

	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// Radio buttons use click listeners rather than the group's checked-change listener, so
		// only user taps move the pager.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.expert_hot_question_rbt:
			viewPager.setCurrentItem(0);
			break;
		case R.id.expert_question_rbt:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
