/*
 * Shows a pull-to-refresh list of featured enterprises loaded from the server in batches, with
 * keyword search, and opens a detail fragment for a tapped row. The fields startTime and lastTime
 * hold the times of the first and last rows shown. A pull down clears lastTime and sends
 * startTime, a pull up clears startTime and sends lastTime, and a search clears both.
 * onRequestSuccess reads which bound is still set to decide whether to prepend, append or replace,
 * then resets both bounds from the merged list, while requestType picks the toast for an empty
 * reply.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import pj.ahnw.gov.activity.adapter.EnterpriseFamousAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class FamousenterpriseFM extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private View view;
	private Button backBtn, showSearchBtn;
	private TextView titleTV;

	/**
	 * Formats the pull-to-refresh "last updated" label, for example 03-05 14:30.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private boolean isRefreshing = false;

	/**
	 * startTime is the time of the first row shown and lastTime the time of the last; a null bound
	 * is sent as an empty string, and searchContent keeps the last keyword for every later
	 * request.
	 */
	private String startTime, lastTime, searchContent;

	private PullToRefreshListView refreshListView;
	private ListView famousLV;
	private EnterpriseFamousAdapter famousAdapter;
	private List<EnterpriseFamousModel> models;
	private EnterpriseFamousModel model;

	// 服务端数据被解析成这些数据
	List<EnterpriseFamousModel> eModels;

	// 请求类型，3 表示搜索
	private int requestType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused; on later calls it is first
		// detached from its former parent, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fm_enterprise_famous, null);
			initView(view);
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null)
				vg.removeView(view);
		}

		// The back and search listeners are set again on every call, including when the cached
		// view is reused.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.back();
			}
		});

		showSearchBtn = (Button) view.findViewById(R.id.show_search_btn);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		showSearchBtn.setOnClickListener(this);

		return view;
	}

	

	@Override
	public void onDestroy() {
		// The adapter exists only after the first non-empty reply, so there may be no bitmaps to
		// release.
		if(famousAdapter != null)
			famousAdapter.recycleAllBitmap();
		super.onDestroy();
	}



	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.famous_back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.famous_listview);
		// Pulling from the bottom loads more rows; loading on scroll alone is turned off.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With lastTime cleared, only startTime is set, and onRequestSuccess reads
						// that as a pull down and puts the reply at the front.
						lastTime = "";
						requestType = 1;
						getDataFromServer(searchContent, startTime, lastTime);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With startTime cleared, only lastTime is set, so the reply is appended
						// at the end.
						startTime = "";
						requestType = 2;
						getDataFromServer(searchContent, startTime, lastTime);
					}
				});
		famousLV = refreshListView.getRefreshableView();
		famousLV.setSelector(R.color.transparent);
		famousLV.setCacheColorHint(0);
		famousLV.setDivider(new ColorDrawable(getResources().getColor(R.color.list)));
		famousLV.setDividerHeight(1);
		// First load: every field is still null, so all three parameters go out as empty strings.
		getDataFromServer(searchContent, startTime, lastTime);
		WaitDialog.show(getActivity());

		// Resets both refresh headers; the first request is shown by the wait dialog instead.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();

	}

	@Override
	public void onRequestSuccess(ResponseOwn responseOwn) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();

		List<Map<String, Object>> mapLists = (List<Map<String, Object>>) responseOwn.data
				.get("results");
		// An empty or missing result leaves the list unchanged and sets both time bounds from it
		// again. It shows a toast chosen by requestType: 1 pull down, 2 pull up, 3 search.
		if (mapLists == null || mapLists.size() == 0) {
			// A pull cleared one bound before asking, so both are restored from the current list;
			// the next pull then still sends the right row's time.
			if (eModels != null && eModels.size() > 0) {
				lastTime = eModels.get(eModels.size() - 1).time;
				startTime = eModels.get(0).time;
			}
			switch (requestType) {
			case 1:
				Toast.makeText(context, "没有更多商家了", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "没有更多商家了", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "对不起，没有搜索到您想要找的商家", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			return;
		}

		// Each result map becomes one model, kept in server order.
		models = new ArrayList<EnterpriseFamousModel>();
		for (Map<String, Object> map : mapLists) {
			EnterpriseFamousModel efModels = EnterpriseFamousModel
					.initWithMap(map);
			models.add(efModels);
		}

		if (models.size() > 0) {
			// On the first non-empty reply, the parsed list becomes both eModels and the adapter's
			// list, and the adapter also acts as the scroll listener.
			if (famousAdapter == null) {
				eModels = models;
				famousAdapter = new EnterpriseFamousAdapter(models, famousLV);
				famousLV.setOnScrollListener(famousAdapter);
				famousLV.setAdapter(famousAdapter);
				famousLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						FamousAdviceFM famousAdviceFM = new FamousAdviceFM();
						Bundle bundle = new Bundle();
						// eModels is set to the adapter's list after every merge, so position
						// picks the tapped row.
						bundle.putSerializable("model", eModels.get(position));
						listener.skipFragment(famousAdviceFM, bundle);
					}
				});
			} else {
				// 上拉加载追加到末尾，下拉刷新插入到开头
				if (lastTime != null && !lastTime.equals("")) {
					// Appends to the list in place: a shown list [a, b] and a reply [c] give [a,
					// b, c].
					eModels = famousAdapter.getEfModels();
					eModels.addAll(models);
				} else if (startTime != null && !startTime.equals("")) {
					eModels = famousAdapter.getEfModels();
					eModels.addAll(0, models);
				} else {
					// Both bounds are empty, as after a search, so the reply replaces the whole
					// list.
					eModels = models;
				}
				famousAdapter.setEfModels(eModels);
				famousAdapter.notifyDataSetChanged();

			}
			// The next pull down then sends the first row's time, and the next pull up sends the
			// last row's time.
			lastTime = eModels.get(eModels.size() - 1).time;
			startTime = eModels.get(0).time;

			if (eModels.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();

			setLastUpdateTime();
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 取数据
	 * 
	 * @param searchKeyword
	 * @param startTime
	 * @param lastTime
	 */
	private void getDataFromServer(String searchKeyword, String startTime,
			String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// A null keyword is sent as an empty string, and so are the null time bounds below;
		// starttime and lasttime are always sent.
		dataParams.put("searchcontent",
				searchKeyword == null ? "" : searchKeyword);
		// These reassignments change only the parameters, not the fields of the same name.
		startTime = startTime == null ? "" : startTime;
		lastTime = lastTime == null ? "" : lastTime;
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		java.util.Map<String, String> params = HttpUtil.combParams(
				"getEnterpriseFamous", dataParams);
		requestHandler.sendHttpRequestWithParam("http://data.example/dataSrv/AppApi.asmx/Service",
				params, RequestTag.getEnterpriseFamous);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Clearing both bounds makes the reply replace the list. The keyword is kept, so later
		// pulls stay within the search.
		lastTime = "";
		startTime = "";
		searchContent = searhcContent;
		requestType = 3;
		WaitDialog.show(getActivity(), "正在搜索数据...");
		getDataFromServer(searhcContent, startTime, lastTime);
	}

	@Override
	public void onRequestError(ResponseOwn responseOwn) {
		super.onRequestError(responseOwn);
		// A failed pull has already cleared one bound, so both are restored from the list to keep
		// the next pull aimed at the correct end.
		if (eModels != null && eModels.size() > 0) {
			lastTime = eModels.get(eModels.size() - 1).time;
			startTime = eModels.get(0).time;
		}
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

}
