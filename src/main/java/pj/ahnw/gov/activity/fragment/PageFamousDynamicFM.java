/*
 * Shows a pull-to-refresh list of news items for one enterprise, fetched from the getShopDynamic
 * service with that enterprise's id. initView wires the pull gestures and makes the first request.
 * getDataFromServer sends the request with the starttime and lasttime cursors held in fields.
 * onRequestSuccess either replaces or extends the list, depending on which cursor is set, then
 * saves the times of the first and last items as the new cursors. A pull down clears both cursors
 * so the next response replaces the list, while a pull up keeps lastTime so the next response is
 * appended.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.PageFamousDynamicAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class PageFamousDynamicFM extends BaseFragment{
	private View contentView;
	PullToRefreshListView refreshListView;
	private ListView listView;
	private TypeModel currentType;				// 模块
	/**
	 * List behind the adapter and the item clicks; it is reassigned on each successful load, so
	 * clicks index the same list the adapter was last given.
	 */
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();
	private String searchContent = null;		// 搜索内容
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean isRefreshing = false;
	private EnterpriseFamousModel model;
	private PageFamousDynamicAdapter pageFamousDynamicAdapter;
	private NewsModel newsModel;
	/**
	 * Time of the first loaded item; it is null until the first successful load and is sent as an
	 * empty string while null.
	 */
	private String startTime;
	/**
	 * Time of the last loaded item, used as the paging cursor for pull up.
	 */
	private String lastTime;
	
	public PageFamousDynamicFM() {

	}

	/**
	 * Keeps the model in the arguments bundle so that an instance recreated through the
	 * no-argument constructor can read it back in onCreateView.
	 */
	public PageFamousDynamicFM(EnterpriseFamousModel model) {
		this.model = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so adding it again without detaching it would throw
		// IllegalStateException; the list and its loaded data are kept.
		if (contentView != null) {// 复用已创建的视图，先从原父布局中移除
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			model = (EnterpriseFamousModel) bundle.getSerializable("model");
		}
		contentView = inflater.inflate(R.layout.page_famous_dynamic, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.famous_dynamic_listview);
		refreshListView.setPullLoadEnabled(true);				// 允许上拉加载
		refreshListView.setScrollLoadEnabled(false);			// 关闭滑动到底部自动加载
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				startTime = "";
				lastTime = "";
				// With both cursors empty, onRequestSuccess takes the replace branch.
				getDataFromServer(startTime,lastTime);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// lastTime is kept, so the response is appended after the items already shown.
				startTime = "";
				getDataFromServer(startTime,lastTime);
			}
		});
		listView = refreshListView.getRefreshableView();
		
		// On first creation both cursors are still null; getDataFromServer sends them as empty
		// strings, so the first load takes the replace path.
		getDataFromServer(startTime,lastTime);
		WaitDialog.show(getActivity());
	}
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// Missing or empty results leave the list and the cursors unchanged, but the refresh
		// indicators are still completed below.
		List<Map<String,Object>> results = (List<Map<String, Object>>) response.data.get("results");
		// 解析数据
		if(results != null && results.size() > 0){
			List<NewsModel> models = new ArrayList<NewsModel>();
			for (Map<String, Object> map : results) {
				models.add(NewsModel.initWithMap(map));
			}
			
			if (pageFamousDynamicAdapter == null) {
				// The first response replaces the initial empty list, and the adapter is built on
				// this same list object.
				currentModels.clear();
				currentModels = models;
				pageFamousDynamicAdapter = new PageFamousDynamicAdapter(this, currentModels);
				listView.setAdapter(pageFamousDynamicAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						newsModel = currentModels.get(position);
						FamousDynamicDetailFM fm = new FamousDynamicDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsmodel", newsModel);
						listener.skipFragment(fm,bundle);
					}
				});
			}else {
				// 有lastTime或startTime时追加到已有数据之后，否则替换
				if (lastTime != null && !lastTime.equals("")) {
					// Takes the adapter's current list and adds the new items after it; for
					// example, 20 shown items plus 20 returned items gives 40.
					currentModels = pageFamousDynamicAdapter.getModels();
					currentModels.addAll(models);
				}else if (startTime != null && !startTime.equals("")) {
					currentModels = pageFamousDynamicAdapter.getModels();
					currentModels.addAll(models);
				}else {
					currentModels = models;
				}
				
				pageFamousDynamicAdapter.setModels(currentModels);
				pageFamousDynamicAdapter.notifyDataSetChanged();
			}
			
			// 记录最后一条和第一条的时间
			NewsModel lastModel = currentModels.get(currentModels.size() - 1);
			// Example: items timed t1, t2, t3 give startTime t1 and lastTime t3, so the next pull
			// up sends lasttime=t3 with an empty starttime.
			lastTime = lastModel.time;
			NewsModel lastfirstModel = currentModels.get(0);
			startTime = lastfirstModel.time;
		}
		
		// Both completions are called because the response may answer either gesture.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}
	
	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
        // A zero timestamp yields an empty label instead of a formatted epoch time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

	
	/**
	 * 获取数据
	 */
	private void getDataFromServer(String startTime, String lastTime) {
		// The parameters shadow the fields of the same names. Null becomes an empty string, so the
		// service receives both keys on every call.
		Map<String, String> dataParams = new HashMap<String, String>();
		if (startTime == null) {
			startTime = "";
		}
		dataParams.put("lasttime", lastTime == null ? "" : lastTime);
		dataParams.put("starttime", startTime);
		// Requires model, which is set by the constructor or restored from the arguments in
		// onCreateView.
		dataParams.put("id", model.id);
		// 组装请求参数
		Map<String, String> params = HttpUtil.combParams("getShopDynamic",dataParams);
		// 发送请求
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getShopDynamic);
		isRefreshing = true;
	}

	
	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// Ends both pull states so that the list does not stay in its refreshing state after a
		// failed request.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}
}
