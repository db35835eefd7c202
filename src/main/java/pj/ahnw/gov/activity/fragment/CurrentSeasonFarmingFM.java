/*
 * Shows a pull-to-refresh list of agriculture news for the category passed in the fragment
 * arguments under "model", and pages through it with two time cursors taken from the first and
 * last rows. onCreateView inflates the layout once and reads the category, then initView wires the
 * buttons and refresh listeners and sends the first request. Each pull blanks one cursor before
 * calling getDataFromServer. onRequestSuccess then merges the returned rows by which cursor is
 * still set and recomputes both cursors from the merged list. onRequestError and empty results
 * only restore the cursors.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.CurrentSeasonFarmingAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 当季农事
 *
 */
public class CurrentSeasonFarmingFM extends BaseFragment implements View.OnClickListener{
	private ListView newsLv;
	private View contentView;
	private Button backBtn;
	private Button showSearchBtn;
	
	private List<TypeModel> typeModels = new ArrayList<TypeModel>();
	/** 得到上一级传递过来的模型*/
	private TypeModel typeModel;
	private CurrentSeasonFarmingAdapter currentAdapter;
	private PullToRefreshListView refreshListView; // 新闻列表
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String lastTime;
	private String startTime;
	private List<NewsModel> nModel;
	private String searchContent;
	private NewsModel model;
	private boolean isRefreshing=false;
	private TypeModel currentType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call the existing view is detached from its old parent so it can be returned
		// again, which keeps the loaded rows and cursors instead of re-inflating.
		if (contentView != null) {
			((ViewGroup)contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_currentseasonfarming_list, null);
			Bundle bundle = getArguments();
			if(bundle!=null){
				try{
					// If the cast fails the exception is printed and currentType stays null, so
					// requests send an empty typeid.
					currentType=(TypeModel) bundle.getSerializable("model");
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			initView(contentView);
		}
		return contentView;
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		refreshListView=(PullToRefreshListView)view.findViewById(R.id.currentseason_listview);
		backBtn=(Button)view.findViewById(R.id.back_btn);
		showSearchBtn=(Button)view.findViewById(R.id.show_search_btn);
			
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	      showSearchBtn.setOnClickListener(this);
	      backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.back();
				}
			});
	      refreshListView.setPullLoadEnabled(true);
			refreshListView.setScrollLoadEnabled(false);
			refreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull down blanks lastTime, so only startTime (the first row's time)
							// is sent and onRequestSuccess takes the prepend branch.
							lastTime = "";
							getDataFromServer(currentType, searchContent, startTime, lastTime);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull up blanks startTime, so only lastTime (the last row's time) is
							// sent and onRequestSuccess takes the append branch.
							startTime = "";
							getDataFromServer(currentType, searchContent, startTime, lastTime);
							
						}

					});
			newsLv = refreshListView.getRefreshableView();
			try {
				newsLv.setDivider(getResources().getDrawable(R.color.darkgray));
			} catch(Exception e) {}
			newsLv.setDividerHeight(1);
			// Both cursors are still null here; getDataFromServer sends them as empty strings and
			// the first success creates the adapter.
			getDataFromServer(currentType, searchContent, startTime, lastTime);
			WaitDialog.show(getActivity());
	}


	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull blanked one cursor before the request; both are rebuilt from the current rows so
		// the next pull still has its anchor.
		if (nModel != null && nModel.size() > 0) {
			lastTime = nModel.get(nModel.size() - 1).time;
			startTime = nModel.get(0).time;
		}
		
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
			WaitDialog.cancel();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
			// Both refresh indicators and the label are reset before this check. An empty result
			// keeps the current rows and restores both time cursors from them.
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			if (results == null || results.size() == 0) {
				if (nModel != null && nModel.size() > 0) {
					lastTime = nModel.get(nModel.size() - 1).time;
					startTime = nModel.get(0).time;
				}
				return;
			}
			newsModels = new ArrayList<NewsModel>();
			for (Map<String, Object> data : results) {
				newsModels.add(NewsModel.initWithMap(data));
			} 
			if (newsModels.size() > 0) {
				if(currentAdapter == null) {
					nModel = newsModels;
					currentAdapter = new CurrentSeasonFarmingAdapter(nModel);
					newsLv.setAdapter(currentAdapter);
					
					newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
					}
				});						
 				} else {
					int currentCount = nModel.size();
 					// Branch choice example: after pull up, lastTime is set and the new rows are
 					// appended; after pull down, lastTime is empty and startTime set, so they are
 					// prepended; after a search both are empty and the list is replaced.
 					if(lastTime != null && !lastTime.equals("")) {
						nModel = currentAdapter.getNewsModels();
						nModel.addAll(newsModels);
						
					}else if(startTime != null && !startTime.equals("")) {
 						nModel = currentAdapter.getNewsModels();
						nModel.addAll(0, newsModels);
					} else {
						nModel = newsModels;												
					}
					 currentAdapter.setNewsModels(nModel);
					currentAdapter.notifyDataSetChanged();					
							
					if(newsLv.getFirstVisiblePosition() > 0) {
						newsLv.setSelection(newsLv.getFirstVisiblePosition() + 1);
					}
					
					
				}
 				// Cursors always track the merged list's ends, e.g. rows timed "01-05" through
 				// "01-01" give startTime "01-05" and lastTime "01-01".
 				lastTime = nModel.get(nModel.size() - 1).time;
				startTime = nModel.get(0).time;
				
			}
			if(nModel.size() == 0) {
				return;
			}
		
	}
	//刷新最新更新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label rather than the epoch date.
		if (0 == time) {
			return "";
		} else {
			return mDateFormat.format(new Date(time));
		}
	}
	List<NewsModel> newsModels ;
	/**
	 * The typeid comes from the currentType field, not from the type parameter; null search text
	 * and cursors are sent as empty strings.
	 */
	private void getDataFromServer(final TypeModel type,final String searchcontent,final String startTime,final String lastTime){
		Map<String,String> dataParams = new HashMap<String,String>();
		if(currentType != null) {
			dataParams.put("typeid",currentType.id);
		} else {
			dataParams.put("typeid","");
		}
		dataParams.put("searchcontent",searchcontent==null?"":searchcontent);
		String starTime = startTime == null ? "" : startTime;
 		dataParams.put("lasttime",lastTime==null?"":lastTime);
		dataParams.put("starttime", starTime);
		Map<String,String> pms = HttpUtil.combParams("getAgricultureNews",dataParams);
		requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", pms,
				RequestTag.getAgricultureNews);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent)
	{
		// Clearing both cursors makes the next success replace the whole list with the search
		// results.
		lastTime="";
		startTime="";
		searchContent = searhcContent;
		getDataFromServer(currentType, searhcContent,startTime,lastTime);
		
	}

	@Override
	public void showTypeView(BaseRightTypeController spinnerController) {
		
	}

	@Override
	public void onClick(View v)
	{
		int vId =v.getId();
		switch (vId)
		{
			case R.id.show_search_btn:
				showSearchDialog();
				break;

			default:
				break;
		}
	}
	

}
