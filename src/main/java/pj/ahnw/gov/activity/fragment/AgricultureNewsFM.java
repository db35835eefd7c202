/*
 * Shows the agriculture news home page: a self-turning banner above an expandable list of news
 * grouped by type. On first creation, onResume reads the cached reply on a worker thread, waits
 * one second and posts it to cacheHandler on the main thread. cacheHandler binds the views, shows
 * the cache through onRequestSuccess when it has data, and then sends the network request, whose
 * reply arrives through onRequestSuccess or onRequestError. Each complete reply rebuilds the
 * banner and list and is written back to the cache. Banner turns run on handler and turnRunnable;
 * onDestroy evicts the banner bitmaps and cancels pending turns.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.AgricultureNewsAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BannerModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.FixedSpeedScroller;
import pj.ahnw.gov.widget.ViewPagerAdapter;

@SuppressLint("NewApi")
public class AgricultureNewsFM extends BaseFragment implements Response.Listener<String>, Response.ErrorListener, ViewPager.OnPageChangeListener {
	
	private View contentView;
	
	private ViewPager banner;
	
	private FixedSpeedScroller mScroller;
	
	private ExpandableListView list;
	
    private AgricultureNewsAdapter agrAdapter;
	
	private List<NewsModel> allNews;
	
	private LinearLayout loadingLayout;
	
	private LinearLayout loadingErrorLayout;
	
	private LinearLayout contentLayout;
	
	private LinearLayout svLV;
	
	private TextView picExplainTV;
	
	private ArrayList<View> views;
	
	private ViewPagerAdapter vpAdapter;
	
	private ScrollView scrollView;
	
	private List<BannerModel> banners;
	
	private Button backBtn;
	
	private TextView titileTV;
	

	private BottomPointView pointsView;
	
	/**
	 * Holds every banner URL shown, so onDestroy can evict those bitmaps from the app memory
	 * cache. The cached reply and the network reply both append to it, so a URL can appear more
	 * than once.
	 */
	private List<String> imageUrls;
	
	/**
	 * True only between a fresh inflate and the next onResume, so the cache load and network
	 * request run once per inflated view rather than on every resume or view re-creation.
	 */
	private boolean isInit=false;//是否初始化过

	/**
	 * Created by the first reply that has banners; schedules the first turn and every later
	 * turnRunnable.
	 */
	Handler handler;

	/**
	 * Last page reported by onPageSelected; turnRunnable advances from it.
	 */
	private int currentIndex=0;
	
	@Override
	public void onDestroy() {
		// imageUrls is set only when a fresh view is inflated, so it can still be null here.
		if(imageUrls!=null){
			for(String url:imageUrls){
				AhnwApplication.removeBitmapToMemoryCache(url);
			}
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		// a reply arriving later would start the banner turns again
		requestHandler.listener = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The worker sleeps one second before posting, so the cached page appears about a second
		// after resume. A null cache result is passed on, and cacheHandler then shows the loading
		// view instead.
		if(isInit){
			isInit=false;
			//先展示缓存数据，再请求服务器
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ResponseOwn responseOwn=FileCacheUtil.getResponseFromCache(RequestTag.getAgricultureIndexInfos);
					Message msg=cacheHandler.obtainMessage();
					msg.obj=responseOwn;
					try {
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
		// A retained view is still attached to its old parent and must be detached before it is
		// returned, or adding it to the new container would fail. Clearing isInit means no reload
		// happens in this case.
		if(contentView!=null){
			isInit=false;
			((ViewGroup)contentView.getParent()).removeView(contentView);
		}else{
			// Fresh inflate: arms the one-time load in onResume and starts a new URL list for this
			// view.
			NavigationUtil.updateLastTime(1);
			imageUrls=new ArrayList<String>();
			isInit=true;
			contentView=inflater.inflate(R.layout.fm_agriculturenews, container,false);
		}
		return contentView;
	}
	
	/**
	 * Called from cacheHandler before onRequestSuccess, which relies on every view found here.
	 * Callers pass contentView, so the lookups through view and contentView find the same tree.
	 */
	private void initView(View view) {
		//让容器获取焦点
		svLV=(LinearLayout) contentView.findViewById(R.id.sv_lv);
		svLV.setFocusable(true);
		svLV.setFocusableInTouchMode(true);
		svLV.requestFocus();
		
		loadingLayout=(LinearLayout) view.findViewById(R.id.loading_include);
		contentLayout=(LinearLayout) view.findViewById(R.id.content_fm);
	
		loadingErrorLayout=(LinearLayout) view.findViewById(R.id.loading_error_include);
		
		//走马灯的底部条
		pointsView= (BottomPointView) view.findViewById(R.id.point_view_bottom);
		
		backBtn=(Button) view.findViewById(R.id.back_btn);
		titileTV=(TextView) view.findViewById(R.id.title_tv);
		titileTV.setText("农业资讯");
		picExplainTV=(TextView) view.findViewById(R.id.pic_explain_tv);
		
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		list=(ExpandableListView) view.findViewById(R.id.list);
		// A fully transparent selector, so pressed rows show no highlight.
		list.setSelector(new ColorDrawable(0));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.back();
			}
		});
		
		
		banner=(ViewPager) view.findViewById(R.id.news_banner);
	}
	
	@Override
	public void onRequestSuccess(final ResponseOwn response) {
		// Handles both the cached reply and the network reply, so the banner and list are rebuilt
		// each time. Content is made visible first, even when later parsing returns early.
		loadingLayout.setVisibility(View.GONE);
		loadingErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		
		// A missing or empty banners entry hides the ViewPager instead.
		List<Map<String, Object>> bannerList=(List<Map<String,Object>>) response.data.get("banners");
		if(bannerList!=null&&!bannerList.isEmpty()){
			banners = new ArrayList<BannerModel>();
			for(Map<String,Object> map:bannerList){
				BannerModel bannerModel=BannerModel.initWithMap(map);
				banners.add(bannerModel);
			}
			
			//初始化界面banner
			views=new ArrayList<View>();
			
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<banners.size();i++){
				ImageView iv = new ImageView(AhnwApplication.getContext());
				iv.setLayoutParams(mParams);
				// Uses the cached bitmap when it is present and not recycled. Otherwise the view
				// shows the default image while downloading, then gets either the result or the
				// error image on the view carried in the BitmapResponse.
				Bitmap mBitmap=ImageUtil.getBitmapFormCache(banners.get(i).imageUrl, new ImgOption().setSampleSize(1));
				if(mBitmap==null||mBitmap.isRecycled()){
					iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
					ImageUtil.downloadBitmapByOptions(banners.get(i).imageUrl, iv, new ImgOption().setIsMatrix(false), new ImgLoadListener() {
						
						@Override
						public void onDownLoadError(BitmapResponse response) {
							if(response.view!=null)
								((ImageView)response.view).setImageBitmap(AhnwApplication.getErrorBitmap());
						}
						
						@Override
						public void afterDownLoad(BitmapResponse response) {
							if(response.view!=null&&response.bitmap!=null)
								((ImageView)response.view).setImageBitmap(response.bitmap);
						}
					});
				}else{
					iv.setImageBitmap(mBitmap);
				}
				imageUrls.add(banners.get(i).imageUrl);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view id is the banner index, which the click listener uses to find its
				// BannerModel; for example, the third image gets id 2.
				iv.setId(i);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BannerModel bannerModel=banners.get(view.getId());
						// outside_link banners open their link through ACTION_VIEW. Any other type
						// is treated as a news item: the banner id and type become the news id and
						// typeId passed to NewsDetailFM.
						if("outside_link".equals(bannerModel.type)){
							Uri uri=Uri.parse(bannerModel.link);
							Intent it = new Intent(Intent.ACTION_VIEW,uri);   
							startActivity(it);
						}else{
							NewsModel model=new NewsModel();
							model.id=bannerModel.id;
							model.typeId=bannerModel.type;
							NewsDetailFM newsDetailFM=new NewsDetailFM();
							Bundle bundle=new Bundle();
							bundle.putSerializable("newsmodel", model);
							listener.skipFragment(newsDetailFM,bundle);
						}
					}
				});
				views.add(iv);
			}

			vpAdapter =new ViewPagerAdapter(views);
			banner.setAdapter(vpAdapter);
			banner.setOnPageChangeListener(this);
			// The dots and caption start at page 0, matching the pager's first page.
			pointsView.setPointCount(banners.size());
			pointsView.setSelectedIndex(0);
			picExplainTV.setText(banners.get(0).title);
			try {
				// Swaps ViewPager's private mScroller for a FixedSpeedScroller, so page changes
				// animate over 500 ms with an accelerating curve. If reflection throws, the
				// default scroller is kept.
				Class<ViewPager> viewpager = ViewPager.class;
				Field mField = viewpager.getDeclaredField("mScroller");
				mField.setAccessible(true);
				mScroller = new FixedSpeedScroller(banner.getContext(),new AccelerateInterpolator());
				mField.set(banner, mScroller);
				mScroller.setmDuration(500);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// handler must exist before the first page change, because onPageSelected posts to it.
			// One handler serves every reply, cleared first, so an earlier reply's turns stop.
			if(handler==null){
				handler = new Handler();
			}
			handler.removeCallbacksAndMessages(null);
			// The first turn goes to page 1 after 3 s. From then on, onPageSelected schedules each
			// next turn.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					banner.setCurrentItem(1);
				}
			}, 3000);
		}else{
			banner.setVisibility(View.GONE);
		}
		// Types define the list groups and results fill their children. If either is missing, the
		// method returns before writing the cache, so only replies with both are stored.
		List<Map<String, Object>> typesList=(List<Map<String,Object>>) response.data.get("types");
		
		if(typesList!=null){
			List<TypeModel> typesModelList=new ArrayList<TypeModel>();
			for(Map<String, Object> map:typesList){
				typesModelList.add(TypeModel.initWithMap(map));
			}
			
			List<Map<String, Object>> newslist=(List<Map<String,Object>>) response.data.get("results");
			if(newslist!=null){
				allNews=new ArrayList<NewsModel>();
				for(Map<String, Object> map:newslist){
					allNews.add(NewsModel.initWithMap(map));
				}
				// Builds the per-group child lists that the adapter pairs with typesModelList.
				List<List<NewsModel>> childs=NewsModel.getChildsFromAllNewsAndTypes(allNews, typesModelList);
				agrAdapter=new AgricultureNewsAdapter(this,typesModelList,childs);
				list.setAdapter(agrAdapter);
				list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						final NewsModel model=(NewsModel) agrAdapter.getChild(groupPosition, childPosition);
						NewsDetailFM newsDetailFM=new NewsDetailFM();
						Bundle bundle=new Bundle();
						bundle.putSerializable("newsmodel", model);
						listener.skipFragment(newsDetailFM,bundle);
						return false;
					}
				});
				
				// Counted once before the loop, so the child rows added by expanding do not change
				// the bound.
				int groupCount=list.getCount();
				
				for(int i=0;i<groupCount;i++){
					list.expandGroup(i);
				}
			}else{
				return ;
			}
			// Stores the raw reply text under the request tag as text.
			FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag+"");
		}else{
			return ;
		}
	}
	
	/**
	 * The TypeModel goes under the key model, which AgricultureNewsListFM reads in onCreateView as
	 * its currentType.
	 */
	public void goToListFM(TypeModel typeModel) {
		AgricultureNewsListFM agrListFM=new AgricultureNewsListFM();
		Bundle bundle=new Bundle();
		bundle.putSerializable("model", typeModel);
		listener.skipFragment(agrListFM, bundle);
	}

	
	@Override
	public void onRequestError(ResponseOwn response) {
		// Only the loading view is swapped for the error view. If cached content is already on
		// screen, a failed refresh leaves it there.
		if(loadingLayout.getVisibility()==View.VISIBLE){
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
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Every page change, manual or automatic, restarts the 5 s countdown, so a swipe postpones
		// the next turn instead of adding a second one.
		currentIndex=position;
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, 5000);
		pointsView.setSelectedIndex(position);
		picExplainTV.setText(banners.get(position).title);
	}  
	
	private Handler cacheHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The message comes from a delayed worker and can arrive after the fragment has left
			// its activity; all work is skipped then.
			if (getActivity() == null) {
				return;
			}
			listener.changeBg(R.drawable.main_bg11);
			initView(contentView);
			ResponseOwn responseOwn=(ResponseOwn) msg.obj;
			if(responseOwn!=null&&responseOwn.data!=null){
				onRequestSuccess(responseOwn);
			}else{
				loadingLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
			// The network request is sent whether or not the cache was shown, and its reply
			// rebuilds the content.
			Map<String,String> dataParams=new HashMap<String, String>();
			Map<String, String> params=HttpUtil.combParams("getAgricultureIndexInfos", dataParams);//网络请求
			requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getAgricultureIndexInfos);
		};
	};
	private Runnable turnRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Advances one page, or wraps to 0 from the last page. With 4 pages, index 1 goes to 2
			// and index 3 goes back to 0. Each page change calls onPageSelected, which schedules
			// the next run.
			if(currentIndex<vpAdapter.getCount()-1){
				banner.setCurrentItem(currentIndex+1);
			}else{
				banner.setCurrentItem(0);
			}
			
		}
	};
}
