/*
 * Shows supply-and-demand entries from a remote service in a pull-to-refresh list, paging by the
 * times of the first and last entries shown. initView wires the pull listeners and sends the first
 * request. Each pull or search calls getDataFromServer, which posts the query through
 * requestHandler. The response comes back in onRequestSuccess or onRequestError: success parses
 * the results, builds or merges into the adapter, and then stores the times of the last and first
 * entries in startTime and lastTime. Pull-down clears startTime and pull-up clears lastTime before
 * sending, and the merge step reads which one is empty to decide where new rows go.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.BuyReleaseAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 供求
 */
public class BuyReleaseFM extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** 顶部导航 */
    private TextView titileTV;
    /**
     * Back button; its click calls listener.back().
     */
    private Button backbtn;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private View contentView;

    /** 格式化时间格式 */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /** 是否正在刷新数据 */
    private boolean isRefreshing = false;
    /** 请求类型 */
    private int requestType = -1;
    /**
     * Rows parsed from the latest response only; rebuilt on every non-empty response.
     */
    private List<GoodsContentModel> contentModels;
    private BuyReleaseAdapter adapter;
    /**
     * Hold the times of the last and first rows after each load; an empty value marks which
     * direction the next merge goes.
     */
    private String startTime,lastTime;//查询时间开始 & 结束
    /**
     * Kept so later pulls reuse the current search filter.
     */
    private String searchContent;//查询内容
    private TypeModel currentType;
    /**
     * The list the adapter currently shows; item clicks index into it, so it must follow every
     * merge.
     */
    List<GoodsContentModel> model;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// A reused view still belongs to its previous parent, and a view can have only one parent,
    	// so it is detached before being returned again; its state and data are kept.
    	if (contentView != null) {
    		((ViewGroup) contentView.getParent()).removeView(contentView);
    	} else {
    		contentView = inflater.inflate(R.layout.fm_buy_release, null);
    		initView(contentView);
    	}
    	return contentView;
    }

    @Override
    public void onDestroy() {
    	if (adapter != null) {
    		// Releases the adapter's bitmaps when the fragment is destroyed.
    		adapter.recycleAllBitmap();
    	}
    	super.onDestroy();
    }

    private void initView(View contentView){
    	titileTV = (TextView) contentView.findViewById(R.id.title_tv);
    	backbtn = (Button) contentView.findViewById(R.id.back_btn);
    	titileTV.setTextAppearance(AhnwApplication.getContext(),
    			AhnwApplication.styleModel.title_text_style);
    	backbtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
    	backbtn.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			listener.back();
    		}
    	});
    	// Pull-down reloads the newest data and pull-up loads older data; scroll-triggered loading
    	// is turned off, so only an explicit pull-up pages.
    	refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.release_buy_listview);
    	//设置上拉加载更多
    	refreshListView.setPullLoadEnabled(true);
    	refreshListView.setScrollLoadEnabled(false);
    	//设置刷新监听
    	refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

    		@Override
    		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			//下拉刷新 top request
    			startTime="";
    			// With startTime cleared and lastTime still holding the first row's time,
    			// onRequestSuccess takes the prepend branch.
    			getDataFromServer(currentType, searchContent, startTime, lastTime);
    		}

    		@Override
    		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    			//上拉刷新 bottom request
    			lastTime = "";
    			// With lastTime cleared and startTime still holding the last row's time,
    			// onRequestSuccess takes the append branch.
    			getDataFromServer(currentType, searchContent, startTime, lastTime); 
    		}
    	});
    	
    	listView = refreshListView.getRefreshableView();		// 取得ListView对象
    	listView.setSelector(R.color.transparent);
    	listView.setCacheColorHint(0);
    	// On the first load both times and currentType are null; getDataFromServer sends them as
    	// empty strings.
    	getDataFromServer(currentType, searchContent, startTime, lastTime);
    	WaitDialog.show(getActivity());
    }
    
    /**
     * 回调函数, 返回请求数据
     * @param response
     * 		请求数据包装模型
     */
    @Override
    public void onRequestSuccess(ResponseOwn response) {
    	// Both pull indicators are stopped whatever the direction, because only one of them can be
    	// active.
    	WaitDialog.cancel();
    	refreshListView.onPullDownRefreshComplete();
    	refreshListView.onPullUpRefreshComplete();
    	setLastUpdateTime();
    	// The service returns rows as a list of maps under the "results" key of response.data.
    	List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
    	if(results == null || results.size() == 0){
    		// Nothing new came back, but the pull cleared one of the times; they are recomputed
    		// from the rows shown so the next pull still has both.
    		if (model != null && model.size() != 0) {
    			startTime = model.get(model.size() - 1).time;
    			lastTime = model.get(0).time;
    		}
    		return;
    	}
    	contentModels = new ArrayList<GoodsContentModel>();
    	for (Map<String, Object> data : results) {
    		contentModels.add(GoodsContentModel.initWithMap(data));
    	}
    	System.out.println(contentModels);
    
    	if(contentModels.size() > 0){
    		// The first non-empty response creates the adapter and the item click handler; later
    		// responses only swap the adapter's list.
    		if(adapter == null){
    			model = contentModels;
    			adapter = new BuyReleaseAdapter(contentModels, listView);
    			listView.setAdapter(adapter);
    			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					EnterpriseDetailFM fragment = new EnterpriseDetailFM();
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("model", model.get(position));
    					listener.skipFragment(fragment, bundle);
    				}
    			});
    		}else{ 
    			model.size(); 
    			// Chooses the merge from the time left set. For example, rows A..Z are shown:
    			// pull-up leaves startTime = Z's time, so new rows are appended after Z; pull-down
    			// leaves only lastTime = A's time, so they are inserted before A; a search clears
    			// both, so the new rows replace the list.
    			if (startTime != null && !startTime.equals("")) {
    				model = adapter.getContentmodels();
    				model.addAll(contentModels);
    			} else if (lastTime != null && !lastTime.equals("")) {
    				model = adapter.getContentmodels();
    				model.addAll(0, contentModels);
    			} else {
    				model = contentModels;
    			}
    		
    			adapter.setContentmodels(model);
    			adapter.notifyDataSetChanged();
    		}
    		// 赋值 最后一条数据 和 第一条数据的时间
    		startTime = model.get(model.size() - 1).time;
    		lastTime = model.get(0).time;
    	}
    	// Runs after a non-empty response, when model has been set; it stops the indicators and
    	// refreshes the label again.
    	if (model.size() != 0) {
    		// 时间更新
    		refreshListView.onPullDownRefreshComplete();
    		refreshListView.onPullUpRefreshComplete();
    		setLastUpdateTime();
    	}
    }
    
    /**
     * 调用设置当前时间的方法
     */
    private void setLastUpdateTime() {
		// The "last updated" label uses the device's current time, not a time from the data.
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
		
	}

	/**
     * 格式化时间
     * @param time
     * 		当前时间
     * @return
     * 		格式化后的时间
     */
    private String formatDateTime(long time) {
    	// Zero gives an empty label; otherwise month-day hour:minute from mDateFormat.
    	return 0 == time ? "" : mDateFormat.format(new Date(time));
    }

    @Override
    protected void onSearchContentReturn(String searhcContent) {
    	// Clearing both times makes the next success replace the list instead of merging.
    	lastTime = "";
    	startTime = "";
    	// Stored so later pulls stay within this search.
    	searchContent = searhcContent;
    	WaitDialog.show(getActivity(),"正在搜索数据...");
    	getDataFromServer(currentType, searhcContent, startTime, lastTime);
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
    	
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    	
    }

    @Override
    public void onPageSelected(int arg0) {
    	
    }

    /**
     * 从服务器上获取数据
     * @param type
     * 		类型
     * @param searchContent
     * 		查询内容
     * @param lastTime
     * 		本次结束时间
     * @param startTime
     * 		开始时间
     */
    private void getDataFromServer(TypeModel type, String searchContent, String lastTime, String startTime){ 
    	Map<String, String> dataParams = new HashMap<String, String>(); 
    	if (currentType != null) {
    		dataParams.put("typeid", currentType.typeid);
    	} else {
    		dataParams.put("typeid", "");
    	}
    	dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
    	// Null times become empty strings so every key is always present in the request.
    	startTime = startTime == null ? "" : startTime;
    	lastTime = lastTime == null ? "" :lastTime;
    	dataParams.put("lasttime", lastTime);
    	dataParams.put("starttime", startTime);
    	dataParams.put("type", "3");
    	// combParams wraps the parameters under the "getSupplyDemad" method name for the shared
    	// service endpoint.
    	Map<String, String> params = HttpUtil.combParams(
    			"getSupplyDemad", dataParams);
    	// The request tag lets the base fragment route the reply to onRequestSuccess or
    	// onRequestError.
    	requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service",
    			params, RequestTag.getSupplyDemad);
    	isRefreshing = true;
    }

    @Override
    public void onRequestError(ResponseOwn response) {
    	super.onRequestError(response);
    	refreshListView.onPullDownRefreshComplete();
    	refreshListView.onPullUpRefreshComplete();
    	// A pull cleared one time before the request; it is restored from the rows shown so a
    	// retry still pages correctly.
    	if (model != null && model.size() != 0) {
    		startTime = model.get(model.size() - 1).time;
    		lastTime = model.get(0).time;
    	}
    }

    @Override
    public void onClick(View v) {
    	
    }


}
