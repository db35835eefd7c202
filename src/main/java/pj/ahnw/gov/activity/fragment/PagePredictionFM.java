/*
 * Shows price-forecast news items for a chosen category in a pull-to-refresh list and opens a
 * detail fragment on tap. The category tree loads first, from a file cache read on a background
 * thread or else from the server, and its arrival triggers the first item request. The panel built
 * by showTypeView lets the user switch category, which resets the search and cursors and reloads.
 * getDataFromServer is called with startTime and lastTime swapped, so startTime holds the last
 * shown item's time and lastTime the first one's, and the merge checks follow that rule. Replies
 * for both requests arrive in onRequestSuccess and are told apart by requestTag.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 价格分析-价格预测，pagePredictionFM
 * 
 */
public class PagePredictionFM extends BaseFragment implements View.OnClickListener {
	PullToRefreshListView refreshListView;
	private View contentView;
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();
	private AgricultureNewsListAdapter predictionAdapter;
	private ListView listView;
	private String lastTime;// 最后一条数据时间
	private String startTime;// 起始数据时间，可为空
	// 所有价格预测类别
	private List<TypeModel> allModels = null;
	// 价格预测大类
	private List<TypeModel> parentTypes;
	// 所有价格预测小类
	private List<List<TypeModel>> childTypes;
	// 当前选中的类别
	private TypeModel currentType;
	private String searchContent = null;

	// 当前点击的预测信息
	private NewsModel newsModel;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean ifSearch = false;
	/**
	 * 1是选择类别后，3是搜索后
	 */
	private int requestType = -1;
	/**
	 * Set when onCreateView inflates a new view and cleared by the first onResume after it, so the
	 * cached categories load once per inflate rather than on every resume.
	 */
	private boolean isInit = false;

	@Override
	public void onResume() {
		super.onResume();
		// isInit is true only after onCreateView inflated a new view. Only the first resume after
		// that reloads the categories.
		if (isInit) {
			isInit = false;
			// The cache is read off the main thread; the message then carries the result, or null,
			// to cacheHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ResponseOwn cacheRo = FileCacheUtil.getResponseFromCache(RequestTag.getPriceForecastClassifications);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = cacheRo;
					try {
						// Whatever the cache read took, the hand-off waits a further second before
						// the list is set up and categories are applied.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * A Handler built with no looper argument runs handleMessage on the looper of the thread that
	 * created the fragment. initView runs here, so the list is set up only after the cache read,
	 * not in onCreateView.
	 */
	private Handler cacheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initView(contentView);
			ResponseOwn cacheRo = (ResponseOwn) msg.obj;
			if (cacheRo == null || cacheRo.data == null) {
				// 无缓存时从服务器获取类别
				Map<String, String> params = HttpUtil.combParams("getPriceForecastClassifications", null);
				requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getPriceForecastClassifications);
			} else {
				// A cached reply takes the same path as a server reply and is recognised by its
				// requestTag.
				onRequestSuccess(cacheRo);
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the view detaches it from its old parent and clears isInit, so onResume does not
		// reload categories.
		if (contentView != null) {
			isInit = false;
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			isInit = true;
			contentView = inflater.inflate(R.layout.page_prediction, null);
		}

		return contentView;
	}

	private void initView(View view) {

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.prediction_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing startTime sends lastTime, the first item's time, as the starttime
				// parameter, and makes onRequestSuccess put the reply at the top.
				startTime = "";
				getDataFromServer(searchContent, startTime, lastTime);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing lastTime sends startTime, the last item's time, as the lasttime
				// parameter, and the reply is appended.
				lastTime = "";
				getDataFromServer(searchContent, startTime, lastTime);
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setCacheColorHint(R.color.bcch5);
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn ro) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) ro.data.get("results");
		if (ro.requestTag == RequestTag.getPriceForecastClassifications) {
			if (results == null || results.size() == 0) {

			} else if (results != null && results.size() > 0) {
				// Each map becomes a TypeModel; the flat list is then split into parent categories
				// and, per parent, their child categories.
				allModels = new ArrayList<TypeModel>();
				for (Map<String, Object> data : results) {
					allModels.add(TypeModel.initWithMap(data));
				}

				parentTypes = TypeModel.getFathersFromAllTypes(allModels);
				childTypes = TypeModel.getChildsFromAllTypesAndFathers(allModels, parentTypes);
				TypeModel model = childTypes.get(0).get(0);
				// The raw reply text is written to the local cache, keyed by the tag's string
				// form.
				FileCacheUtil.writeCacheToLocal(ro.responseString, ro.requestTag + "");

				// 类别加载完成后请求预测信息列表
				lastTime = "";
				// Both cursors cleared means the first item request replaces the list. Unless a
				// category was already chosen, currentType is null and typeid is sent empty.
				startTime = "";
				getDataFromServer(searchContent, startTime, lastTime);

			} else {
				// 如果之前刚搜索过，提示一下not found
				if (ifSearch) {
					Toast.makeText(context, "未搜索到相关数据", Toast.LENGTH_SHORT).show();
					ifSearch = false;
				}
			}

		} else if (ro.requestTag == RequestTag.getPriceForecastInfos) {
			if (results != null && results.size() > 0) {
				List<NewsModel> models = new ArrayList<NewsModel>();
				if (results.size() == 0 || results == null) {

				} else {
					for (Map<String, Object> map : results) {
						models.add(NewsModel.initWithMap(map));
					}
					/**
					 * 第一次进入
					 */
					if (predictionAdapter == null) {
						// The first non-empty reply builds the adapter and the click listener;
						// later replies are merged below.
						currentModels.clear();
						currentModels = models;
						predictionAdapter = new AgricultureNewsListAdapter(
								currentModels, 1);
						listView.setAdapter(predictionAdapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// The tapped item is read from the current list field at click
								// time and passed on under the key newsmodel.
								newsModel = currentModels.get(position);
								NewsDetailFM fm = new NewsDetailFM();
								Bundle bundle = new Bundle();
								bundle.putSerializable("newsmodel", newsModel);
								listener.skipFragment(fm, bundle);
							}
						});
						/**
						 * 刷新或加载更多
						 */
					} else {
						// Under this fragment's cursors, a set startTime means a pull up and a set
						// lastTime means a pull down. For example, shown [A,B,C] gives startTime C
						// and lastTime A. A pull up clears lastTime, the reply [D,E] is appended
						// to give [A,B,C,D,E], and startTime then becomes E.
						if (startTime != null && !startTime.equals("")) {
							currentModels.addAll(models);
						} else if (lastTime != null && !lastTime.equals("")) {
							currentModels.addAll(0, models);
						} else {
							currentModels.clear();
							currentModels = models;
						}
						// After the replace branch currentModels is a new list, so the adapter
						// must be given it again.
						predictionAdapter.setNewsModels(currentModels);
						predictionAdapter.notifyDataSetChanged();
					}

				}

			} else if (ifSearch) {
				// 如果之前刚搜索过，提示一下not found
				currentModels.clear();
				// The adapter exists only after a non-empty reply; before that there is nothing to
				// redraw.
				if (predictionAdapter != null) {
					predictionAdapter.notifyDataSetChanged();
				}
				Toast.makeText(context, "未搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
			// Any item reply ends the search state, with or without results.
			ifSearch = false;
			// When the list is still empty, the cursors and the update label are left as they are.
			refreshListView.onPullDownRefreshComplete();
			// Both indicators are completed since the reply does not say which pull started it.
			refreshListView.onPullUpRefreshComplete();
			if (currentModels.size() != 0) {
				// The cursors are the list's ends after every reply, an empty one too. This
				// assignment is the reverse of the sibling fragment. It pairs with the swapped
				// argument order in the request.
				startTime = currentModels.get(currentModels.size() - 1).time;
				lastTime = currentModels.get(0).time;
				setLastUpdateTime();
			}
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

	/**
	 * Callers pass startTime, then lastTime, into these parameters, so the lasttime key carries
	 * the field startTime and the starttime key the field lastTime. For example, with startTime C
	 * and lastTime empty, the request sends lasttime=C and an empty starttime.
	 */
	private void getDataFromServer(String searchContent, String lastTime,
			String startTime) {

		searchContent = searchContent == null ? "" : searchContent;

		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		Map<String, String> dataParams = new HashMap<String, String>();
		// With no category chosen, typeid is sent empty.
		if (currentType != null) {
			TypeModel type = currentType;
			dataParams.put("typeid", type.id);
		} else {
			dataParams.put("typeid", "");

		}

		dataParams.put("searchcontent", searchContent);
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getPriceForecastInfos", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getPriceForecastInfos);
	}

	@Override
	public void onRequestError(ResponseOwn ro) {
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull cleared one cursor before sending; restoring both from the list ends keeps later
		// pulls working after a failure.
		if (currentModels.size() != 0) {
			startTime = currentModels.get(currentModels.size() - 1).time;
			lastTime = currentModels.get(0).time;
		}
		/**
		 * 获取不到数据时的提示
		 */
		if (ro.errorMessage != null && !ro.errorMessage.equals("")) {
			Toast.makeText(context, ro.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Clearing both cursors makes the reply replace the list, and ifSearch makes an empty
		// reply clear the list and show the not-found toast.
		ifSearch = true;
		this.searchContent = searhcContent;
		lastTime = "";
		startTime = "";
		requestType = 3;
		getDataFromServer(searhcContent, startTime, lastTime);
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The controller passed in is not used; a two-level panel is built from the loaded
		// categories, which stay null until the classifications reply is handled.
		TwoTypeController ttc = new TwoTypeController();

		ttc.setListener(this);
		ttc.setTypes(parentTypes, childTypes);
		super.showTypeView(ttc);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// Picking the category already shown sends no request; the right panel's state is changed
		// either way.
		if (currentType == null || !currentType.id.equals(type.id)) {
			currentType = type;
			// A new category drops the search text and both cursors, so its reply replaces the
			// list.
			searchContent = "";
			startTime = "";
			lastTime = "";
			requestType = 1;
			getDataFromServer(searchContent, startTime, lastTime);
		}
		listener.changeRightViewState();
	}

}
