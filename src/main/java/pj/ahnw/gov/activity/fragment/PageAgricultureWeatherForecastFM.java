/*
 * Shows a pull-to-refresh list of agricultural weather forecast news for a fixed city, fetched
 * with "getAgricultureWeatherForecasts". Two time cursors taken from the list's ends steer paging:
 * startTime is the last item's time and lastTime the first item's. A pull clears one cursor, a
 * search clears both, and onRequestSuccess uses whichever cursor is still set to decide whether
 * new rows are appended, prepended or replace the list. Both the success and error paths then
 * reset the two cursors from the list's ends. Tapping a row opens NewsDetailFM with that row's
 * model.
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
import pj.ahnw.gov.activity.adapter.AgricultureWeatherForecastListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageAgricultureWeatherForecastFM extends BaseFragment {
	private View contentView;
	PullToRefreshListView refreshListView;
	private List<NewsModel> currentModels = new ArrayList<NewsModel>();

	private String lastTime; // 上一次拉取第一条时间
	private String startTime; // 上一次拉取最后一条时间
	private AgricultureWeatherForecastListViewAdapter regionalAdapter;
	private ListView listView;
	private String searchContent = null;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * 1 marks a pull-down and 2 a pull-up. The initial value -1 makes an empty reply show no
	 * toast.
	 */
	private int requestType = -1;// 请求类型，3为搜索请求
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once; on later calls it is detached from its old parent and returned
		// with its list intact.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_agriculture_weather_forecast, null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		// 下拉刷新View
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.regional_forecast_listview);
		// Pull-up loading is enabled, but loading on scroll is turned off, so further pages load
		// only on an explicit pull.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing startTime leaves only lastTime set, so onRequestSuccess inserts the
				// reply above the existing rows.
				startTime = "";
				requestType = 1;
				getDataFromServer(searchContent,startTime,lastTime);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing lastTime leaves only startTime set, so onRequestSuccess appends the
				// reply below the existing rows.
				lastTime = "";
				requestType = 2;
				getDataFromServer(searchContent,startTime,lastTime);
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		// The first request goes out with both cursors null, which getDataFromServer sends as
		// empty strings.
		getDataFromServer(searchContent,startTime,lastTime);
		WaitDialog.show(getActivity());
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Both refresh indicators are stopped whichever pull started the request.
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// 设置更新时间
		setLastUpdateTime();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		if (results != null && results.size() != 0) {
			if (results != null && results.size() > 0) {
				List<NewsModel> models = new ArrayList<NewsModel>();
				for (Map<String, Object> map : results) {
					NewsModel model = NewsModel.initWithMap(map);
					models.add(model);
				}
				// The first reply that contains data creates the adapter and the row-click
				// listener, and becomes the whole list.
				if (regionalAdapter == null) {
					currentModels.clear();
					currentModels = models;
					regionalAdapter = new AgricultureWeatherForecastListViewAdapter(currentModels,listView);
					listView.setAdapter(regionalAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The position indexes the currentModels field, which always refers to
							// the list last given to the adapter.
							NewsModel newsModel = currentModels.get(position);
							NewsDetailFM fm = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", newsModel);
							listener.skipFragment(fm, bundle);
						}
					});
				} else {
					// For example, with rows timed T1 (first) to T5 (last), a pull-up keeps
					// startTime = T5 and appends the new rows. A pull-down keeps lastTime = T1 and
					// inserts the new rows at index 0. A search leaves both cursors empty, so the
					// reply replaces the list.
					if (startTime != null && !startTime.equals("")) {
						currentModels = regionalAdapter.getModels();
						currentModels.addAll(models);
					} else if (lastTime != null && !lastTime.equals("")) {
						currentModels = regionalAdapter.getModels();
						currentModels.addAll(0, models);
					} else {
						currentModels = models;
					}
					regionalAdapter.setModels(currentModels);
					regionalAdapter.notifyDataSetChanged();
				}
			} else {
				switch (requestType) {
				case 1:
					Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "对不起，没有搜索到您想的找新闻", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			if (currentModels.size() != 0) {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				// 设置更新时间
				setLastUpdateTime();
				WaitDialog.cancel();
			}
		} else { // 返回数据为空,停止加载
			// An empty reply leaves the list unchanged and shows a toast chosen by the kind of
			// request.
			switch (requestType) {
			case 1:
				Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "对不起，没有搜索到您想的找新闻",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		// The cursors are the list's ends after every reply, so the one a pull cleared is back
		// when nothing came.
		if (currentModels.size() > 0) {
			startTime = currentModels.get(currentModels.size() - 1).time;
			lastTime = currentModels.get(0).time;
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * The caller passes the startTime field as lasttime and the lastTime field as starttime, so
	 * each cursor is sent under the key of the opposite name. Either cursor, if null, is sent as
	 * an empty string.
	 */
	private void getDataFromServer(String searchcontent,String lasttime,String starttime) {
		String searchContent = searchcontent;
		if (searchContent == null) {
			searchContent = "";
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("searchcontent", searchContent);
		dataParams.put("city", "合肥");
		if (starttime == null) {
			starttime = "";
		}
		if (lasttime == null) {
			lasttime = "";
		}
		dataParams.put("lasttime", lasttime);
		dataParams.put("starttime", starttime);
		Map<String, String> params = HttpUtil.combParams("getAgricultureWeatherForecasts", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,RequestTag.getAgricultureWeatherForecasts);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// Restores the cursor that the failed pull cleared, so the next pull still has both list
		// ends to work from.
		if (currentModels.size() > 0) {
			startTime = currentModels.get(currentModels.size() - 1).time;
			lastTime = currentModels.get(0).time;
		}
		// Shows the server's error message when there is one, and a generic failure text
		// otherwise.
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Clearing both cursors makes the reply replace the list. The search text is kept, so
		// later pulls stay filtered by it, and requestType 3 selects the no-results toast.
		startTime = "";
		lastTime = "";
		searchContent = searhcContent;
		requestType = 3;
		getDataFromServer(searhcContent,startTime,lastTime);
	}
}
