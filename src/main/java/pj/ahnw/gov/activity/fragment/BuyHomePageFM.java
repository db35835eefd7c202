/*
 * Shows a trading home page with a rotating banner and three lists: trade listings, best sellers
 * and famous enterprises. onCreateView inflates the layout once and marks the fragment for
 * first-time loading. onResume then reads the cached reply on a worker thread and hands it to
 * cacheHandler, which binds the views, shows any cached data and sends the network request.
 * onRequestSuccess fills the banner and lists, starts the banner timer on the shared handler, and
 * writes the raw reply back to the file cache. onDestroy stops the timer and frees the bitmaps the
 * adapters and banner used.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.BuyGoodsAdapter;
import pj.ahnw.gov.activity.adapter.EnterpriseFamousPullDownAdapter;
import pj.ahnw.gov.activity.adapter.GoodsBestSellersAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BannerModel;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.GoodsModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.util.RollChartUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.FixedSpeedScroller;
import pj.ahnw.gov.widget.ViewPagerAdapter;

@SuppressLint("NewApi")
public class BuyHomePageFM extends BaseFragment implements Response.Listener<String>,
		Response.ErrorListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Inflated once and reused: later onCreateView calls detach it from its old parent and return
	 * it as is.
	 */
	private View contentView;
	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	private LinearLayout loadingErrorLayout;
	private ListView bestsellersLV;
	private ListView famousLV;
	private ListView businesLV;
	private ViewPager banner;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	private LinearLayout view;
	private Button backBtn;
	private Button detailBtn;
	private PopupWindow popupwindow;
	private ScrollView sv;
	private BuyGoodsAdapter goodsAdapter;
	private EnterpriseFamousPullDownAdapter famouspulldownAdapter;
	private GoodsBestSellersAdapter goodsbestAdapter;
	private TextView busines_tv_buy;
	private TextView busines_tv_seller;
	private TextView busines_tv_famous;
	private TextView titileTV;
	private LinearLayout more_buy_ll;
	private LinearLayout more_seller_ll;
	private LinearLayout more_famous_ll;
	private View view1;
	private View view2;
	private LinearLayout svLV;
	/**
	 * Banner models in page order; each banner ImageView's id is its index into this list.
	 */
	private List<BannerModel> banners;
	private BottomPointView pointsView;
	/**
	 * Passed as "model" to BuySupplyDemadFM from the popup; no code in this class assigns it.
	 */
	private GoodsContentModel model;
	/**
	 * Installed into the banner by reflection in onRequestSuccess so that page changes take 500
	 * ms.
	 */
	FixedSpeedScroller mScroller;
	/**
	 * 当前页的索引
	 */
	private int currentIndex = 0;
	/**
	 * Created on the first successful reply and used for the first banner turn and for every later
	 * turnRunnable post.
	 */
	Handler handler;
	/**
	 * True only after a fresh inflation, so onResume loads data once per created view rather than
	 * on every resume.
	 */
	private boolean isInit = false;
	/**
	 * Banner image URLs collected on each success, so onDestroy can evict those bitmaps from the
	 * application memory cache.
	 */
	private List<String> imageUrls;

	// 加载缓存数据
	private Handler cacheHandler = new Handler() {

		// Runs on the main thread with the cached reply, or null, from the worker started in
		// onResume.
		public void handleMessage(Message msg) {
			// The worker sleeps for a second before posting, so the fragment may already be
			// detached by now; skipping avoids touching views with no activity.
			if (getActivity() == null) {
				return;
			}

			listener.changeBg(R.drawable.main_bg11);
			// Views are looked up here rather than in onCreateView, so every field is set before
			// onRequestSuccess or onRequestError can use it.
			initView(contentView);
			ResponseOwn responseOwn = (ResponseOwn) msg.obj;
			// With cached data the page is shown at once and the network reply refreshes it later;
			// without it the loading layout stays until the reply arrives.
			if (responseOwn != null && responseOwn.data != null) {
				onRequestSuccess(responseOwn);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
			// The request is sent whether or not the cache had data; the reply carries the tag
			// getBusinessIndexInfos, the same key the cache is read and written under.
			Map<String, String> dataParams = new HashMap<String, String>();
			Map<String, String> params = HttpUtil.combParams(
					"getBusinessIndexInfos", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getBusinessIndexInfos);

		}
	};

	@Override
	public void onDestroy() {
		// Clears both the first three-second banner turn and any pending turnRunnable so neither
		// runs on a destroyed view.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// a reply arriving later would start the banner turns again
		requestHandler.listener = null;
		// The adapters exist only after a successful reply, so both may still be null here.
		if (goodsbestAdapter != null) {
			goodsbestAdapter.recycleAllBitmap();
		}
		if (famouspulldownAdapter != null) {
			famouspulldownAdapter.recycleAllBitmap();
		}
		if (imageUrls != null) {
			for (String url : imageUrls) {
				AhnwApplication.removeBitmapToMemoryCache(url);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the thread starts, so a second resume of the same view does
		// not load again.
		if (isInit) {
			isInit = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResponseOwn responseOwn = FileCacheUtil
							.getResponseFromCache(RequestTag.getBusinessIndexInfos);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = responseOwn;
					try {
						// The one-second pause delays showing the cached page; the message was
						// already obtained, so only its delivery waits.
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

		// On a reused view, isInit stays false so onResume does not reload, and the view is
		// removed from its old parent because a view can have only one parent.
		if (contentView != null) {
			isInit = false;
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		} else {
			// Only the first inflation records a navigation time, with argument 5.
			NavigationUtil.updateLastTime(5);
			imageUrls = new ArrayList<String>();
			isInit = true;
			contentView = inflater.inflate(R.layout.fm_buy_homepage, container,
					false);
			return contentView;
		}

	}

	/**
	 * Binds every view field and click listener; it must run before onRequestSuccess, which reads
	 * these fields without null checks.
	 */
	private void initView(View view) {

		this.svLV = (LinearLayout) view.findViewById(R.id.view);
		svLV.setFocusable(true);
		svLV.setFocusableInTouchMode(true);
		// The top container takes focus here instead of any of the three lists.
		svLV.requestFocus();
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_include);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_fm);
		loadingErrorLayout = (LinearLayout) view
				.findViewById(R.id.loading_error_include);
		busines_tv_buy = (TextView) view.findViewById(R.id.busines_tv_buy);
		busines_tv_seller = (TextView) view
				.findViewById(R.id.busines_tv_seller);
		busines_tv_famous = (TextView) view
				.findViewById(R.id.busines_tv_famous);
		more_buy_ll = (LinearLayout) view.findViewById(R.id.more_buy_ll);
		more_seller_ll = (LinearLayout) view.findViewById(R.id.more_seller_ll);
		more_famous_ll = (LinearLayout) view.findViewById(R.id.more_famous_ll);
		businesLV = (ListView) view.findViewById(R.id.busines_lv_buy);
		famousLV = (ListView) view.findViewById(R.id.famous_lv_buy);
		bestsellersLV = (ListView) view.findViewById(R.id.best_sellers_lv_goods);
		busines_tv_buy.setOnClickListener(this);
		busines_tv_seller.setOnClickListener(this);
		busines_tv_famous.setOnClickListener(this);
		more_buy_ll.setOnClickListener(this);
		more_seller_ll.setOnClickListener(this);
		busines_tv_famous.setOnClickListener(this);
		more_famous_ll.setOnClickListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		detailBtn = (Button) view.findViewById(R.id.detail_btn);
		detailBtn.setOnClickListener(this);
		pointsView = (BottomPointView) view.findViewById(R.id.point_view_bottom);
		titileTV = (TextView) view.findViewById(R.id.title_tv);

		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);

		titileTV.setText("我要买卖");
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		detailBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.back();
			}
		});

		banner = (ViewPager) view.findViewById(R.id.news_banner);
		// Sizes the banner through RollChartUtil, with a width of MATCH_PARENT.
		RollChartUtil.setRollChartSize(banner, ViewGroup.LayoutParams.MATCH_PARENT, getActivity());
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		businesLV.setDividerHeight(1);
		bestsellersLV.setDividerHeight(1);
		famousLV.setDividerHeight(1);

		// If a divider drawable cannot be loaded, the empty catch leaves that list with its
		// default divider.
		try {
			businesLV.setDivider(this.getResources().getDrawable(R.color.gray1));
			bestsellersLV.setDivider(this.getResources().getDrawable(R.color.gray1));
			famousLV.setDivider(this.getResources().getDrawable(R.color.gray1));
		} catch (Exception e) {
		}

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		loadingLayout.setVisibility(View.GONE);
		loadingErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// Expects the reply data to hold lists of maps under "banners", "busines", "famous" and
		// "bestsellers"; each list is iterated without a null check.
		List<Map<String, Object>> bannerData = (List<Map<String, Object>>) response.data
				.get("banners");
		banners = new ArrayList<BannerModel>();
		for (Map<String, Object> data : bannerData) {
			BannerModel banner = BannerModel.initWithMap(data);
			banners.add(banner);
		}
		// With no banners the pager is hidden and no adapter or page listener is set.
		if (banners.size() != 0) {
			pointsView.setPointCount(banners.size());
			pointsView.setSelectedIndex(0);
			this.banner.setVisibility(View.VISIBLE);
			views = new ArrayList<View>();
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < banners.size(); i++) {
				ImageView iv = new ImageView(AhnwApplication.getContext());
				iv.setLayoutParams(mParams);
				// A cached bitmap that is missing or already recycled cannot be shown, so the
				// default bitmap is shown while the image downloads into the same ImageView.
				Bitmap bitmap = ImageUtil.getBitmapFormCache(
						banners.get(i).imageUrl, new ImgOption()
								.setSampleSize(1));
				if (bitmap == null || bitmap.isRecycled()) {
					iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
					ImageUtil.downloadBitmapByOptions(
							banners.get(i).imageUrl, iv,
							new ImgOption().setIsMatrix(false),
							new ImgLoadListener() {
								@Override
								public void onDownLoadError(
										BitmapResponse response) {
									// The download listener writes into the ImageView carried back
									// in the response rather than into the loop variable.
									if (response.view != null) {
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
				} else {
					iv.setImageBitmap(bitmap);
				}
				imageUrls.add(banners.get(i).imageUrl);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// The id equals the loop index, so the click handler finds its banner with
				// banners.get(view.getId()); for example, the third image has id 2.
				iv.setId(i);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						BannerModel bannerModel = banners.get(view.getId());
						// The type code picks the target: "gqxx" opens enterprise detail, "zmsj"
						// opens famous advice, "scrx" opens the banner link in a browser, and any
						// other type opens news detail with the type as typeId.
						if (bannerModel.type.equals("gqxx")) {
							GoodsContentModel model = new GoodsContentModel();
							model.id = bannerModel.id;
							EnterpriseDetailFM fragment = new EnterpriseDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", model);
							listener.skipFragment(fragment, bundle);
						} else if (bannerModel.type.equals("zmsj")) {
							EnterpriseFamousModel model = new EnterpriseFamousModel();
							model.id = bannerModel.id;
							FamousAdviceFM fragment = new FamousAdviceFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", model);
							listener.skipFragment(fragment, bundle);
						} else if (bannerModel.type.equals("scrx")) {
							Uri uri = Uri.parse(bannerModel.link);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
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
				views.add(iv);
			}

			// The ViewPagerAdapter gets one page per banner, so page positions match banner
			// indices and the bottom points.
			vpAdapter = new ViewPagerAdapter(views);
			banner.setAdapter(vpAdapter);
			// 绑定回调
			banner.setOnPageChangeListener(this);
			pointsView.setPointCount(banners.size());
			pointsView.setSelectedIndex(0);
		} else {
			this.banner.setVisibility(View.GONE);
		}
		// Sets ViewPager's private mScroller field to a FixedSpeedScroller with a 500 ms duration;
		// if the field cannot be found or set, the exception is printed and the default scroller
		// stays.
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(banner.getContext(),
					new AccelerateInterpolator());
			mField.set(banner, mScroller);
			mScroller.setmDuration(500);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (handler == null) {
			handler = new Handler();
		}
		// Clears callbacks left from an earlier reply, for example the cached data followed by the
		// network data, so only one first turn is pending.
		handler.removeCallbacksAndMessages(null);
		// After three seconds the pager moves to page 1; onPageSelected then keeps the rotation
		// going every five seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				banner.setCurrentItem(1);
			}
		}, 3000);
		List<Map<String, Object>> bussinesData = (List<Map<String, Object>>) response.data
				.get("busines");
		List<Map<String, Object>> famousData = (List<Map<String, Object>>) response.data.get("famous");
		List<Map<String, Object>> bestsellersData = (List<Map<String, Object>>) response.data.get("bestsellers");
		// The lists are final so the item click listeners can index them by the clicked position.
		final List<GoodsContentModel> goods = new ArrayList<GoodsContentModel>();
		final List<EnterpriseFamousModel> famous = new ArrayList<EnterpriseFamousModel>();
		final List<GoodsModel> goodsModel = new ArrayList<GoodsModel>();
		for (Map<String, Object> map : bussinesData) {
			goods.add(GoodsContentModel.initWithMap(map));
		}
		for (Map<String, Object> map : famousData) {
			famous.add(EnterpriseFamousModel.initWithMap(map));
		}

		for (Map<String, Object> map : bestsellersData) {
			goodsModel.add(GoodsModel.initWithMap(map));
		}
		goodsAdapter = new BuyGoodsAdapter(goods);
		// The famous and best-seller adapters also get their ListView; onDestroy frees their
		// bitmaps through recycleAllBitmap.
		famouspulldownAdapter = new EnterpriseFamousPullDownAdapter(famous, famousLV);
		goodsbestAdapter = new GoodsBestSellersAdapter(goodsModel, bestsellersLV);
		bestsellersLV.setAdapter(goodsbestAdapter);
		bestsellersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				GoodsModel goods = goodsModel.get(position);
				Uri uri = Uri.parse(goods.link);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

			}
		});
		famousLV.setAdapter(famouspulldownAdapter);
		famousLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				FamousAdviceFM fragment = new FamousAdviceFM();
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", famous.get(position));
				listener.skipFragment(fragment, bundle);
			}
		});
		businesLV.setAdapter(goodsAdapter);
		businesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				EnterpriseDetailFM fragment = new EnterpriseDetailFM();
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", goods.get(position));
				listener.skipFragment(fragment, bundle);
			}
		});
		// Each success, including one driven by cached data, rewrites the file cache under the
		// request tag that onResume reads next time.
		FileCacheUtil.writeCacheToLocal(response.responseString, "" + response.requestTag);

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		System.out.println(response);
		// An error switches to the error layout only while the loading layout is showing, so
		// cached content already on screen stays visible.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			loadingErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Both the timer and manual swipes land here; rescheduling resets the five-second wait
		// after every page change.
		currentIndex = position;
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, 5000);
		pointsView.setSelectedIndex(position);
	}

	private Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			// Moves to the next page and wraps from the last back to the first; with 4 pages,
			// index 3 goes to 0, and index 1 goes to 2.
			if (currentIndex < vpAdapter.getCount() - 1) {
				banner.setCurrentItem(currentIndex + 1);
			} else {
				banner.setCurrentItem(0);
			}
		}
	};

	/**
	 * A new popup is built each time the detail button opens it, with a fixed size of 250 by 450
	 * pixels.
	 */
	public void initmPopupWindowView() {
		getLayoutInflater();
		View customView = View.inflate(context, R.layout.popwindow, null);
		popupwindow = new PopupWindow(customView,250,450);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// Touching the popup's content dismisses it and clears the field, so the next detail click
		// builds a new popup.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		Button btton2 = (Button) customView.findViewById(R.id.button2);
		btton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both popup buttons need a logged-in user; without one they show a notice and
				// open LoginFM instead.
				if (AhnwApplication.loginUser == null) {
					Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
					LoginFM loginFM = new LoginFM();
					listener.skipFragment(loginFM, null);
					popupwindow.dismiss();
				} else {
					BuyReleaseFM fragment = new BuyReleaseFM();
					listener.skipFragment(fragment, null);
					popupwindow.dismiss();
				}
			}
		});
		Button btton3 = (Button) customView.findViewById(R.id.button3);
		btton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AhnwApplication.loginUser == null) {
					Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
					LoginFM loginFM = new LoginFM();
					listener.skipFragment(loginFM, null);
					popupwindow.dismiss();
				} else {
					BuySupplyDemadFM fragment = new BuySupplyDemadFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", model);
					listener.skipFragment(fragment, bundle);
					popupwindow.dismiss();
				}

			}
		});

	}

	private View getLayoutInflater() {

		return null;

	}

	@Override
	public void onClick(View view) {
		// The busines_tv_* cases show a list if it is hidden and hide it if it is shown; the buy
		// and seller lists also toggle their divider views view1 and view2.
		int id = view.getId();
		switch (id) {
		case R.id.back_btn:
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			popupwindow.dismiss();
			listener.back();
			break;
		// A second click while the popup is showing only closes it; otherwise a new popup opens 5
		// pixels below the button.
		case R.id.detail_btn:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				break;
			}
			initmPopupWindowView();
			popupwindow.showAsDropDown(view, 0, 5);
			break;
		case R.id.busines_tv_buy:
			if (View.GONE == businesLV.getVisibility()) {
				businesLV.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
			} else {
				businesLV.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
			}
			break;
		case R.id.more_buy_ll:
			BusinesFM businesFM = new BusinesFM();
			listener.skipFragment(businesFM, null);
			break;
		case R.id.busines_tv_seller:
			if (View.GONE == bestsellersLV.getVisibility()) {
				bestsellersLV.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
			} else {
				bestsellersLV.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
			}
			break;
		case R.id.more_seller_ll:
			// Opens a fixed web page in a browser instead of going to another fragment.
			Uri uri = Uri.parse("http://mall.ahnw.gov.cn/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.busines_tv_famous:
			if (View.GONE == famousLV.getVisibility()) {
				famousLV.setVisibility(View.VISIBLE);
			} else {
				famousLV.setVisibility(View.GONE);
			}
			break;
		case R.id.more_famous_ll:
			FamousenterpriseFM famousFm = new FamousenterpriseFM();
			listener.skipFragment(famousFm, null);
			break;
		}
	}
}
