/*
 * Lists unanswered questions and opens a question's detail screen when one is tapped. The first
 * view creation sends a getQuestions request for unreplied questions. A search sends the same kind
 * of request with the search text and a lastid cursor reset to -1. onRequestSuccess turns each
 * reply into QuestionModel objects and then builds the adapter, appends to the current list when
 * lastId is positive, or replaces the list. Pull-down refresh and scroll loading are disabled on
 * the list.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.NotResponseAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 未回复界面
 * 
 */
public class PageNotResponseFM extends BaseFragment {
	private View contentView;
	PullToRefreshListView refreshListView;
	private ListView questionLv;
	private NotResponseAdapter adapter;
	private boolean isRefreshing;
	private String searchContent;
	private QuestionModel model;
	private List<QuestionModel> models;
	private List<QuestionModel> allModels;
	/**
	 * Paging cursor sent as lastid; zero or below means a fresh load that replaces the list.
	 */
	private int lastId = -1;
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across calls and detached from its previous parent first.
		// The initial request is sent only on the first inflation.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_notresponse, null);
			refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.lv_notresponse);
			questionLv = refreshListView.getRefreshableView();
			// A cache colour hint of 0 makes it transparent.
			questionLv.setCacheColorHint(0);
			refreshListView.setPullRefreshEnabled(false);
			refreshListView.setScrollLoadEnabled(false);
			Map<String, String> dataParams = new HashMap<String, String>();
			// The initial request sends an empty isevaluation and no search text or lastid, unlike
			// getDataFromServer.
			dataParams.put("isevaluation", "");
			dataParams.put("isreply", "0");
			dataParams.put("type", "2");
			Map<String, String> params = HttpUtil.combParams("getQuestions", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service",
					params, RequestTag.getQuestions);
		}
		return contentView;
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		// An empty result returns early. A replacing result empties the shown list, and no refresh
		// indicator is stopped.
		if (results == null || results.size() == 0) {
			if (adapter != null && lastId <= 0) {
				models = new ArrayList<QuestionModel>();
				allModels = models;
				adapter.setModels(allModels);
				adapter.notifyDataSetChanged();
			}
			return;
		}
		models = new ArrayList<QuestionModel>();
		for (Map<String, Object> map : results) {
			models.add(QuestionModel.initWithMap(map));
		}
		if (models.size() != 0) {
			if (adapter == null) {
				allModels = models;
				adapter = new NotResponseAdapter(models);
				questionLv.setAdapter(adapter);
				questionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						QuestionDetailFM fragment = new QuestionDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", (Serializable) models.get(position));
						listener.skipFragment(fragment, bundle);
					}
				});
			} else {
				if (lastId > 0) {
					// Appending goes through the adapter's own list, so existing rows stay and the
					// new page follows them.
					allModels = adapter.getModels();
					allModels.addAll(models);
				} else {
					allModels = models;
				}
				adapter.setModels(allModels);
				adapter.notifyDataSetChanged();
			}
			// Indicators are stopped and the label updated only when the reply had items; the
			// empty-reply path returns earlier.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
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
	
	@Override
	protected void onSearchContentReturn(String searhcContent) {
		searchContent = searhcContent;
		lastId = -1;
		getDataFromServer(searhcContent, lastId);
	}

	/**
	 * The parameter shadows the field. Null becomes an empty string for this request only.
	 */
	private void getDataFromServer(String searchContent, int lastId) {
		Map<String, String> dataParams = new HashMap<String, String>();
		if (searchContent == null) {
			searchContent = "";
		}
		dataParams.put("type", "2");
		dataParams.put("isreply", "0");
		dataParams.put("searchcontent", searchContent);
		dataParams.put("lastid", String.valueOf(lastId));
		Map<String, String> params = HttpUtil.combParams("getQuestions", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getQuestions);
		isRefreshing = true;
	}
}
