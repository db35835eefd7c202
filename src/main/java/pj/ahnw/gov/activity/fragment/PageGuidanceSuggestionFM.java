/*
 * Shows a pull-to-refresh list of news items from one server method, filtered by an optional
 * keyword and category, and opens a detail page when an item is tapped. Every fetch goes through
 * getDataFromServer, which sends the keyword, the category id and two time cursors held in fields.
 * Pull-down blanks lastTime, pull-up blanks startTime, and a search or category change blanks
 * both. onRequestSuccess reads which cursor is still set to decide whether the reply is prepended,
 * appended or replaces the list.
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
import pj.ahnw.gov.activity.adapter.GuidanceSuggestionListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageGuidanceSuggestionFM extends BaseFragment {
	private GuidanceSuggestionListViewAdapter proposalAdapter;
	// 当前显示的所有新闻列表
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();
	PullToRefreshListView refreshListView;
	private ListView listView;

	// 新闻分类列表
	private List<TypeModel> typeModels = null;

	// 当前选择的分类
	private TypeModel currentType;

	// 搜索关键词
	private String searchContent = null;

	// 从服务器拉取的最新数据时间
	private String startTime;

	// 从服务器拉取的历史数据时间
	private String lastTime;

	/**
	 * Pattern is month-day and hour:minute, used for the last-updated label on the pull header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private View contentView;

	/** 是否为搜索内容请求 **/
	private boolean ifSearch = false;

	/** 本次请求类型1历史2最新3搜索 **/
	private int requestType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so on later calls it is first detached from its old parent,
		// because Android will not add a view that already has one; initView, and with it the
		// first request, runs only when the view is first inflated.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_guidance_suggestion,
					null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.regionalandindustry_proposal_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		// Each pull blanks the opposite cursor before requesting, so the cursor left set tells
		// onRequestSuccess where the reply goes: pull-down keeps startTime and prepends, pull-up
		// keeps lastTime and appends.
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lastTime = "";
						requestType = 2;
						getDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						startTime = "";
						requestType = 1;
						getDataFromServer();
					}
				});
		listView = refreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(R.color.bcch5);
		// With both cursors blank and no adapter yet, the first reply builds the list from
		// scratch.
		lastTime = "";
		startTime = "";
		getDataFromServer();
	}

	/**
	 * http请求成功调用
	 * 
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The dialog, both refresh indicators and the label are finished up front, so they end
		// even when the reply is empty.
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		if (results == null || results.size() == 0) {
			// requestType stays -1 until a pull or search sets it, so an empty first load shows no
			// toast, and after a category change the toast follows whichever request last set it.
			switch (requestType) {
			case 1:
				Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "对不起，没有搜索到您想的找新闻", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		} else if (results != null && results.size() > 0) {
			// Each result map becomes a NewsModel through NewsModel.initWithMap, in the server's
			// order.
			List<NewsModel> models = new ArrayList<NewsModel>();
			Map<String, Object> map = null;
			for (int i = 0; i < results.size(); i++) {
				map = results.get(i);
				models.add(NewsModel.initWithMap(map));
			}
			// The first non-empty reply builds the adapter and the click listener; later replies
			// go through the merge branch below.
			if (proposalAdapter == null) {
				currentModels.clear();
				currentModels = models;
				proposalAdapter = new GuidanceSuggestionListViewAdapter(
						currentModels, 1,
						listView);
				// 显示数据
				listView.setAdapter(proposalAdapter);
				// 设置itemclick
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The listener reads the currentModels field at click time, so it still
					// follows the list after a replace swaps in a new object; the tapped item is
					// passed to NewsDetailFM under the key newsmodel.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 新闻详细页面
						NewsModel newsModel = currentModels.get(position);
						NewsDetailFM fm = new NewsDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsmodel", newsModel);
						listener.skipFragment(fm, bundle);
					}
				});
			} else {
				// lastTime is checked first. Example: the top item has time A and the bottom item
				// time Z; a pull-up sent lasttime Z with starttime blank, so the reply goes after
				// Z; a pull-down sent starttime A with lasttime blank, so it goes before A; a
				// search or category change sent both blank, so the list is replaced.
				if (lastTime != null && !lastTime.equals("")) {// 上拉获取历史
					currentModels.addAll(models);
				} else if (startTime != null && !startTime.equals("")) {// 下拉更新最新数据
					currentModels.addAll(0, models);
				} else {// 搜索数据 初始化
					currentModels.clear();
					currentModels = models;
				}
				// The adapter is given the list again because the replace branch makes
				// currentModels a new list object.
				proposalAdapter.setModels(currentModels);
				proposalAdapter.notifyDataSetChanged();// 更新数据
			}
			if (currentModels.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				setLastUpdateTime();// 设置最后更新时间
				WaitDialog.cancel();
			}
		}
		// The next pull uses the times of the bottom and top items as cursors, after every reply,
		// so the one a pull cleared is back when nothing came.
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;// 最后记录最下面数据新闻的time
			startTime = currentModels.get(0).time;// 最后记录最上面数据新闻的time
		}
		return;
	}

	/**
	 * Labels the pull header with the current time in mDateFormat's pattern.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Returns an empty string for a time of 0, and the formatted local time otherwise.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 获取http请求数据，并发起http请求
	 * 
	 */
	private void getDataFromServer() {
		// Null fields are turned into empty strings and written back, so after any request the
		// keyword and both cursors are non-null; an empty cursor is sent as an empty value.
		searchContent = searchContent == null ? "" : searchContent;
		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("searchcontent", searchContent);
		dataParams.put("starttime", startTime);
		dataParams.put("lasttime", lastTime);
		dataParams.put("city", "合肥");
		// typeid stays empty until a category is chosen through onTypeSelected.
		dataParams.put("typeid", currentType == null ? "" : currentType.id);
		// combParams builds the request parameters from the getGuidanceSuggestion method name and
		// this data map; the RequestTag identifies this request.
		Map<String, String> params = HttpUtil.combParams("getGuidanceSuggestion", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getGuidanceSuggestion);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// A pull blanked one cursor, and restoring both from the list keeps the next pull from
		// being taken as a replace. Example: a failed pull-down leaves lastTime blank, and a
		// following pull-up would then blank startTime too.
		if (currentModels.size() > 0) {
			lastTime = currentModels.get(currentModels.size() - 1).time;
			startTime = currentModels.get(0).time;
		}
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// Shows the server's message when there is one, and a generic failure text otherwise.
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// The keyword stays in searchContent, so later pulls and category changes remain filtered
		// by it; clearing both cursors makes the reply replace the list.
		ifSearch = true;
		searchContent = searhcContent;
		lastTime = "";
		startTime = "";
		requestType = 3;
		getDataFromServer();
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The passed controller is ignored; a SingleTypeController is built with this fragment as
		// its listener and typeModels as its choices.
		BaseRightTypeController c = new SingleTypeController();
		c.setListener(this);
		c.setTypes(typeModels);
		super.showTypeView(c);
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// Both cursors are cleared so the reply replaces the list, and requestType is left as it
		// was. changeRightViewState runs right after the request is sent, without waiting for the
		// reply.
		currentType = type;
		lastTime = "";
		startTime = "";
		getDataFromServer();
		listener.changeRightViewState();
	}
}
