/*
 * Shows a news list with a rotating image banner above it, inside a pull-to-refresh scroll view;
 * both come from one home-page request filtered by typeid. initView wires the views and sends the
 * first request. onRequestSuccess turns the reply's "results" into NewsModel rows and, on the
 * first reply that carries banners, builds the banner pages. The startTime and lastTime cursors
 * are shared by the refresh listener and the reply handlers: a pull-down clears lastTime, a
 * pull-up clears startTime, and each reply uses which one is set to replace, append or prepend
 * rows. Banner auto-advance runs through handler, whose pending callbacks onDestroy removes.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.TopicListFMAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BannerModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.DensityUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.RollChartUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.FixedSpeedScroller;
import pj.ahnw.gov.widget.ListViewUtil;
import pj.ahnw.gov.widget.ViewPagerAdapter;
import pj.ahnw.gov.widget.WaitDialog;

public class TopicListFM extends BaseFragment implements View.OnClickListener,
ViewPager.OnPageChangeListener {

	public FrameLayout img_bcch;
	/**
	 * Sent as "typeid" on every request; it must be set before onCreateView to affect the first
	 * request, because initView sends that request at once.
	 */
	public String typeid="";

	private View contentView;
	private TopicListFMAdapter adapter;
	private ListView nyzx_list;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Time cursors sent as "starttime" and "lasttime"; both are empty on the first request, and
	 * after every reply they are reset from the first and last list items.
	 */
	private String startTime = "";
	private String lastTime = "";
	private ViewPagerAdapter vpAdapter;// 适配器
	private ViewPager banner;// 视图
	private LinearLayout title_tv_ll;
	private TextView banner_tv;
	private FixedSpeedScroller mScroller = null;
	/**
	 * True while a request is in flight; the pull listeners ignore a new pull until a success or
	 * error reply clears it.
	 */
	private boolean isRefreshing = false;
	private ArrayList<View> views;// 视图集合
	private BottomPointView pointsView;
	private List<String> imageUrls;// 图片路径集合
	private List<String> bannerTitleList;// banenr标题
	private List<BannerModel> banners;
	/**
	 * Rows behind the list and its item clicks; on first load it is the same list the adapter was
	 * built with, and later replies replace it or grow it.
	 */
	List<NewsModel> tModel;
	private Handler handler = new Handler();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set to 1 by a pull-up and not reset afterwards; it only chooses which toast a reply with no
	 * results shows.
	 */
	private int requestType = -1;
	/**
	 * Last selected banner page, written by onPageSelected and read by turnRunnable.
	 */
	private int currentIndex = 0;

	/**
	 * Moves the banner one page forward and wraps after the last page, e.g. with 3 pages index 2
	 * goes to 0; the page change fires onPageSelected, which posts this runnable again after 5 s,
	 * so the banner keeps rotating.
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
	/**
	 * Stays true until a reply carries at least one banner; while true, every successful reply
	 * with results rebuilds the banner pages.
	 */
	private boolean isFristIn = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageUrls = new ArrayList<String>();
		// The view is inflated once and kept, so initView and the first request run only once; on
		// later calls it is detached from its old parent, because a view can have only one parent.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_nyzx_item_page, null);
			initView(contentView);
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {

		views = new ArrayList<View>();
		img_bcch = (FrameLayout) contentView.findViewById(R.id.img_bcch);
		img_bcch.setFocusable(true);
		img_bcch.setFocusableInTouchMode(true);
		img_bcch.requestFocus();
		banner = (ViewPager) contentView.findViewById(R.id.thumbnails_banner);
		banner.setOnClickListener(this);
		banner.setOnPageChangeListener(this);
		RollChartUtil.setRollChartSize(banner,
				DensityUtil.dip2px(getActivity(), 12), getActivity());// 调整图片大小
		title_tv_ll = (LinearLayout) contentView
				.findViewById(R.id.title_tv_ll);
		pointsView = (BottomPointView) contentView
				.findViewById(R.id.point_view_bottom);
		banner_tv = (TextView) contentView
				.findViewById(R.id.banner_tv);
		nyzx_list = (ListView) contentView.findViewById(R.id.nyzx_list);
		nyzx_list.setSelector(R.color.transparent);
		pullToRefreshScrollView = (PullToRefreshScrollView) contentView.
				findViewById(R.id.pullToRefreshScrollView1);
		// A pull-down keeps startTime (the newest row's time) so its reply is put at the top; a
		// pull-up keeps lastTime (the oldest row's time) so its reply is put at the end.
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!isRefreshing) {
							isRefreshing = true;
							lastTime = "";
							getDataFromServer(startTime, lastTime);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!isRefreshing) {
							isRefreshing = true;
							startTime = "";
							requestType = 1;
							getDataFromServer(startTime, lastTime);
						}
					}
				});


		// First load: both cursors are empty, so the reply becomes the whole list;
		// onRequestSuccess closes the wait dialog.
		WaitDialog.show(getActivity());
		getDataFromServer(startTime, lastTime);
		
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The busy flag and the pull indicator are cleared before parsing, so a reply with no
		// results still ends the refresh.
		isRefreshing = false;
		WaitDialog.cancel();
		pullToRefreshScrollView.onRefreshComplete();
		setLastUpdateTime();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		// Missing or empty results skip both the list and the banner work and fall through to the
		// toast chosen by requestType.
		if (results != null && results.size() != 0) {
			List<NewsModel> topicModels = new ArrayList<NewsModel>();
			for (Map<String, Object> data: results) {
				topicModels.add(NewsModel.initWithMap(data));
			}
			
			if(topicModels.size() > 0)
			{



				// On the first reply with rows the adapter is created; the item click reads the
				// tModel field at click time, so it follows later replacements of the list.
				if (adapter == null) {
					tModel = topicModels;
					adapter = new TopicListFMAdapter(topicModels);
					nyzx_list.setAdapter(adapter);
					nyzx_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							NewsModel model=tModel.get(position);

							NewsDetailFM newsDetailFM = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", model);

							listener.skipFragment(newsDetailFM, bundle);
						}
					});
				} else {
					// Both cursors empty replaces the rows; only lastTime set (pull-up) appends
					// older rows; startTime set (pull-down) inserts newer rows at the top. E.g.
					// with 20 rows, a pull-up reply of 10 rows gives 30, and positions 20-29 are
					// the new ones.
					if (startTime == null || startTime.equals("")) {
						if (lastTime == null || lastTime.equals("")) {
							tModel.clear();
							tModel = topicModels;
						} else {
							tModel.addAll(topicModels);
						}
					} else {
						tModel.addAll(0, topicModels);
					}
					adapter.setCommunityModels(tModel);
					adapter.notifyDataSetChanged();
				}
				// Called after every list change, because the ListView sits inside the
				// pull-to-refresh ScrollView.
				ListViewUtil.setListViewHeightBasedOnChildren(nyzx_list);
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> pics = (List<Map<String, Object>>) response.data
					.get("banners");
			if (isFristIn) {

				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				bannerTitleList = new ArrayList<String>();
				banners = new ArrayList<BannerModel>();
				views = new ArrayList<View>();
				// isFristIn turns false only when banners arrive, so a reply without banners shows
				// the placeholder and the next reply tries again.
				if (pics != null && pics.size() > 0) {
					isFristIn = false;
					for (Map<String, Object> data : pics) {
						banners.add(BannerModel.initWithMap(data));
					}
					pointsView.setPointCount(pics.size());
					pointsView.setSelectedIndex(0);
					for (int i = 0; i < pics.size(); i++) {
						ImageView iv = new ImageView(
								AhnwApplication.getContext());
						iv.setLayoutParams(mParams);

						// A cached bitmap that is not recycled is used directly; otherwise the
						// default bitmap shows until the download listener sets the result or the
						// error bitmap.
						Bitmap bitmap = ImageUtil.getBitmapFormCache(""
								+ pics.get(i)
								.get("imageurl"),
								new ImgOption()
								.setIsMatrix(false));// 先从缓存取图片
						if (bitmap != null && !bitmap.isRecycled()) {
							iv.setImageBitmap(bitmap);
						} else {
							iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
							ImageUtil.downloadBitmapByOptions(
									""
											+ pics.get(i).get("imageurl"),
											iv,
											new ImgOption().setIsMatrix(false),
											new ImgLoadListener() {

						@Override
						public void onDownLoadError(
								BitmapResponse response) {
							if (response.view != null) {
								// 在界面设置错误位图
								((ImageView) response.view)
								.setImageBitmap(AhnwApplication
										.getErrorBitmap());
							}
						}

						@Override
						public void afterDownLoad(
								BitmapResponse response) {
							if (response.view != null
									&& response.bitmap != null) {
								((ImageView) response.view)
								.setImageBitmap(response.bitmap);
							}
						}
											});
						}

						imageUrls.add((String) pics.get(i)
								.get("imageurl"));
						bannerTitleList.add((String) pics.get(i)
								.get("title"));
						// Page 0's title is set here; titles of later pages come from
						// onPageSelected.
						if (i == 0) {
							banner_tv.setText((String) pics.get(0)
									.get("title"));
						}
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						// The view id is the banner index, which the click handler uses to look up
						// the matching BannerModel in banners.
						iv.setId(i);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								BannerModel bannerModel = banners.get(view.getId());
								// An "outside_link" banner opens its link through ACTION_VIEW; any
								// other type opens NewsDetailFM with a NewsModel that holds only
								// the banner's id and type.
								if("outside_link".equals(bannerModel.type))
								{
									Uri uri = Uri.parse(bannerModel.link);
									Intent it = new Intent(Intent.ACTION_VIEW,uri);
									startActivity(it);

								}
								else {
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
						views.add(iv);// 添加图片
					}
					vpAdapter = new ViewPagerAdapter(views);// 绑定ViewPager适配器
					banner.setAdapter(vpAdapter);
					// Replaces ViewPager's private mScroller with a FixedSpeedScroller so that a
					// page change animates over 500 ms; if the reflection fails, the stack trace
					// is printed and the default scroller stays.
					try {
						Field mField = ViewPager.class
								.getDeclaredField("mScroller");
						mField.setAccessible(true);
						mScroller = new FixedSpeedScroller(banner.getContext(),
								new AccelerateInterpolator());
						mField.set(banner, mScroller);
						mScroller.setmDuration(500); // 0.5s滚动一页
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler = new Handler();
					// After 3 s this moves to page 1, and the onPageSelected that follows starts
					// the 5 s turnRunnable cycle.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							banner.setCurrentItem(1);
						}
					}, 3000);
					title_tv_ll.setVisibility(View.VISIBLE);
				} else {
					// No banners: a single placeholder page is shown, and the title strip is not
					// made visible.
					ImageView iv = new ImageView(
							AhnwApplication.getContext());
					iv.setLayoutParams(mParams);
					iv.setImageResource(R.drawable.pic_nopicture);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					views.add(iv);
					vpAdapter = new ViewPagerAdapter(views);// 绑定ViewPager适配器
					banner.setAdapter(vpAdapter);
				}
				
				vpAdapter = new ViewPagerAdapter(views);// 绑定ViewPager适配器
				banner.setAdapter(vpAdapter);
			}

		} else if (requestType == 1) {
			Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
		} else if(requestType == 2) {
			Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
		} else if (requestType == 3) {
			Toast.makeText(context, "对不起，没有搜索到您想的找新闻", Toast.LENGTH_SHORT).show();
		}
		// The first and last loaded items give the time cursors after every reply, so the one a pull
		// cleared is back when nothing came. The first item's time feeds the next pull-down, the last
		// item's time the next pull-up.
		if (tModel != null && tModel.size() > 0) {
			lastTime = tModel.get(tModel.size()-1).time;
			startTime = tModel.get(0).time;
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Restores the cursor that the pull cleared, so the next pull sends the same bounds it
		// sent before the failure.
		super.onRequestError(response);
		isRefreshing = false;
		pullToRefreshScrollView.onRefreshComplete();
		if (tModel != null && tModel.size() > 0) {
			lastTime = tModel.get(tModel.size()-1).time;
			startTime = tModel.get(0).time;
		}
	}


	/**
	 * Labels the pull header with the time of the reply, formatted as month-day hour:minute.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshScrollView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other value is formatted with mDateFormat.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	
	/**
	 * Sends one home-page request with both cursors and typeid; the reply comes back through
	 * onRequestSuccess or onRequestError. The "" + prefix turns a null cursor into the text
	 * "null".
	 */
	private void getDataFromServer(String startTime, String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("starttime", "" + startTime);
		dataParams.put("lasttime", "" + lastTime);
		dataParams.put("typeid", typeid);
		Map<String, String> params = HttpUtil.combParams("getAgricultureHomePage",
				dataParams);
		requestHandler.sendHttpRequestWithParam("http://agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getAgricultureHomePage);
		// Set here as well, so the initial load also blocks pulls until its reply arrives.
		isRefreshing = true;
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Syncs the dots, currentIndex and the title, then restarts the 5 s timer; the pending turn is
	 * removed first, so only one turn is queued.
	 */
	@Override
	public void onPageSelected(int position) {
		pointsView.setSelectedIndex(position);// 底部小圆点选中某一个
		currentIndex =position;
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, 5000);

		if (bannerTitleList != null && bannerTitleList.size() > 0) {
			banner_tv.setText(bannerTitleList.get(position));
		}
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending banner turns on the current handler, so none runs against the pager
		// after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
