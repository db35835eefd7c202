/*
 * Shows a list of questions that have replies, loaded from a remote service. onCreateView inflates
 * the layout once, turns off pull and scroll loading and sends the first getQuestions request.
 * Later calls reuse the same view tree. onRequestSuccess turns each result map into a
 * QuestionModel. It then installs a ResponsedAdapter on the first data, or replaces or appends the
 * adapter's list depending on lastId. onSearchContentReturn resets lastId and sends a new request,
 * so its response replaces the list.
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
import pj.ahnw.gov.activity.adapter.ResponsedAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageResponsedFM extends BaseFragment{
	
	private ListView questionLv;

	private ResponsedAdapter adapter;
	/**
	 * models holds only the entries parsed from the latest response; allModels is the list given
	 * to the adapter and can span several pages.
	 */
	private List<QuestionModel> models,allModels;
	private QuestionModel model;
	/**
	 * -1 marks a first-page or new-search request; onRequestSuccess appends to the shown list only
	 * when this is above 0.
	 */
	private int lastId = -1;
	private boolean isRefreshing;
	
	private View contentView;
	PullToRefreshListView refreshListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and must be detached from its previous parent
		// first, because a View can have only one parent.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		
		contentView = inflater.inflate(R.layout.page_responsed, null);
		refreshListView = (PullToRefreshListView )contentView.findViewById(R.id.lv_responsed);
		questionLv = refreshListView.getRefreshableView();
		questionLv.setCacheColorHint(0);
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("isevaluation", "");
		dataParams.put("isreply", "1");
		dataParams.put("type", "2");
		
		Map<String, String> params = HttpUtil .combParams("getQuestions", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getQuestions);
		return contentView;
	}
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> modelList = (List<Map<String, Object>>) response.data.get("results");
		if (modelList == null || modelList.size() == 0) {
			// An empty result clears the shown list only for a first-page request, and only once
			// an adapter exists; otherwise the list stays as it is.
			if (adapter != null && lastId <= 0) {
				models = new ArrayList<QuestionModel>();
				allModels = models;
				adapter.setModels(allModels);
				adapter.notifyDataSetChanged();
			}
			return;
		}
		
		models = new ArrayList<QuestionModel>();
		for (Map<String, Object> map : modelList) {
			models.add(QuestionModel.initWithMap(map));
		}
			
		if (models.size() == 0) {
			return;
		}
		
		if(adapter == null){
			allModels = models;
			adapter = new ResponsedAdapter(models);
			questionLv.setAdapter(adapter);
			questionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					QuestionDetailFM fm = new QuestionDetailFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model",(Serializable) models.get(position));
					listener.skipFragment(fm, bundle);
				}
			});
		}else{
			// With lastId above 0 the new page is appended to the adapter's current list, e.g. 20
			// shown plus 10 received gives 30; otherwise the new page replaces it.
			if(lastId>0)
			{
				allModels =adapter.getModels();
				allModels.addAll(models);
			}else{
				allModels = models;
			}
			adapter.setModels(allModels);
			adapter.notifyDataSetChanged();	
		}
		
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}
	
	private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * A zero time gives an empty label; any other time is formatted as month-day hour:minute, e.g.
     * 03-07 14:05.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public void onRequestError(ResponseOwn response) {
	}

	private String searchContent;
	
	@Override
	protected void onSearchContentReturn(String searhcContent) {
		this.searchContent = searhcContent;
		// Resetting to -1 makes the response replace the list rather than append to it.
		lastId = -1;
		getDataFromServer(searhcContent, lastId);
	}
	
	private void getDataFromServer(String searhcContent, int lastId)
	{
		Map<String, String> dataParams = new HashMap<String, String>();
		// A null search is sent as an empty searchcontent value.
		String content = searhcContent == null ? "" : searhcContent;
		dataParams.put("type", "2");
		dataParams.put("isreply", "1");
		dataParams.put("searchcontent", content);
		dataParams.put("lastid", String.valueOf(lastId));
		Map<String, String> params = HttpUtil.combParams("getQuestions", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getQuestions);
		isRefreshing = true;
	}

}
