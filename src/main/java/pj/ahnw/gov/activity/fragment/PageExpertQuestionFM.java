/*
 * Shows a pull-to-refresh list of expert questions loaded from a remote "getQuestions" call,
 * filtered by optional search text and paged with two time cursors. The view is inflated and wired
 * only on the first onCreateView, and that call also starts the first load. A pull down clears
 * lastTime and sends startTime (the first item's time). A pull up clears startTime and sends
 * lastTime (the last item's time). onRequestSuccess uses whichever cursor is still set to decide
 * whether the reply is appended, prepended or replaces the list, then resets both cursors to the
 * list's ends; onRequestError restores them.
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
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.ExpertHotQuestionsAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageExpertQuestionFM extends BaseFragment {

	private ListView questionLv;
	private ExpertHotQuestionsAdapter adapter;
	private List<QuestionModel> allModels;
	private List<QuestionModel> models;
	private QuestionModel model;
	private String lastTime;
	private String startTime;
	private String searchContent;
	PullToRefreshListView refreshListView;
	private View contentView;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached before being returned
		// again; the else branch inflates, wires and starts the first load only once per fragment
		// instance.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_expert_question, null);
			refreshListView = (PullToRefreshListView) contentView
					.findViewById(R.id.lv_expert_question);
			questionLv = refreshListView.getRefreshableView();
			questionLv.setSelector(R.color.transparent);
			questionLv.setCacheColorHint(0);
			refreshListView.setPullLoadEnabled(true);
			refreshListView.setScrollLoadEnabled(false);
			refreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// With lastTime empty and startTime set, onRequestSuccess takes its
							// prepend branch and puts the reply at index 0.
							lastTime = "";
							getDataFromServer(searchContent, startTime,
									lastTime);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 加载更多时， 从根据最后更新时间来加载
							startTime = "";
							// With startTime empty and lastTime set, onRequestSuccess takes its
							// append branch.
							getDataFromServer(searchContent, startTime,
									lastTime);
						}
					});
			// On the first load both cursors are still null; getDataFromServer sends them as empty
			// strings, and the reply creates the adapter.
			getDataFromServer(searchContent, startTime, lastTime);
			WaitDialog.show(getActivity());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		}
		return contentView;

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull cleared one cursor before the request, so it is rebuilt from the list's ends;
		// with no items the cursors are left as they are.
		if (allModels != null && allModels.size() > 0) {
			lastTime = allModels.get(allModels.size() - 1).time;
			startTime = allModels.get(0).time;
		}
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();

		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		// An empty result leaves the list unchanged and sets both cursors from it again, so the one
		// a pull cleared is back.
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
		// The first non-empty reply creates the adapter; allModels is then the same list object
		// the adapter was given.
		if (adapter == null) {
			allModels = models;
			adapter = new ExpertHotQuestionsAdapter(allModels);
			questionLv.setAdapter(adapter);
			questionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					QuestionDetailFM fragment = new QuestionDetailFM();
					Bundle bundle = new Bundle();
					// The row position indexes allModels directly, so allModels must stay the same
					// list the adapter shows.
					bundle.putSerializable("model", (Serializable) allModels.get(position));
					listener.skipFragment(fragment, bundle);
				}
			});
		} else {
			// Append when lastTime is set, as after a pull up. Example: items at times t1..t5,
			// pull up sends lasttime=t5, the reply [t6, t7] gives t1..t7.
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

			// When the list is scrolled away from the top, the selection moves to one row past the
			// current first visible row.
			if (questionLv.getFirstVisiblePosition() > 0) {
				questionLv.setSelection(questionLv.getFirstVisiblePosition() + 1);
			}

		}

		// Both cursors now match the merged list: the last item's time for the next pull up, the
		// first item's time for the next pull down.
		lastTime = allModels.get(allModels.size() - 1).time;
		startTime = allModels.get(0).time;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero yields an empty label; the only caller passes the current clock.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// 重新从服务端获取数据
		lastTime = "";
		// Clearing both cursors sends an unbounded query, and onRequestSuccess then replaces the
		// list with the search results.
		startTime = "";
		searchContent = searhcContent;
		getDataFromServer(searhcContent, startTime, lastTime);

	}

	private void getDataFromServer(String searchContent, String startTime,
			String lastTime) {
		// Null search text and null cursors are sent as empty strings. "type" is "1" only while a
		// user is logged in. The request is tagged getQuestions so the reply comes back through
		// onRequestSuccess or onRequestError.
		Map<String, String> dataParams = new HashMap<String, String>();

		dataParams.put("searchcontent", searchContent == null ? ""
				: searchContent);
		startTime = startTime == null ? "" : startTime;
		lastTime = lastTime == null ? "" : lastTime;
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		if (AhnwApplication.loginUser != null) {
			dataParams.put("type", "1");
		} else {
			dataParams.put("type", "");
		}
		Map<String, String> params = HttpUtil.combParams("getQuestions",
				dataParams);
		requestHandler
				.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getQuestions);
		isRefreshing = true;
	}

	private boolean isRefreshing;

}
