/*
 * Shows the detail of one entry passed in by the classify screen. initView reads the entry id and
 * status from the arguments and requests the detail at once. onRequestSuccess then adds the
 * introduction and the title/content blocks, and builds an image banner with dots and captions.
 * The first page turn is posted three seconds later. Each later page selection reschedules
 * turnRunnable for five seconds, wrapping to the first page. onDestroy drops pending turns and
 * evicts the banner bitmaps from the memory cache.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BcchModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.util.RollChartUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.FixedSpeedScroller;
import pj.ahnw.gov.widget.ViewPagerAdapter;

/**
 * 病虫草害的详情界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class BcchDetailFM extends BaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Button backBtn;
	private LinearLayout detailinfoLL;
	private TextView titleTV;
	// 标题的父控件LL（获得图片数据后才显示）
	private LinearLayout title_tv_ll;
	private View contentView;
	// 播放的图片链接
	private List<String> imageUrls;
	// 显示的标题
	private List<String> bannerTitleList;
	// 显示的标题控件
	private TextView banner_tv;
	// viewppager适配器
	private ViewPagerAdapter vpAdapter;
	// 图片集
	private ArrayList<View> views;
	private ViewPager banner;
	// 底部的点容器视图
	private BottomPointView pointsView;
	private BcchModel model;
	/**
	 * Index of the page shown; used by the image tap handler and by turnRunnable to choose the
	 * next page.
	 */
	private int currentIndex = 0;
	/**
	 * Stays -1 unless the arguments carry an entry, and is sent as the request's id.
	 */
	private int bcchId=-1;
	private String status="";
	// 界面自动滚动
	Handler handler; // 定义Handler
	FixedSpeedScroller mScroller;// 改进图片滚动效果，定义滚动时间
	/**
	 * 标识是否已创建界面
	 */
	private boolean isInit=false;
	
	@Override
	public void onDestroy() {
		// Removing every pending callback stops the automatic page turns once the fragment is
		// gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// 从缓存中删除Bitmap，节约内存
		if (imageUrls != null) {
			// imageUrls holds each banner URL in page order, so every bitmap this screen showed is
			// evicted.
			for (String url : imageUrls) {
				AhnwApplication.removeBitmapToMemoryCache(url);
			}
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh list per view creation keeps URLs from an earlier view out of the eviction in
		// onDestroy.
		imageUrls = new ArrayList<String>();
		isInit=true;
		// Passing false means the parent only supplies layout parameters; the fragment framework
		// attaches the view itself.
		contentView = inflater.inflate(R.layout.fm_bcch_detail, container,false);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		Bundle bundle = getArguments();
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		title_tv_ll = (LinearLayout) contentView.findViewById(R.id.title_tv_ll);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		detailinfoLL = (LinearLayout) contentView.findViewById(R.id.detailinfo_ll);
		pointsView = (BottomPointView) contentView
				.findViewById(R.id.point_view_bottom);
		backBtn.setOnClickListener(this);

		banner_tv = (TextView) contentView.findViewById(R.id.banner_tv);
		// 从之前的Fragment中获取检索项
		if (bundle != null) {
			// Keys "bcchModel" and "status" match those set by the classify fragment's item click.
			BcchModel bcchModel = (BcchModel) bundle.get("bcchModel");
			titleTV.setText(bcchModel.name);
			//当前的ID
			bcchId=bcchModel.id;
			//当前的状态
			status=bundle.getString("status");
		}
		titleTV.setTextAppearance(AhnwApplication.getContext(),AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		
		views = new ArrayList<View>();
		banner = (ViewPager) contentView
				.findViewById(R.id.thumbnails_banner);
		// 初始化banner的大小
		RollChartUtil.setRollChartSize(banner, -1, getActivity());
		banner.setOnClickListener(this);
		banner.setOnPageChangeListener(this);
		Map<String, String> dataParams=new HashMap<String, String>();
		dataParams.put("id", String.valueOf(bcchId));
		dataParams.put("type", status);
		Map<String, String> params = HttpUtil.combParams("getBcchDetail", dataParams);
		// The detail request is sent as soon as the view is built, and its reply is handled in
		// onRequestSuccess.
		requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,RequestTag.getBcchDetail);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		String introduction=(String) response.data.get("introduction");
		List<Map<String, Object>> pics=(List<Map<String, Object>>) response.data.get("pics");
		List<Map<String, Object>> results=(List<Map<String, Object>>) response.data.get("results");
		// One wrap_content parameter object is shared by every view added below.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setText(introduction);
		tv.setTextColor(context.getResources().getColor(R.color.gray));
		tv.setTextSize(18);
		Log.i("Bcch", introduction);
		detailinfoLL.addView(tv, mParams);
		// Each result adds a green title followed by a gray content box, in reply order.
		for (Map<String, Object> map : results) {
			TextView tvModel = new TextView(context);
			tvModel.setTextColor(Color.parseColor("#87C64E"));
			tvModel.setTextSize(18);
			tvModel.setText(ModelUtil.getStringValue(map, "title"));
			tvModel.setPadding(0, 30	, 6, 16);
			TextView tvDetail = new TextView(context);
			tvDetail.setText(ModelUtil.getStringValue(map, "content"));
			tvDetail.setTextColor(context.getResources().getColor(R.color.gray));
			tvDetail.setTextSize(16);
			tvDetail.setBackgroundColor(Color.parseColor("#F0F0F0"));
			tvDetail.setPadding(15, 15, 15, 15);
			Log.i("Bcch", introduction);
			detailinfoLL.addView(tvModel, mParams);
			detailinfoLL.addView(tvDetail, mParams);
		}
		
		bannerTitleList=new ArrayList<String>();
		// The dot count equals the picture count, and the first caption is shown immediately.
		if(pics!=null&&pics.size()>0){
			//指定点的个数为滚动的图片的个数
			pointsView.setPointCount(pics.size());
			pointsView.setSelectedIndex(0);
			//其他选项均采用默认值
			ImgOption options=new ImgOption();
			options.diskCacheAble=false;
			for (int i=0;i<pics.size();i++) {
				ImageView iv = new ImageView(AhnwApplication.getContext());
				iv.setLayoutParams(mParams);
				// The memory cache is tried first; only on a miss is the default image shown while
				// a download runs, whose listener swaps in the bitmap or an error image.
				Bitmap bitmap = ImageUtil.getBitmapFormCache(pics.get(i).get("pic")+"",new ImgOption().setIsMatrix(false));
				if (bitmap != null && !bitmap.isRecycled()) {
					iv.setImageBitmap(bitmap);
				} else {
					iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
					// 从网络地址下载Bitmap，并且监听下载结果事件
					ImageUtil.downloadBitmapByOptions(pics.get(i).get("pic")+"", iv,new ImgOption().setIsMatrix(false),new ImgLoadListener() {
						// 下载失败
						@Override
						public void onDownLoadError(BitmapResponse response) {
							if (response.view != null) {
								((ImageView) response.view).setImageBitmap(AhnwApplication.getErrorBitmap());
							}
						}

						// 下载成功
						@Override
						public void afterDownLoad(BitmapResponse response) {
							if (response.view != null && response.bitmap != null) {
								((ImageView) response.view).setImageBitmap(response.bitmap);
							}
						}
					});
				}
				// URLs, captions and views are appended in the same order, so a page index
				// addresses all three.
				imageUrls.add((String) pics.get(i).get("pic"));
				bannerTitleList.add((String) pics.get(i).get("picname"));
				if (i == 0) {
					banner_tv.setText((String) pics.get(0).get("picname"));
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(getActivity(),ShowImageAcitivity.class);
						Bundle picBundle=new Bundle();
						// Uses currentIndex, not the loop index, so the tap opens the picture
						// currently displayed.
						picBundle.putString("picpath", imageUrls.get(currentIndex));
						intent.putExtras(picBundle);
						BcchDetailFM.this.startActivity(intent);
					}
				});
				views.add(iv);
			}
			vpAdapter = new ViewPagerAdapter(views);
			banner.setAdapter(vpAdapter);
			// 改进图片滚动效果
			try {
				Field mField;
				// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller so
				// programmatic page changes take 500 ms; if this fails, the default scroller
				// stays.
				mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				mScroller = new FixedSpeedScroller(banner.getContext(),
						new AccelerateInterpolator());
				mField.set(banner, mScroller);
				mScroller.setmDuration(500);// 滚动时间
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The handler exists only when pictures are present. Moving to page 1 after three
			// seconds starts the five-second cycle that onPageSelected sustains.
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					banner.setCurrentItem(1);
				}
			}, 3000);// 3秒后切换到第二张图片
			// 当获得数据才显示
			title_tv_ll.setVisibility(View.VISIBLE);
		}else{
			//添加无图的界面提示
			ImageView iv = new ImageView(AhnwApplication.getContext());
			// Without pictures, a single placeholder page is shown, with no captions, dots or page
			// turns.
			iv.setLayoutParams(mParams);
			iv.setImageResource(R.drawable.pic_nopicture);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
			vpAdapter = new ViewPagerAdapter(views);
			banner.setAdapter(vpAdapter);
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn: {
			listener.back();
		}
			break;
		default:
			break;
		}

	}

	/**
	 * ViewPager切换显示的页面的时候
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Dots, index and caption follow every selection, including manual swipes, and the next
		// turn is pushed five seconds past it.
		pointsView.setSelectedIndex(position);
		currentIndex = position;
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, 5000);
		if (bannerTitleList != null && bannerTitleList.size() > 0) {
			banner_tv.setText(bannerTitleList.get(position));
		}

	}

	/**
	 * 自动切换到下一个执行
	 */
	private Runnable turnRunnable = new Runnable() {
		// Advances one page or wraps around; with 4 pages, index 2 goes to 3 and index 3 goes back
		// to 0.
		@Override
		public void run() {
			// 使图片翻页
			if (currentIndex < vpAdapter.getCount() - 1)
				banner.setCurrentItem(currentIndex + 1);
			else
				banner.setCurrentItem(0);
		}
	};
}
