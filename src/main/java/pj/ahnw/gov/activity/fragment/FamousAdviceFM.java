/*
 * Shows the detail screen for one enterprise, whose EnterpriseFamousModel arrives under the
 * "model" argument: a header image and name, then four child pages in a ViewPager, with a row of
 * radio-button tabs in a horizontal scroll view. The root view is inflated once and kept in
 * contentView, so a repeated onCreateView detaches and returns the same tree. Swiping calls
 * onPageSelected, which checks the matching tab and scrolls the tab row. Tapping a tab calls
 * onClick, which sets the pager page. The placeholder and error bitmaps built here are held in
 * fields so that onDestroy can recycle them.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.FamousPageAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

@SuppressLint("NewApi")
public class FamousAdviceFM extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Built once by initView and reused across onCreateView calls, so the views and pages are only
	 * set up the first time.
	 */
	private View contentView = null;
	
	private TextView titleTV,infoTv;
	private Button backBtn, typeBtn;
	private RadioButton introductionBtn, showBtn, provideBtn,
			contactBtn, homepageBtn, dynamicBtn, honorBtn, messageBtn;

	private ViewPager viewPager;
	private HorizontalScrollView hScrollView;
	private RadioGroup radioGroup;
	private FamousPageAdapter pageAdapter;
	private List<Fragment> fragments;
	
	private ImageView imageView;
	private EnterpriseFamousModel model;

	/**
	 * Width in pixels of one tab, a quarter of the screen width, also used by onPageSelected to
	 * work out the scroll offset.
	 */
	private int itemWidth;

	PageFamousIntroductionFm introductionFm;
	PageFamousShowFM showFM;
	PagefamousSupplyDemadFM supplydemadFM;
	PageFamousContactinformationFM contactinformationFM;
	/**
	 * Bitmaps this fragment builds itself, kept so onDestroy can recycle them.
	 */
	private Bitmap defaultBmp,errorBmp;
	private GoodsContentModel goodsmodel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("oncreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle!=null){
		try {
			// The model must be read before initView runs below, because initView passes it to
			// each child page.
			model = (EnterpriseFamousModel) bundle.getSerializable("model");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_famousadvice, null);
			initView(contentView);
		} else {
			// 复用视图前先从原父布局中移除
			ViewGroup parent = (ViewGroup) contentView.getParent();
			// A view that still has a parent cannot be added to a new container, so the reused
			// view is first removed from its old parent.
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		if (model!=null) {
			// Looks in the image cache using the same 150 by 150 options as the download below; a
			// cached bitmap is only used if it has not been recycled.
			Bitmap bitmap = ImageUtil.getBitmapFormCache(model.enterpriseimage, new ImgOption().setImg_W(150).setImg_H(150));
			if (bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
			} else {
				// The placeholder is built from the application default bitmap at 150 by 150 and
				// shown until the download finishes.
				defaultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 150, 150);
				imageView.setImageBitmap(defaultBmp);
				ImageUtil.downloadBitmapByOptions(model.enterpriseimage, imageView, new ImgOption().setImg_W(150).setImg_H(150),new ImgLoadListener() {
					@Override
					public void onDownLoadError(BitmapResponse response) {
						if (response.view != null) {
							// On failure the image view gets an error bitmap built the same way,
							// also held in a field for recycling.
							errorBmp = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 150, 150);
							((ImageView) response.view)
									.setImageBitmap(errorBmp);
						}
					}

					@Override
					public void afterDownLoad(BitmapResponse response) {
						// The downloaded bitmap replaces the placeholder only when both the target
						// view and the bitmap are present.
						if (response.view != null && response.bitmap != null) {
							((ImageView) response.view)
									.setImageBitmap(response.bitmap);
						}
					}
				});
			}
			
			infoTv.setText(model.enterprisename);
			System.out.println();
			
		}
		}
		return contentView;
	}

	@Override
	public void onDestroy() {
		// Only the two bitmaps built by this fragment are recycled; cached and downloaded bitmaps
		// are left alone.
		if (defaultBmp != null) {
			defaultBmp.recycle();
		}
		if (errorBmp != null) {
			errorBmp.recycle();
		}
		super.onDestroy();
	}

	private void initView(View view) {
		hScrollView = (HorizontalScrollView) contentView
				.findViewById(R.id.horizontalScrollView_famousadivce);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Four tabs fill one screen width; for example a 1080-pixel-wide screen gives 270 pixels
		// per tab.
		int width = dm.widthPixels / 4;
		itemWidth = width;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// One LayoutParams object gives each of the four tabs the same fixed width.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
		radioGroup = (RadioGroup) contentView
				.findViewById(R.id.radio_group_famousadvice);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		// 设置标题
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setText("知名商家");
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		// 设置返回按钮图标
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		imageView=(ImageView)contentView.findViewById(R.id.img_famous_detail);
		infoTv=(TextView)contentView.findViewById(R.id.name_tv);
		typeBtn = (Button) view.findViewById(R.id.show_type_btn);
		introductionBtn = (RadioButton) view
				.findViewById(R.id.introduction_famous_rbt);
		introductionBtn.setLayoutParams(mParams);
		showBtn = (RadioButton) view.findViewById(R.id.show_famous_rbt);
		showBtn.setLayoutParams(mParams);
		provideBtn = (RadioButton) view.findViewById(R.id.provide_famous_rbt);
		provideBtn.setLayoutParams(mParams);
		contactBtn = (RadioButton) view
				.findViewById(R.id.contactinformation_famous_rbt);
		contactBtn.setLayoutParams(mParams);

		introductionBtn.setOnClickListener(this);
		showBtn.setOnClickListener(this);
		provideBtn.setOnClickListener(this);
		contactBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// 默认选中introductionBtn
		introductionBtn.setChecked(true);

		viewPager = (ViewPager) view.findViewById(R.id.famous_viewpager);

		fragments = new ArrayList<Fragment>();
		// Each page gets the model when one was read, otherwise its no-argument constructor is
		// used.
		if(model!=null){
			introductionFm = new PageFamousIntroductionFm(model);
		}else{
			introductionFm = new PageFamousIntroductionFm();
		}
		if(model!=null){
			showFM = new PageFamousShowFM(model);
		}else{
			showFM = new PageFamousShowFM();
		}
		if(model!=null){
			supplydemadFM = new PagefamousSupplyDemadFM(model);
		}else{
			supplydemadFM = new PagefamousSupplyDemadFM();
		}
		if(model!=null){
			contactinformationFM = new PageFamousContactinformationFM(model);
		}else{
			contactinformationFM = new PageFamousContactinformationFM();
		}
		// The order added here sets page indexes 0 to 3, which must match the tab cases in onClick
		// and the radio group child order used in onPageSelected.
		fragments.add(introductionFm);
		fragments.add(showFM);
		fragments.add(supplydemadFM);
		fragments.add(contactinformationFM);
		pageAdapter = new FamousPageAdapter(
				this.getActivity().getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stores the selected page fragment in currentFM before the matching tab is checked.
		currentFM = (BaseFragment) pageAdapter.getItem(position);
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		// Scrolls to the start of the selected tab minus 50 pixels; with 270-pixel tabs, page 2
		// scrolls to x = 540 + 10 - 60 = 490.
		hScrollView.smoothScrollTo(itemWidth * position + 10 - 60, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The tab cases only move the pager, and the resulting onPageSelected call keeps the
		// checked tab and the scroll position in step.
		switch (id) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.show_search_btn:
			// 弹出搜索框
			showSearchDialog();
			break;
		case R.id.show_type_btn:
			showTypeView(null);
			break;
		case R.id.introduction_famous_rbt:
			viewPager.setCurrentItem(0);
			break;
		case R.id.show_famous_rbt:
			viewPager.setCurrentItem(1);
			break;
		case R.id.provide_famous_rbt:
			viewPager.setCurrentItem(2);
			break;
		case R.id.contactinformation_famous_rbt:
			viewPager.setCurrentItem(3);
			break;
		}
	}
}
