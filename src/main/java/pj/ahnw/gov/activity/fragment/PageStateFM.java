/*
 * Shows market-condition news for a category from a two-level category list, with pull-down
 * refresh and pull-up loading. Building the view sends getMarketStateClassifications. Its response
 * splits the categories into parents and children, selects the first child of the first parent and
 * sends getMarketStateInfos. Each infos request carries the type id, search text, lasttime and
 * starttime. After a response or error those two times are read back from the last and first shown
 * items. Each refresh path, search or category change clears one or both times before sending, and
 * that decides whether the response is appended, put in front or replaces the list. Both request
 * tags arrive in onRequestSuccess and are told apart by response.requestTag.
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

public class PageStateFM extends BaseFragment implements View.OnClickListener {

	private AgricultureNewsListAdapter stateAdapter;
	private ListView listView;
	/**
	 * Backs the adapter; its first and last items supply startTime and lastTime for the next
	 * request.
	 */
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();

	private List<TypeModel> allModels = null;

	private List<TypeModel> parentTypes;
	private List<List<TypeModel>> childTypes;
	private TypeModel currentType;

	private String searchContent = null;

	private NewsModel newsModel;

	private View contentView;
	PullToRefreshListView refreshListView;
	/**
	 * An empty value leaves that time bound blank in the request, and which of the two bounds is
	 * still set selects append, prepend or replace in onRequestSuccess.
	 */
	private String lastTime;
	private String startTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from its old parent first, since a
		// View can have only one parent.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		contentView = inflater.inflate(R.layout.page_state, null);
		initView(contentView);

		return contentView;
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.state_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down clears lastTime but keeps startTime, so the response takes
						// the prepend branch and goes before the current first item.
						lastTime = "";
						getDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up clears startTime but keeps lastTime, so the response is
						// appended after the current last item.
						startTime = "";
						getDataFromServer();
					}
				});
		listView = refreshListView.getRefreshableView();
		// 获取全部分类
		Map<String, String> params = HttpUtil.combParams(
				"getMarketStateClassifications", null);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service",
				params, RequestTag.getMarketStateClassifications);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> resultsList = (List<Map<String, Object>>) response.data
				.get("results");

		if (response.requestTag == RequestTag.getMarketStateClassifications) {
			if (resultsList != null && resultsList.size() > 0) {
				// 获取到所有分类后，根据分类获取该分类的市场行情
				allModels = new ArrayList<TypeModel>();
				for (Map<String, Object> map : resultsList) {
					allModels.add(TypeModel.initWithMap(map));
				}
				parentTypes = TypeModel.getFathersFromAllTypes(allModels);
				childTypes = TypeModel.getChildsFromAllTypesAndFathers(
						allModels, parentTypes);

				// Starts on the first child of the first parent; this needs the first parent to
				// have at least one child, or get(0) throws.
				currentType = childTypes.get(0).get(0);
				lastTime = "";
				startTime = "";
				getDataFromServer();
			}
		} else if (response.requestTag == RequestTag.getMarketStateInfos) {
			if (resultsList != null && resultsList.size() > 0) {
				List<NewsModel> newslist = new ArrayList<NewsModel>();
				for (Map<String, Object> map : resultsList) {
					newslist.add(NewsModel.initWithMap(map));
				}
				if (stateAdapter == null) {
					currentModels.clear();
					currentModels = newslist;
					stateAdapter = new AgricultureNewsListAdapter(currentModels);
					listView.setAdapter(stateAdapter);
					// The listener reads currentModels when the click happens, so it follows later
					// replacements of that list.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							newsModel = currentModels.get(position);
							NewsDetailFM fm = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", newsModel);
							listener.skipFragment(fm, bundle);
						}
					});
				} else {

					// A non-empty lastTime means a pull-up, so items are appended. A non-empty
					// startTime means a pull-down, so they go in front. With both empty it is a
					// first load, search or category change, and the list is replaced.
					if (lastTime != null && !lastTime.equals("")) {
						currentModels.addAll(newslist);
					} else if (startTime != null && !startTime.equals("")) {
						currentModels.addAll(0, newslist);
					} else { //第一次请求，刷新
						currentModels.clear();
						currentModels = newslist;
					}
					stateAdapter.setNewsModels(currentModels);
					stateAdapter.notifyDataSetChanged();
				}

				// 获取更多时请求要求时间
				lastTime = currentModels.get(currentModels.size() - 1).time;
				// With 20 items, for example, startTime comes from item 0 and lastTime from item
				// 19.
				startTime = currentModels.get(0).time;
			} else if (stateAdapter != null && "".equals(lastTime) && "".equals(startTime)) {
				currentModels.clear();
				stateAdapter.setNewsModels(currentModels);
				stateAdapter.notifyDataSetChanged();
			} else if (currentModels.size() > 0) {
				lastTime = currentModels.get(currentModels.size() - 1).time;
				startTime = currentModels.get(0).time;
			}
			// Both indicators are finished whichever direction was pulled.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}
	}
	
	@Override
	public void onRequestError(ResponseOwn response) {
		// On failure the indicators stop and the bound cleared before the request is restored from
		// the list, so the next pull can use it.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;
			startTime = currentModels.get(0).time;
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private void getDataFromServer() {
		// Null fields are sent as empty strings so every parameter is present.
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
		Map<String, String> params = HttpUtil.combParams(
				"getMarketStateInfos", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service",
				params, RequestTag.getMarketStateInfos);
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		this.searchContent = searhcContent;
		// A new search clears both bounds so the response replaces the list.
		lastTime = "";
		startTime = "";
		getDataFromServer();
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The controller passed in is not used; a new two-level controller is filled with the
		// parent and child types from the classifications response.
		BaseRightTypeController typeController = new TwoTypeController();
		typeController.setListener(this);
		typeController.setTypes(parentTypes, childTypes);
		super.showTypeView(typeController);
	}

	@Override
	public void onTypeSelected(TypeModel selectedType) {
		// Choosing a category clears both bounds to reload from scratch, then asks the listener to
		// change the right-side view state.
		currentType = selectedType;
		lastTime = "";
		startTime = "";
		getDataFromServer();
		listener.changeRightViewState();
	}

	@Override
	public void onClick(View v) {

	}

}
