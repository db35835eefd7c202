/*
 * Lists the questions returned by getQuestions with isevaluation "1" and type "2", and opens
 * QuestionDetailFM for a tapped question. The first onCreateView inflates the layout and sends the
 * initial request. Later calls reuse the cached view after detaching it from its old parent. The
 * first successful response creates the adapter and click listener. Later responses either replace
 * the rows or, when lastId is positive, append them to the adapter's list. A search resets lastId
 * to -1 and requests again with the search text.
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
import pj.ahnw.gov.activity.adapter.EvaluationAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageEvaluationFM extends BaseFragment {

	private ListView questionLv;
	private List<QuestionModel> allModels;
	private List<QuestionModel> models;

	private EvaluationAdapter adapter;

	/**
	 * A value of -1 or 0 marks a fresh query whose results replace the list, and a positive value
	 * marks a further page to append.
	 */
	private int lastId = -1;
	private String searchContent;

	private QuestionModel model;

	private View contentView;

	PullToRefreshListView refreshListView;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private boolean isRefreshing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The cached view still belongs to the previous container, so it must be removed before
		// the framework attaches it again; Android refuses to add a view that already has a
		// parent.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_evaluation, null);

			refreshListView = (PullToRefreshListView) contentView
					.findViewById(R.id.lv_evaluation);

			questionLv = refreshListView.getRefreshableView();
			// A cache color hint of 0 makes the list's scroll cache transparent.
			questionLv.setCacheColorHint(0);

			// Both pull-down refresh and scroll loading are switched off, so new requests come
			// only from the initial load and from searches.
			refreshListView.setPullRefreshEnabled(false);
			refreshListView.setScrollLoadEnabled(false);

			Map<String, String> dataParams = new HashMap<String, String>();
			// The first request sends an empty isreply and no searchcontent or lastid, unlike the
			// requests built by getDataFromServer.
			dataParams.put("isreply", "");
			dataParams.put("isevaluation", "1");
			dataParams.put("type", "2");
			Map<String, String> params = HttpUtil.combParams("getQuestions",
					dataParams);
			requestHandler.sendHttpRequestWithParam(
					"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getQuestions);
		}
		return contentView;
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {

		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");

		// An empty answer to a fresh query clears the rows, but an empty further page keeps them.
		// Either way the method returns before the refresh indicators and the time label are
		// updated.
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
		for (Map<String, Object> data : results) {
			models.add(QuestionModel.initWithMap(data));
		}
		if (models.size() == 0) {
			return;
		}
		if (adapter == null) {
			allModels = models;
			adapter = new EvaluationAdapter(models);
			questionLv.setAdapter(adapter);
			questionLv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {

							QuestionDetailFM fragment = new QuestionDetailFM();
							Bundle bundle = new Bundle();
							// Hands the selected question to QuestionDetailFM under the key
							// "model", looked up by position in the models field as it stands at
							// click time.
							bundle.putSerializable("model", (Serializable) models.get(position));
							listener.skipFragment(fragment, bundle);
						}
					});
		} else {
			// a positive lastId means the results are a further page
			if (lastId > 0) {
				// Appending works on the adapter's own list, so the new page lands after the rows
				// already shown.
				allModels = adapter.getModels();
				allModels.addAll(models);
			} else {
				allModels = models;
			}
			adapter.setModels(allModels);
			adapter.notifyDataSetChanged();
		}

		// Both directions are completed because the callback doesn't know which gesture, if any,
		// started the request.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	/**
	 * Errors are ignored here; the base handler isn't called.
	 */
	@Override
	public void onRequestError(ResponseOwn response) {
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		this.searchContent = searhcContent;
		// A new search always starts from the first page.
		lastId = -1;
		getDataFromServer(searhcContent, lastId);
	}

	private void getDataFromServer(String searchContent, int lastId) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// A null search text is sent as an empty string.
		if (searchContent == null) {
			searchContent = "";
		}
		dataParams.put("type", "2");
		dataParams.put("isevaluation", "1");
		dataParams.put("searchcontent", searchContent);
		// Concatenation turns the id into text, e.g. -1 becomes "-1".
		dataParams.put("lastid", lastId + "");
		Map<String, String> params = HttpUtil.combParams("getQuestions",
				dataParams);
		requestHandler.sendHttpRequestWithParam(
				"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getQuestions);
		isRefreshing = true;
	}
}
