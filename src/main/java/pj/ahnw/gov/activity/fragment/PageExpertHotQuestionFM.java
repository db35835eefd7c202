/*
 * Shows a pull-to-refresh list of hot questions loaded from the remote service, and opens a
 * QuestionDetailFM for the tapped row. The fields startTime and lastTime act as paging cursors.
 * After every response they are reset to the times of the first and last loaded question, and each
 * refresh gesture clears one of them before calling getDataFromServer. onRequestSuccess picks how
 * to merge by which cursor is still set: a non-empty lastTime appends, otherwise a non-empty
 * startTime prepends, otherwise the list is replaced. A search clears both cursors, so its results
 * replace the list.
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
import pj.ahnw.gov.activity.adapter.ExpertHotQuestionsAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageExpertHotQuestionFM extends BaseFragment {

	private ListView questionLv;

	private ExpertHotQuestionsAdapter adapter;
	private View contentView;

	PullToRefreshListView refreshListView;

	private String searchContent;
	private String lastTime;
	private String startTime;

	private List<QuestionModel> models;
	private List<QuestionModel> allModels;
	private QuestionModel model;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean isRefreshing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in contentView across view re-creations. It is detached from
		// its previous parent before being returned so the new container can add it again; the
		// adapter and the loaded questions survive.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		} else {
			contentView = inflater.inflate(R.layout.page_expert_question, null);
			refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.lv_expert_question);
			questionLv = refreshListView.getRefreshableView();
			questionLv.setSelector(R.color.transparent);
			questionLv.setCacheColorHint(0);
			refreshListView.setPullLoadEnabled(true);
			refreshListView.setScrollLoadEnabled(false);
			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down clears only lastTime, so the request sends the first question's
					// time as starttime and onRequestSuccess inserts the returned rows at the top.
					lastTime = "";
					getDataFromServer(searchContent, startTime, lastTime);

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-up clears only startTime, so the request sends the last question's time
					// as lasttime and the returned rows are appended.
					startTime = "";
					getDataFromServer(searchContent, startTime, lastTime);
				}
			});
			// The first request goes out with both cursors null; getDataFromServer sends them as
			// empty strings, so the response fills the list from scratch.
			getDataFromServer(searchContent, startTime, lastTime);
			WaitDialog.show(getActivity());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			return contentView;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		// The cursors are restored from the current list because the gesture that started this
		// request blanked one of them. Without this, a pull-down that returned nothing followed by
		// a pull-up would send both cursors empty and replace the whole list.
		if (results == null || results.size() == 0) {
			if (allModels != null && allModels.size() > 0) {
				lastTime = allModels.get(allModels.size() - 1).time;
				startTime = allModels.get(0).time;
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
		// The first non-empty response creates the adapter. allModels and the adapter then refer
		// to the same list, which the click listener indexes by row position.
		if (adapter == null) {
			allModels = models;
			adapter = new ExpertHotQuestionsAdapter(allModels);
			questionLv.setAdapter(adapter);

			questionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					QuestionDetailFM fragment = new QuestionDetailFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", (Serializable) allModels.get(position));
					listener.skipFragment(fragment, bundle);

				}
			});

		} else {
			// Example: after a pull-up, lastTime holds the last row's time and startTime is empty,
			// so the new rows are added to the end of the adapter's list. After a pull-down the
			// reverse holds, and they go in at index 0. After a search both are empty, and the new
			// rows replace the list.
			if (lastTime != null && !lastTime.equals("")) {
				allModels = adapter.getModels();
				allModels.addAll(models);
			} else if (startTime != null && !startTime.equals("")) {
				allModels = adapter.getModels();
				allModels.addAll(0, models);
			} else {
				allModels = models;
			}
			adapter.setModels(allModels);
			adapter.notifyDataSetChanged();

			if (questionLv.getFirstVisiblePosition() > 0) {
				questionLv.setSelection(questionLv.getFirstVisiblePosition() + 1);
			}
		}
		// These become the cursors for the next gesture: the oldest-loaded edge for pull-up and
		// the top edge for pull-down.
		lastTime = allModels.get(allModels.size() - 1).time;
		startTime = allModels.get(0).time;

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		if (allModels != null && allModels.size() > 0) {
			lastTime = allModels.get(allModels.size() - 1).time;
			startTime = allModels.get(0).time;
		}
	}

	/**
	 * Labels the refresh header with the current time in month-day hour:minute form.
	 */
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
		lastTime = "";
		startTime = "";
		searchContent = searhcContent;

		getDataFromServer(searhcContent, startTime, lastTime);
	}

	/**
	 * The parameters shadow the fields of the same names, so normalizing startTime here changes
	 * only the local copy. Null values for any of the three are sent as empty strings.
	 */
	private void getDataFromServer(String searchContent, String startTime, String lastTime) {

		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
		startTime = (startTime == null ? "" : startTime);
		dataParams.put("lasttime", lastTime == null ? "" : lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getHotQuestions", dataParams);
		requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getHotQuestions);
		isRefreshing = true;
	}

}
