/*
 * Builds a scrollable tab bar and a ViewPager of news pages from the list of news types returned
 * by a "getAllNewsType" request. The view is inflated once and reused. initView sends the first
 * request, and onResume sends it again only while no types are held and no request is marked as
 * loading. onRequestSuccess turns each result into a BannerModel, one RadioButton and one
 * TopicListFM, then sets the pager adapter. Tabs and pages are linked by index: a checked tab
 * moves the pager to the page equal to its id, and onPageSelected checks the tab at the page's
 * index and scrolls the bar.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.adapter.NyzxPageAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BannerModel;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 农业资讯
 */
public class NyzxFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private static FragmentManager fragmentManager;
	private View contentView;
	private Button backBtn;
	private TextView titleTV;
	private ViewPager viewPager;
	List<BannerModel> bannerModels;
	private RadioGroup dynamicGroup;
	private HorizontalScrollView hScrollView;
	/**
	 * Width of one tab in pixels, set in onRequestSuccess and used by onPageSelected to work out
	 * the scroll offset.
	 */
	private int itemWidth ;
	private RadioButton firstRb;
	private TopicListFM currentTopicFM;
	private List<Fragment> topicListFMs ;
	private  NyzxPageAdapter nyzxPageAdapter;
	/**
	 * Static, so it is shared by every instance of this class; it is cleared by either a success
	 * or an error reply.
	 */
	private static boolean isLoading = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its tabs are built only on the first call; later calls return the same view
		// with its state kept.
		if (contentView == null) {
			NavigationUtil.updateLastTime(1);
			contentView = inflater.inflate(R.layout.fm_nyzx, null);
			initView(contentView);
		} else {
			// A reused view is still attached to its previous container and must be detached
			// before it is returned, because Android refuses to add a view that already has a
			// parent.
			ViewGroup vg = (ViewGroup) contentView.getParent();
			vg.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView sets isLoading before the first onResume, so the first resume sends no
		// duplicate request. Later resumes retry only if an earlier reply left bannerModels empty.
		if ((bannerModels == null || bannerModels.size() == 0)&&!isLoading) {
			Map<String, String> dataParams = new HashMap<String, String>();
			Map<String, String> params = HttpUtil.combParams("getAllNewsType",
					dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getAllNewsType);
		}
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.back();
			}
		});
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setText("农业资讯");
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);

		// 可滚动的TabBar
		hScrollView = (HorizontalScrollView) contentView.findViewById(R.id.horizontalScrollView_community);
		dynamicGroup = (RadioGroup) contentView.findViewById(R.id.radio_group_dynamic);

		viewPager = (ViewPager) view.findViewById(R.id.community_viewpager);
		viewPager.setId(12);
	
		// Marks the request as in flight so that onResume does not send a second one before the
		// reply arrives.
		isLoading = true;
		WaitDialog.show(getActivity());
		Map<String, String> dataParams = new HashMap<String, String>();
		Map<String, String> params = HttpUtil.combParams("getAllNewsType",
				dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getAllNewsType);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		isLoading = false;
		// The reply must carry a "results" list. Each map becomes one BannerModel, in server
		// order, and that order fixes both the tab order and the page order.
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		bannerModels = new ArrayList<BannerModel>();
		for(Map<String, Object> map:results){
			BannerModel bannerModel = BannerModel.initWithMap(map);
			bannerModels.add(bannerModel);
		}
		// bannerModels is never null at this point, so this check fails only when the server
		// returned an empty list. In that case no tabs or pages are built.
		if (null != bannerModels && bannerModels.size() != 0) {
			topicListFMs = new ArrayList<Fragment>();
			int i = 0;
			for (BannerModel bannerModel : bannerModels) {
				final RadioButton rb = new RadioButton(context);
				rb.setBackgroundResource(R.drawable.radio_button_center_bg);
				// 设置文字颜色
				try {
					@SuppressWarnings("deprecation")
					ColorStateList csl = getResources().getColorStateList(R.color.color_radiobutton);
					rb.setTextColor(csl);
				} catch (Exception e) {

				}
				// 每个标签占屏幕宽度的四分之一
				itemWidth = MainActivity.screenWidth/4;
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(MainActivity.screenWidth/4,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rb.setLayoutParams(mParams);
				rb.setPadding(0, 10, 0, 10);
				rb.setGravity(Gravity.CENTER);
				// 去除RadioButton前面的小圆圈按钮效果
				rb.setButtonDrawable(android.R.color.transparent);
				rb.setTextSize(16);
				// The id equals the tab's 0-based index. The check listener passes it to
				// setCurrentItem, and onPageSelected relies on the same index through getChildAt.
				rb.setId(i);
				rb.setText(bannerModel.title);				
				rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							viewPager.setCurrentItem(Integer.valueOf(rb.getId()));
						}
					}
				});
				// Checking child 0 after each add keeps the first tab selected while more tabs are
				// appended.
				dynamicGroup.addView(rb);
				((RadioButton) dynamicGroup.getChildAt(0)).setChecked(true);
				
				// Each page is given the id of its news type, so page i lists the news for tab i.
				TopicListFM fm = new TopicListFM();
				fm.typeid = bannerModel.id;
				topicListFMs.add(fm);
				i++;
			}			
		
			WaitDialog.show(this.getActivity());
			try{
				fragmentManager = getActivity().getSupportFragmentManager();
				// The adapter receives the pages in the same order as the tabs were added, which
				// keeps the page index equal to the tab id.
				nyzxPageAdapter = new NyzxPageAdapter(fragmentManager,topicListFMs);
				viewPager.setAdapter(nyzxPageAdapter);
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(this);
			}catch(Exception e){}			
			
			// Page 0 starts as the current page, matching the checked first tab.
			currentTopicFM = (TopicListFM) topicListFMs.get(0);
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Clearing the flag lets the next onResume retry while no types are loaded.
		isLoading = false;
		super.onRequestError(response);
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes reach this method too, so checking the tab here keeps the bar in step with the
		// pager.
		currentTopicFM = (TopicListFM) nyzxPageAdapter.getItem(position);
		RadioButton curRb = (RadioButton) dynamicGroup.getChildAt(position);
		curRb.setChecked(true);
		// The page's img_bcch view exists only after that page has built its layout, so focus is
		// requested only when it is present.
		if (currentTopicFM.img_bcch != null) {
			currentTopicFM.img_bcch.setFocusable(true);
			currentTopicFM.img_bcch.setFocusableInTouchMode(true);
			currentTopicFM.img_bcch.requestFocus();
		}
		// Scrolls the selected tab to 50 px right of the bar's left edge. For example, with
		// itemWidth 270 and position 3, the offset is 810, so the bar scrolls to 810 + 10 - 60 =
		// 760.
		int i = itemWidth * position;
		hScrollView.smoothScrollTo(i+10-60, 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
}
