/*
 * Builds the expert-consultation home screen: a rotating banner plus question, video and expert
 * lists, filled first from a locally cached response and then from a fresh network request.
 * onCreateView inflates the layout only once and flags first creation. onResume then reads the
 * cache on a worker thread and hands it, about a second later, to cacheHandler on the main thread.
 * That handler binds the views, renders any cached data through onRequestSuccess, and sends the
 * request whose success or error callback updates the screen again. A shared Handler drives banner
 * auto-rotation, and onDestroy cancels it and releases banner and adapter bitmaps.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.ExpertListPullDownAdapter;
import pj.ahnw.gov.activity.adapter.ExpertQuestionsAdapter;
import pj.ahnw.gov.activity.adapter.ExpertVideoPullDownAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BannerModel;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.util.RollChartUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.FixedSpeedScroller;
import pj.ahnw.gov.widget.ViewPagerAdapter;

/**
 * The fragment is its own page-change listener for the banner and its own click listener for the
 * header, section toggles and "more" links, so onPageSelected and onClick dispatch on page
 * position and view id.
 */
@SuppressLint("NewApi")
public class ExpertAdviceFM extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	// 广告栏的组件
	private ViewPager banner;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Holds one ImageView per banner, in the same order as banners, so page index, view id and
	 * list index all match.
	 */
	private ArrayList<View> views;
	private TextView more_1;
	private TextView more_2;
	private TextView more_3;

	private View view1;
	private View view2;
	private LinearLayout svLV;
	/**
	 * Appended on every successful render, so when the cached and the fresh response both render,
	 * the same URL can appear twice; onDestroy removes each entry from the in-memory bitmap cache.
	 */
	private List<String> imageUrls;// 用于存储当前界面所使用过的图片地址，回收时必用

	/**
	 * Kept across view re-creation so that returning to this screen reuses the already filled
	 * layout instead of inflating and reloading it.
	 */
	private View contentView = null;
	private TextView titleTV;
	private Button backBtn;
	private ImageView videoIV;
	private RelativeLayout questionLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout expertLayout;
	private ListView questionLV;
	private ListView videoLV;
	private GridView expertGV;
	private ExpertQuestionsAdapter questionsAdapter;
	private ExpertVideoPullDownAdapter videoAdapter;
	private ExpertListPullDownAdapter expertAdapter;
	private Button questionBtn;
	private Button videoBtn;
	private Button expertBtn;
	private LinearLayout contentLayout;
	private LinearLayout loadingErrorLayout;
	private LinearLayout loadingLayout;

	private List<QuestionModel> questions;
	private List<VideoModel> videos;
	private List<ExpertModel> experts;
	private List<BannerModel> banners;
	private BottomPointView pointsView;

	private ImageView expertIV;
	private ScrollView sv;
	/**
	 * Last page reported by onPageSelected; turnRunnable advances from this value.
	 */
	private int currentIndex = 0;

	/**
	 * True only after the first inflation; onResume clears it before starting the cache load, so
	 * the load runs once per fragment instance, not on every resume.
	 */
	private boolean isInit = false;

	@Override
	public void onDestroy() {
		// Clearing all pending callbacks stops both the initial 3-second kick and the repeating
		// turnRunnable, which would otherwise drive a destroyed ViewPager.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// a reply arriving later would start the banner turns again
		requestHandler.listener = null;
		// The adapters are created only in onRequestSuccess, so they are null when no response was
		// ever rendered.
		if (videoAdapter != null) {
			videoAdapter.recycleAllBitmap();
		}
		if (expertAdapter != null) {
			expertAdapter.recycleAllBitmap(true);
		}
		if (imageUrls != null) {
			for (String url : imageUrls) {
				AhnwApplication.removeBitmapToMemoryCache(url);
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread with the cached response (or null) from onResume; it must bind the
	 * views before rendering because initView is first called here, not in onCreateView.
	 */
	private Handler cacheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Returns when the fragment was detached during the worker thread's one-second sleep,
			// since the view work below needs an activity.
			if (getActivity() == null) {
				return;
			}
			listener.changeBg(R.drawable.main_bg11);
			initView(contentView);
			ResponseOwn responseOwn = (ResponseOwn) msg.obj;
			// With cached data the content appears at once and the network reply refreshes it;
			// with none, the loading layout is shown so that onRequestError can swap it for the
			// error layout.
			if (responseOwn != null && null != responseOwn.data) {
				onRequestSuccess(responseOwn);
			} else {
				loadingLayout.setVisibility(TextView.VISIBLE);
				contentLayout.setVisibility(TextView.GONE); 
			}
			Map<String, String> dataParams = new HashMap<String, String>();
			Map<String, String> params = HttpUtil.combParams("getExpertIndexInfos", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getExpertIndexInfos);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (isInit) {
			isInit = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread because reading the cache file may block; the
					// handler treats a null response or null data as having no cache.
					ResponseOwn responseOwn = FileCacheUtil.getResponseFromCache(RequestTag.getExpertIndexInfos);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = responseOwn;
					try {
						// Delivery is held for one second, so even a cached screen appears at
						// least that long after resume; an interruption only skips the wait.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener.changeBg(R.drawable.video_background);
		// On a revisit the kept view is still attached to the old container, and it must be
		// detached before being returned, since a view can have only one parent and adding it
		// again would fail.
		if (contentView != null) {
			isInit = false;
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			// Only the first creation records the visit time, starts a fresh URL list and arms the
			// cache load.
			NavigationUtil.updateLastTime(3);
			imageUrls = new ArrayList<String>();
			isInit = true;
			contentView = inflater.inflate(R.layout.fm_expertadvice, container, false);
		}
		return contentView;
	}

	FixedSpeedScroller mScroller;

	/**
	 * Looks up and styles every widget and wires the clicks; it runs from cacheHandler when a
	 * first load starts, and onRequestSuccess depends on the fields it sets.
	 */
	private void initView(View view) {
		// Uses contentView rather than the parameter; at the only call site both are the same
		// view.
		svLV = (LinearLayout) contentView.findViewById(R.id.sv_lv);
		// 让容器获取焦点
		svLV.setFocusable(true);
		svLV.setFocusableInTouchMode(true);
		svLV.requestFocus();

		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_include);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_fm);
		loadingErrorLayout = (LinearLayout) view.findViewById(R.id.loading_error_include);
		pointsView = (BottomPointView) view.findViewById(R.id.point_view_bottom);

		titleTV = (TextView) view.findViewById(R.id.title_tv);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		banner = (ViewPager) view.findViewById(R.id.news_banner);
		RollChartUtil.setRollChartSize(banner, -1, getActivity());
		questionLayout = (RelativeLayout) view.findViewById(R.id.question_layout_expert_advice);
		videoLayout = (RelativeLayout) view.findViewById(R.id.video_layout_expert_advice);
		expertLayout = (RelativeLayout) view.findViewById(R.id.expert_layout_expert_advice);
		videoIV = (ImageView) view.findViewById(R.id.video_iv_expert_advice);
		expertIV = (ImageView) view.findViewById(R.id.expert_iv_expert_advice);
		questionLV = (ListView) view.findViewById(R.id.question_lv_expert_advice);
		videoLV = (ListView) view.findViewById(R.id.video_lv_expert_advice);
		expertGV = (GridView) view.findViewById(R.id.expert_gv_expert_advice);
		questionBtn = (Button) view.findViewById(R.id.question_btn_expert_advice);
		videoBtn = (Button) view.findViewById(R.id.video_btn_expert_advice);
		expertBtn = (Button) view.findViewById(R.id.expert_btn_expert_advice);

		// 设置组件的样式
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		titleTV.setText("专家咨询");
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		more_1 = (TextView) view.findViewById(R.id.more_1);
		more_2 = (TextView) view.findViewById(R.id.more_2);
		more_3 = (TextView) view.findViewById(R.id.more_3);

		// 设置按钮监听
		backBtn.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		expertLayout.setOnClickListener(this);
		questionBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		expertBtn.setOnClickListener(this);
		more_1.setOnClickListener(this);
		more_2.setOnClickListener(this);
		more_3.setOnClickListener(this);
		
		questionLV.setDividerHeight(1);
		videoLV.setDividerHeight(1);
		
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		
		// A failure to load the divider drawable is swallowed, and the lists keep their default
		// divider with the height set above.
		try {
			questionLV.setDivider(getResources().getDrawable(R.color.gray1));
			videoLV.setDivider(getResources().getDrawable(R.color.gray1));
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// Switches to the error layout only while the loading layout is showing, that is when no
		// cached content was rendered; if cached data is on screen, a failed refresh leaves it in
		// place.
		if (loadingLayout.getVisibility() == TextView.VISIBLE) {
			loadingLayout.setVisibility(TextView.GONE);
			loadingErrorLayout.setVisibility(TextView.VISIBLE);
		}
	}

	// 网络请求成功
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Renders both the cached response and the fresh reply, so everything is rebuilt from
		// scratch each time; the banners and the three lists are replaced, not merged.
		loadingLayout.setVisibility(TextView.GONE);
		loadingErrorLayout.setVisibility(TextView.GONE);
		contentLayout.setVisibility(TextView.VISIBLE);

		List<Map<String, Object>> bannerData = (List<Map<String, Object>>) response.data.get("banners");

		banners = new ArrayList<BannerModel>();
		for (Map<String, Object> data : bannerData) {
			banners.add(BannerModel.initWithMap(data));
		}

		// With no banners the ViewPager is hidden and no rotation is scheduled.
		if (banners.size() != 0) {
			pointsView.setPointCount(banners.size());
			pointsView.setSelectedIndex(0);
			banner.setVisibility(View.VISIBLE);
			views = new ArrayList<View>();

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < banners.size(); i++) {
				ImageView iv = new ImageView(AhnwApplication.getContext());
				iv.setLayoutParams(mParams);
				Bitmap bitmap = ImageUtil.getBitmapFormCache(
						banners.get(i).imageUrl, new ImgOption().setSampleSize(1));
				// A cached bitmap that has been recycled cannot be drawn, so it is treated as
				// missing and the default image shows until the download callback replaces it.
				if (bitmap != null && !bitmap.isRecycled()) {
					iv.setImageBitmap(bitmap);
				} else {
					iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
					// 下载图片，等待加载
					ImageUtil.downloadBitmapByOptions(banners.get(i).imageUrl, iv,
							new ImgOption().setIsMatrix(false), new ImgLoadListener() {

								@Override
								public void onDownLoadError(BitmapResponse response) {
									if (null != response.view) {
										((ImageView) response.view)
												.setImageBitmap(AhnwApplication.getErrorBitmap());
									}
								}

								@Override
								public void afterDownLoad(BitmapResponse response) {
									if (response.view != null && response.bitmap != null) {
										((ImageView) response.view)
												.setImageBitmap(response.bitmap);
									}
								}
							});
				}
				imageUrls.add(banners.get(i).imageUrl);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view id is the banner's index, which the click listener below uses to find
				// its BannerModel; with 3 banners the ids are 0, 1 and 2.
				iv.setId(i);

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BannerModel bannerModel = banners.get(view.getId());
						// "zxsp" banners open the video player with a model built from the
						// banner's own fields, "zjk" banners open an expert detail by id, and any
						// other type is treated as a news item whose type becomes the news type
						// id.
						if (bannerModel.type.equals("zxsp")) {
							if (bannerModel.streamUrl.equals("")) {
								Toast.makeText(context, "无视频数据", Toast.LENGTH_SHORT).show();
							} else {
								VideoModel model = new VideoModel();
								model.iconImageUrl = bannerModel.imageUrl;
								model.title = bannerModel.title;
								model.streamUrl = bannerModel.streamUrl;

								ExpertVideoPlayFM fm = new ExpertVideoPlayFM();
								Bundle bundle = new Bundle();
								bundle.putSerializable("model", model);
								listener.skipFragment(fm, bundle);
							}
						} else if (bannerModel.type.equals("zjk")) {
							ExpertModel model = new ExpertModel();
							model.id = bannerModel.id;
							ExpertDetailFM fragment = new ExpertDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", model);
							listener.skipFragment(fragment, bundle);
						} else {
							NewsModel model = new NewsModel();
							model.id = bannerModel.id;
							model.typeId = bannerModel.type;
							NewsDetailFM newsDetailFM = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", model);
							listener.skipFragment(newsDetailFM, bundle);
						}
					}
				});
				views.add(iv);// 添加到viewpager
			}
			vpAdapter = new ViewPagerAdapter(views);
			banner.setAdapter(vpAdapter);
			banner.setOnPageChangeListener(this);

			// Replaces ViewPager's private mScroller by reflection so page changes animate over
			// 500 ms with acceleration; if the field cannot be set, the exception is printed and
			// the default scroller stays.
			try {
				Field mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				mScroller = new FixedSpeedScroller(banner.getContext(),
						new AccelerateInterpolator());
				mField.set(banner, mScroller);
				mScroller.setmDuration(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The handler is created here, before the adapter is set, so it already exists when
			// onPageSelected first runs.
			if (handler == null) {
				handler = new Handler();
			}
			// Dropping pending callbacks first keeps a second render (cache, then network) from
			// stacking two rotation chains.
			handler.removeCallbacksAndMessages(null);
			// After 3 seconds the pager moves to page 1; the resulting onPageSelected starts the
			// 5-second turnRunnable cycle, so this single post begins the whole rotation.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					banner.setCurrentItem(1);
				}
			}, 3000);
		} else {
			banner.setVisibility(View.GONE);
		}

		List<Map<String, Object>> questionData = (List<Map<String, Object>>) response.data.get("questions");
		List<Map<String, Object>> videoData = (List<Map<String, Object>>) response.data.get("videos");
		List<Map<String, Object>> expertData = (List<Map<String, Object>>) response.data.get("experts");

		// Each list is read from its own key and mapped in order; the item click listeners below
		// index these lists by position.
		questions = new ArrayList<QuestionModel>();
		videos = new ArrayList<VideoModel>();
		experts = new ArrayList<ExpertModel>();

		for (Map<String, Object> data : questionData) {
			questions.add(QuestionModel.initWithMap(data));
		}

		for (Map<String, Object> data : videoData) {
			videos.add(VideoModel.initWithMap(data));
		}

		for (Map<String, Object> data : expertData) {
			experts.add(ExpertModel.initWithMap(data));
		}

		questionsAdapter = new ExpertQuestionsAdapter(questions);
		videoAdapter = new ExpertVideoPullDownAdapter(videos,videoLV);
		expertAdapter = new ExpertListPullDownAdapter(experts,expertGV);

		questionLV.setAdapter(questionsAdapter);
		videoLV.setAdapter(videoAdapter);
		expertGV.setAdapter(expertAdapter);
		// Writes the raw response text under the request tag as the cache key, so a cached
		// response that was just rendered is written back as well.
		FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag + "");

		questionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				QuestionModel model = questions.get(position);
				QuestionDetailFM questionDetailFM = new QuestionDetailFM();
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", model);
				listener.skipFragment(questionDetailFM, bundle);
			}
		});
		videoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				VideoModel model = videos.get(position);
				ExpertVideoPlayFM videoPlayFM = new ExpertVideoPlayFM();
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", model);
				listener.skipFragment(videoPlayFM, bundle);
			}
		});
		expertGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						ExpertDetailFM fragment = new ExpertDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", experts.get(position));
						listener.skipFragment(fragment, bundle);
					}
				});
	}

	// 广告栏的处理
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	Handler handler;

	@Override
	public void onPageSelected(int position) {
		// Records the page, moves the indicator and restarts the 5-second timer, so a manual swipe
		// also delays the next automatic turn by a full interval.
		currentIndex = position;
		pointsView.setSelectedIndex(position);
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, 5000);
	}

	/**
	 * Advances one page or wraps to the first; with 3 banners, a turn from index 2 goes to 0, and
	 * that page's onPageSelected posts the next turn.
	 */
	private Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentIndex < vpAdapter.getCount() - 1) {
				banner.setCurrentItem(currentIndex + 1);
			} else {
				banner.setCurrentItem(0);
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Dispatches on view id: each section header toggles its list and divider view, while each
		// "more" text shares a case with its button and opens the same full-list screen.
		int id = view.getId();
		switch (id) {
		case R.id.back_btn:// 返回按钮
			listener.back();
			break;
		case R.id.question_layout_expert_advice:// 专家问题模块
			if (View.GONE == questionLV.getVisibility()) {
				questionLV.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
			} else {
				questionLV.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
			}
			break;
		case R.id.more_1:
		case R.id.question_btn_expert_advice://更多专家问题
			ExpertQuestionFM expertQuestionFM = new ExpertQuestionFM();
			listener.skipFragment(expertQuestionFM, null);
			break;
		case R.id.video_layout_expert_advice:// 专家讲课模块
			if (View.GONE == videoLV.getVisibility()) {
				videoLV.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
			} else {
				videoLV.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
			}
			break;
		case R.id.more_2:
		case R.id.video_btn_expert_advice://更多专家讲课
			PageExpertVideoFm pageExpertVideoFm = new PageExpertVideoFm();
			listener.skipFragment(pageExpertVideoFm, null);
			break;
		case R.id.expert_layout_expert_advice://在线专家模块
			// The expert section has no divider view; instead its arrow image flips to show
			// whether the grid is open.
			if (View.GONE == expertGV.getVisibility()) {
				expertGV.setVisibility(View.VISIBLE);
				expertIV.setImageResource(R.drawable.arrow1);
			} else {
				expertGV.setVisibility(View.GONE);
				expertIV.setImageResource(R.drawable.arrow2);
			}
			break;
		case R.id.more_3:
		case R.id.expert_btn_expert_advice://更多专家列表
			PageExpertListFM expertListFM = new PageExpertListFM();
			listener.skipFragment(expertListFM, null);
			break;
		default:
			break;
		}
	}
}
