/*
 * Lists the news of one type in a pull-to-refresh list that can be searched. Each request carries
 * a time window. Pull-down blanks lastTime and sends startTime, pull-up blanks startTime and sends
 * lastTime, and a search blanks both. onRequestSuccess reads which bound is still set to prepend,
 * append or replace the items, then resets both bounds from the first and last shown item.
 * onRequestError restores the bounds the same way, so the next pull still has one.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.AgricultureNewsListAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class AgricultureNewsListFM extends BaseFragment implements View.OnClickListener {

	private View contentView;

	private Button typeBtn;

	/**
	 * Read from the argument key model. When it is null, requests send an empty typeid and the
	 * title is left unset.
	 */
	private TypeModel currentType;
	
	private AgricultureNewsListAdapter agrAdapter;
	
	private ListView newsLv;

	private List<TypeModel> typeModels = new ArrayList<TypeModel>();

	private PullToRefreshListView refreshListView;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private Button backBtn,showSearchBtn;
	
	private TextView titleTV;
	
	private boolean isRefreshing = false;

	private boolean ifSearch = false;

	/**
	 * Times of the first and last shown items. Each pull blanks one of them, which tells
	 * onRequestSuccess where to merge the reply.
	 */
	private String startTime;

	private String lastTime;
	
	/**
	 * Kept after a search, so later pulls stay filtered by it.
	 */
	private String searchContent;
	
	/**
	 * Items parsed from the latest non-empty reply.
	 */
	List<NewsModel> newsModels;

	private int requestType = -1;
	
	private NewsModel model;
	
	/**
	 * Items currently shown. Item clicks index into this list, and its ends supply startTime and
	 * lastTime.
	 */
	private List<NewsModel> nModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is returned without rereading arguments or reloading data.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		contentView = inflater.inflate(R.layout.fm_agriculturenews_list, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// A missing argument, or one of the wrong type, leaves currentType null.
				currentType = (TypeModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.agriculturenews_listview);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		
		titleTV=(TextView) view.findViewById(R.id.title_tv);
		showSearchBtn=(Button) view.findViewById(R.id.show_search_btn);
		
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		
		if(currentType!=null)
		titleTV.setText(currentType.title);
		
		showSearchBtn.setOnClickListener(this);
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.back();
			}

		});

		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With only startTime left set, onRequestSuccess puts the reply at the front.
				lastTime = "";
				getDataFromServer(currentType, searchContent, startTime,
						lastTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With only lastTime left set, onRequestSuccess appends the reply.
				startTime = "";
				getDataFromServer(currentType, searchContent, startTime,
						lastTime);
			}
		});

		newsLv = refreshListView.getRefreshableView();
		try {
			// Any failure here keeps the default divider.
			newsLv.setDivider(getResources().getDrawable(R.color.darkgray));
		} catch (Exception e) {
		}

		newsLv.setDividerHeight(1);
		newsLv.setSelector(R.color.transparent);
		newsLv.setCacheColorHint(0);
		// The first load sends both bounds as null, since neither has been set yet; its reply
		// creates the adapter.
		getDataFromServer(currentType, searchContent, startTime, lastTime);
		WaitDialog.show(getActivity());
	}

	/**
	 * 
	 * 通用请求失败的显示
	 */
	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull blanked one bound, and this restores both from the shown items. With nothing
		// shown, the bounds stay as the pull left them.
		if (nModel != null && nModel.size() > 0) {
			lastTime = nModel.get(nModel.size() - 1).time;
			startTime = nModel.get(0).time;
		}
		// Falls back to a generic message when the reply has no error text.
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 通用请求成功的显示
	 */
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		// An empty or missing results list skips the merge and only restores the bounds.
		List<Map<String, Object>> list = (List<Map<String, Object>>) response.data
				.get("results");
		// An empty result leaves the list unchanged and restores both time bounds from it.
		if (list != null && list.size() != 0) {

			newsModels = new ArrayList<NewsModel>();
			for (Map<String, Object> map : list) {
				newsModels.add(NewsModel.initWithMap(map));
			}
			
			if (newsModels.size() > 0) {
				// The first non-empty reply creates the adapter and the click listener. The
				// listener reads nModel at click time, so it sees later merges.
				if (agrAdapter == null) {
					nModel=newsModels;
					agrAdapter=new AgricultureNewsListAdapter(newsModels);
					newsLv.setAdapter(agrAdapter);
					newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							NewsModel model=nModel.get(position);
							NewsDetailFM newsDetailFM = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", model);
							listener.skipFragment(newsDetailFM,bundle);
						}
					});
				} else {
					int itemCount = nModel.size();
					// Pull-up (only lastTime set) appends to the adapter's list, pull-down (only
					// startTime set) inserts at the front, and a search (both blank) replaces the
					// list. For example, with A, B, C shown, a pull-down returning X, Y gives X,
					// Y, A, B, C.
					if (lastTime != null && !lastTime.equals("")) {
						nModel = agrAdapter.getNewsModels();
						nModel.addAll(newsModels);

					} else if (startTime != null && !startTime.equals("")) {
						nModel = agrAdapter.getNewsModels();
						nModel.addAll(0, newsModels);

					} else {
						nModel = newsModels;

					}
					agrAdapter.setNewsModels(nModel);
					agrAdapter.notifyDataSetChanged();
					if (newsLv.getFirstVisiblePosition() > 0) {
						newsLv.setSelection(newsLv.getFirstVisiblePosition() + 1);
					}

				}
			}

			if (nModel == null || nModel.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Sets the bounds for the next pull: lastTime from the last row, startTime from the
			// first.
			lastTime = nModel.get(nModel.size() - 1).time;
			startTime = nModel.get(0).time;
		} else if (nModel != null && nModel.size() > 0) {
			lastTime = nModel.get(nModel.size() - 1).time;
			startTime = nModel.get(0).time;
		}
	}
	
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * format长时间打印成MM-dd HH:mm样式
	 */
	private String formatDateTime(long time) {
		// Zero gives an empty label; any other value is shown in the month-day hour:minute
		// pattern.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void getDataFromServer(TypeModel type,
			String searchcontent,String startTime,
			String lasttime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// typeid comes from the currentType field, not the type parameter.
		if (currentType != null) {
			dataParams.put("typeid", currentType.id);
		} else {
			dataParams.put("typeid", "");
		}
		// A null search becomes empty, but null time bounds are passed through unchanged.
		dataParams.put("searchcontent", searchcontent == null ? ""
				: searchcontent);
		dataParams.put("lasttime", lasttime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getAgricultureNews",
				dataParams);
		requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service",
				params, RequestTag.getAgricultureNews);
		isRefreshing = true;

	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Blanking both bounds makes the reply replace the list instead of merging into it.
		ifSearch = true;
		lastTime = "";
		startTime = "";
		searchContent=searhcContent;
		requestType = 3;
		WaitDialog.show(getActivity(), "正在搜索数据...");
		getDataFromServer(currentType,
				searhcContent, startTime,
				lastTime);

	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {

	}

	@Override
	public void onClick(View view) {
		// Only the search button is handled here.
		switch (view.getId()) {
		case R.id.show_search_btn:
			showSearchDialog();
			break;
			
		}
	}
}
