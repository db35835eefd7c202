/*
 * Shows a pull-to-refresh list of market forecast articles, filtered by category and search text.
 * Building the view requests the category list. Its reply splits the categories into parents and
 * children, selects the first child and triggers the first article load. Every article load goes
 * through getDataFromServer, which sends the current type, the search text and two time cursors.
 * Whichever cursor was cleared before the request decides whether the reply is appended, prepended
 * or replaces the list. Search, category choice and both pull directions all reset cursors and
 * then call getDataFromServer.
 */
package pj.ahnw.gov.activity.fragment;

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
import pj.ahnw.gov.activity.adapter.AgricultureNewsListAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 预测行情
 *
 */
public class PageMarketTrendFM extends BaseFragment implements View.OnClickListener {
	private View contentView;
	private ListView listView;
	PullToRefreshListView refreshListView;
	private AgricultureNewsListAdapter predictionAdapter;
	/**
	 * Backing list for the adapter. A full reload swaps in a new list object, so the adapter is
	 * handed the current list after every merge.
	 */
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();
	private NewsModel newsModel;

	private String searchContent;
	/**
	 * Paging cursors. lastTime is the time of the last item shown and startTime the time of the
	 * first. An empty string means no cursor, and when both are empty the next reply replaces the
	 * list.
	 */
	private String lastTime, startTime;
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	private List<List<TypeModel>> childTypes; // 所有的类型根据不同父类型分类成的子类型
	private List<TypeModel> allModels = null;
	private List<TypeModel> parentTypes; // 所有的父类型
	private TypeModel currentType; // 当前选中的类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_market_trend, null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
	
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.prediction_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down clears lastTime but keeps startTime, so the reply is inserted above
				// the first item.
				lastTime = "";
				getDataFromServer();
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up clears startTime but keeps lastTime, so the reply is appended after the
				// last item.
				startTime = "";
				getDataFromServer();
			}
		});
		listView = refreshListView.getRefreshableView();
		Map<String, String> params = HttpUtil.combParams("getPriceForecastClassifications", null);
		requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getPriceForecastClassifications);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Both reply kinds are read from the same results key.
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		if (response.requestTag == RequestTag.getPriceForecastClassifications) {
			if (results != null && results.size() > 0) {
				allModels = new ArrayList<TypeModel>();
				for (Map<String, Object> data : results) {
					allModels.add(TypeModel.initWithMap(data));
				}
				parentTypes = TypeModel.getFathersFromAllTypes(allModels);
				childTypes = TypeModel.getChildsFromAllTypesAndFathers(allModels, parentTypes);
				// Starts with the first child of the first parent. Clearing both cursors makes
				// this load a full replacement.
				currentType = childTypes.get(0).get(0);
				lastTime = "";
				startTime = "";
				getDataFromServer();
			}
		} else if (response.requestTag == RequestTag.getMarketTrendInfos) {
			if (results != null && results.size() > 0) {
				List<NewsModel> mNewsModels = new ArrayList<NewsModel>();
				for (Map<String, Object> map : results) {
					mNewsModels.add(NewsModel.initWithMap(map));
				}
				// The first non-empty article reply creates the adapter and the click handler;
				// later replies are merged according to the cursors.
				if (predictionAdapter == null) {
					currentModels.clear();
					currentModels = mNewsModels;
					predictionAdapter = new AgricultureNewsListAdapter(currentModels);
					listView.setAdapter(predictionAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Reads currentModels at click time, so after a reload the tap maps
							// onto the replacing list.
							newsModel = currentModels.get(position);
							NewsDetailFM predictionDetailFM = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", newsModel);
							listener.skipFragment(predictionDetailFM, bundle);
						}
					});
				} else {
					// The order of checks matters. A non-empty lastTime (pull up) appends;
					// otherwise a non-empty startTime (pull down) prepends; with both empty the
					// list is replaced.
					if (lastTime != null && !lastTime.equals("")) {
						currentModels.addAll(mNewsModels);
					} else if (startTime != null && !startTime.equals("")) {
						currentModels.addAll(0, mNewsModels);
					} else {
						currentModels.clear();
						currentModels = mNewsModels;
					}
					predictionAdapter.setNewsModels(currentModels);
					predictionAdapter.notifyDataSetChanged();
				}
				// Both cursors are recomputed from the merged list; for example, after a second
				// page is appended, lastTime becomes the time of that page's final item.
				lastTime = currentModels.get(currentModels.size() - 1).time;
				startTime = currentModels.get(0).time;
			} else if (predictionAdapter != null && "".equals(lastTime) && "".equals(startTime)) {
				currentModels.clear();
				predictionAdapter.setNewsModels(currentModels);
				predictionAdapter.notifyDataSetChanged();
			} else if (currentModels.size() > 0) {
				lastTime = currentModels.get(currentModels.size() - 1).time;
				startTime = currentModels.get(0).time;
			}
			// Both indicators are stopped whichever pull started the request.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}

	}
	
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label instead of formatting the epoch.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void getDataFromServer() {
		// Nulls become empty strings so that every parameter is always sent.
		if (searchContent == null) {
			searchContent = "";
		}
		if (lastTime == null) {
			lastTime = "";
		}
		if (startTime == null) {
			startTime = "";
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		if (currentType != null) {
			dataParams.put("typeid", currentType.id);
		} else {
			dataParams.put("typeid", "");
		}
		dataParams.put("searchcontent", searchContent);
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getMarketTrendInfos", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getMarketTrendInfos);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A failed pull leaves one cursor cleared; restoring both from the current list keeps
		// later pulls working.
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;
			startTime = currentModels.get(0).time;
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		searchContent = searhcContent;
		lastTime = "";
		startTime = "";
		getDataFromServer();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The controller passed in is ignored. A two-level controller is built from the cached
		// parent and child types, which stay null until the category reply has arrived.
		BaseRightTypeController controller2 = new TwoTypeController();
		controller2.setListener(this);
		controller2.setTypes(parentTypes, childTypes);
		super.showTypeView(controller2);
	}

	@Override
	public void onTypeSelected(TypeModel typeModel) {
		currentType = typeModel;
		lastTime = "";
		startTime = "";
		getDataFromServer();
		listener.changeRightViewState();
	}
	
}
