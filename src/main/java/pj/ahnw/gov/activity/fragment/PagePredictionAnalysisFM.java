/*
 * Shows a pull-to-refresh list of prediction-analysis news items fetched from the AppApi service,
 * and opens a detail fragment when an item is tapped. Two time cursors are shared between
 * getDataFromServer and the reply handlers: startTime holds the first shown item's time and
 * lastTime the last one's. A pull down clears lastTime, so only startTime is sent and the reply
 * goes on top. A pull up clears startTime, so the reply is appended. Clearing both, on first load
 * or a search, replaces the list. Every reply or error finishes both refresh indicators and resets
 * the cursors from the list's ends.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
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
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * * 价格分析--价格预测分析模块,pagePredictionAnalysisFM
 */
public class PagePredictionAnalysisFM extends BaseFragment {

	/**
	 * Wrapper that owns the pull gestures and refresh indicators; listView is the ListView inside
	 * it.
	 */
	PullToRefreshListView refreshListView;
	private View contentView;
	/**
	 * Items on screen, in list order. A full reload replaces this reference with a new list, so
	 * the adapter is handed the current one through setNewsModels each time.
	 */
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();
	private AgricultureNewsListAdapter predictionAnalysisAdapter;
	private ListView listView;
	private String lastTime;// 最后一条数据时间
	private String startTime;// 起始数据时间，可为空
	private String searchContent = null;
	/**
	 * Formats the last-updated label; for example, 14:05 on 3 March gives 03-03 14:05.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set by a search and cleared by the next non-empty reply or after its not-found toast, so an
	 * empty reply shows the toast only right after a search.
	 */
	private boolean ifSearch=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and detached from its old parent
		// first, because a View can have only one parent; initView runs only on the first inflate,
		// so listeners and the first request are set up once.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {

			contentView = inflater.inflate(R.layout.page_prediction_analysis,
					null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.predictionanalysis_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing lastTime makes the request carry only startTime, and makes
				// onRequestSuccess insert the reply at the top.
				lastTime = "";
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing startTime sends only lastTime, so the reply is appended below the
				// current items.
				startTime = "";
				getDataFromServer();
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setCacheColorHint(0);
		// Both cursors empty means a full load that replaces the list.
		lastTime = "";
		startTime = "";
		getDataFromServer();
		// The dialog is closed by onRequestSuccess or onRequestError.
		WaitDialog.show(getActivity());
	}

	@Override
	public void onRequestSuccess(ResponseOwn ro) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) ro.data
				.get("results");
		if (results != null && results.size() > 0) {
			ifSearch = false;
			/**
			 * 第一次进入该界面时调用
			 */
			List<NewsModel> models = new ArrayList<NewsModel>();
			for (Map<String, Object> map : results) {
				models.add(NewsModel.initWithMap(map));
			}
			// The first non-empty reply creates the adapter and the click listener; later replies
			// go through the merge below.
			if (predictionAnalysisAdapter == null) {
				currentModels.clear();
				currentModels = models;
				predictionAnalysisAdapter = new AgricultureNewsListAdapter(
						currentModels);
				listView.setAdapter(predictionAnalysisAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Reads the field at click time, so it sees the list as it stands after
						// later merges or reloads.
						NewsModel newsModel = currentModels.get(position);
						NewsDetailFM fm = new NewsDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsmodel", newsModel);
						listener.skipFragment(fm, bundle);
					}
				});
			
				/**
				 * 刷新或加载更多时调用
				 */
			} else {
				// The order of checks matters: after a pull up only lastTime is set, after a pull
				// down only startTime is set, and after a search or first load neither is. For
				// example, shown [A,B,C] and a pull down answered with [X,Y] gives [X,Y,A,B,C].
				if (lastTime != null && !lastTime.equals("")) {
					currentModels.addAll(models);
				} else if (startTime != null && !startTime.equals("")) {
					currentModels.addAll(0, models);
				} else {
					currentModels.clear();
					currentModels = models;
				}
				// Needed after the replace branch, where currentModels points to a new list the
				// adapter was not given.
				predictionAnalysisAdapter.setNewsModels(currentModels);
				predictionAnalysisAdapter.notifyDataSetChanged();
			}
		} else {
			// An empty result leaves the list unchanged. The toast appears only after a search.
			if (ifSearch) {
				/**
				 * 搜索无结果时的提示
				 */
				Toast.makeText(context, "未搜索到相关数据", Toast.LENGTH_SHORT).show();
				ifSearch = false;
			}
		}
		// These are the boundaries sent on the next pull, set after every reply, so the one a pull
		// cleared is back when nothing came. For a list timed [A, B, C], startTime becomes A and
		// lastTime becomes C.
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;
			startTime = currentModels.get(0).time;
		}
		// Both indicators are completed because the handler does not track which pull started the
		// request.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		WaitDialog.cancel();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void getDataFromServer() {
		// Null values become empty strings so every request carries all three keys with a value.
		searchContent = searchContent == null ? "" : searchContent;
		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		Map<String, String> dataParams = new HashMap<String, String>();

		dataParams.put("searchcontent", searchContent);
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		// combParams wraps the parameter map with the service method name; the reply comes back to
		// onRequestSuccess or onRequestError under this RequestTag.
		Map<String, String> params = HttpUtil.combParams(
				"getPredictionAnalysisInfos", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getPredictionAnalysisInfos);
	}

	@Override
	public void onRequestError(ResponseOwn ro) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull cleared one cursor before sending, so both are restored from the list ends to let
		// the next pull use them again.
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;
			startTime = currentModels.get(0).time;
		}
		// Shows the server's message when there is one, else a generic failure text.
		if (ro.errorMessage != null && !ro.errorMessage.equals("")) {
			Toast.makeText(context, ro.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// searchContent is kept, so later pulls stay within this search until a new one replaces
		// it.
		ifSearch = true;
		this.searchContent = searhcContent;
		lastTime = "";
		startTime = "";
		getDataFromServer();
	}
}
