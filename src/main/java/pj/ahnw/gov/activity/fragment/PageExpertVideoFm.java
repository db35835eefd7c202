/*
 * Shows a pull-to-refresh list of expert videos that can be narrowed by type or by search text.
 * The first onCreateView inflates the layout and sets isInit. The next onResume reads the cached
 * type list on a worker thread and, after one second, posts it to cacheHandler. On the main
 * thread, cacheHandler builds the views, starts the first video fetch, and either replays the
 * cached types through onRequestSuccess or requests them from the server. onRequestSuccess handles
 * video pages, merged by the lastTime/startTime cursors, and type lists, split into parent and
 * child lists for the type picker and written back to the cache. Picking a type or searching
 * resets the cursors and reloads; tapping a row opens ExpertVideoPlayFM.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import pj.ahnw.gov.activity.adapter.ExpertVideoAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/***
 * 农业在线视频界面
 */
public class PageExpertVideoFm extends BaseFragment implements View.OnClickListener {

	private View contentView;
	/**
	 * Built from types and fatherTypes when a type reply is handled; together with fatherTypes it
	 * stays null until then and is handed to TwoTypeController in showTypeView.
	 */
	private List<List<TypeModel>> childTypes;
	private List<TypeModel> fatherTypes;
	/**
	 * Static, so one parsed type list is shared by all instances of this page and is replaced on
	 * each type reply.
	 */
	private static List<TypeModel> types;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView refreshListView;

	VideoModel model;
	List<VideoModel> models;
	private ExpertVideoAdapter adapter;
	private List<VideoModel> allModels;
	private TextView titleTV;

	private Button typeBtn, searchBtn, backBtn;

	/**
	 * Null means no type filter; getDataFromServer then sends typeid -1.
	 */
	private TypeModel currentType;
	private ListView listView;
	private String lastTime;
	private String startTime;
	private String searchContent;
	/**
	 * True only after the view was freshly inflated; onResume consumes it so the cache load and
	 * first fetch run once per inflation.
	 */
	private boolean isInit = false;
	private boolean isRefreshing = false;
	private boolean ifSearch = false;
	private int requestType = -1;// 1--点击类型时请求数据，3--搜索时请求数据

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the worker thread starts, so a second onResume does not start
		// another load.
		if (isInit) {
			isInit = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResponseOwn response = FileCacheUtil.getResponseFromCache(RequestTag.getVideoTypes);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = response;
					try {
						// The message is posted one second after the cache read, so view setup and
						// the first fetch happen at least that long after onResume.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listener.changeBg(R.drawable.video_background);
		if (contentView != null) {
			// A reused view keeps its list and adapter, so onResume must not repeat the cache load
			// and first fetch.
			isInit = false;
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			isInit = true;
			NavigationUtil.updateLastTime(10);
			contentView = inflater.inflate(R.layout.page_expert_video, null);
		}

		return contentView;

	}

	/**
	 * Reads every widget from contentView, not from the argument. It applies the styles from
	 * AhnwApplication.styleModel, wires the pull-to-refresh callbacks and starts the first video
	 * fetch; cacheHandler calls it once contentView exists.
	 */
	private void initView(View view) {
		typeBtn = (Button) contentView.findViewById(R.id.show_type_btn);
		typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
		searchBtn = (Button) contentView.findViewById(R.id.show_search_btn);
		searchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		titleTV.setText("在线视频");
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		typeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.expert_video_gv);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("向下拖动动刷新数据...");
				// Pulls are ignored while a request is outstanding. isRefreshing is set in
				// getDataFromServer and cleared when a video response succeeds or fails.
				if (!isRefreshing) {
					lastTime = "";
					getDataFromServer(currentType, searchContent, startTime, lastTime);

				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("向上滑动加载更多...");
				if (!isRefreshing) {
					// 加载更多时， 从根据最后更新时间来加载
					startTime = "";
					getDataFromServer(currentType, searchContent, startTime, lastTime);

				}
			}
		});

		listView = refreshListView.getRefreshableView();
		// If the divider drawable cannot be loaded, the list keeps its default divider.
		try {
			listView.setDivider(getResources().getDrawable(R.color.gray4));
		} catch (Exception e) {
		}
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		// First fetch: currentType is null, so typeid is -1, and the null cursors go out as empty
		// strings.
		getDataFromServer(currentType, searchContent, startTime, lastTime);
		WaitDialog.show(getActivity());

	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.recycleAllBitmap(true);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Video pages and the type list arrive through the same callback and are told apart by
		// requestTag.
		if (response.requestTag == RequestTag.getExpertVideos) {
			WaitDialog.cancel();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			isRefreshing = false;

			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			// An empty page leaves the label untouched, and the list too unless it would replace it;
			// the cursors are the list's ends again.
			if (results == null || results.size() == 0) {
				// Both cursors empty means a fresh load (first load, type change or search). For
				// example, picking a type with no videos empties the list, while a pull that
				// brings nothing keeps the current items.
				if (adapter != null && (lastTime == null || lastTime.equals(""))
						&& (startTime == null || startTime.equals(""))) {
					allModels = new ArrayList<VideoModel>();
					adapter.recycleAllBitmap(false);
					adapter.setModels(allModels);
					adapter.notifyDataSetChanged();
				}
				if (allModels != null && allModels.size() > 0) {
					lastTime = allModels.get(allModels.size() - 1).time;
					startTime = allModels.get(0).time;
				}
				return;
			}

			models = new ArrayList<VideoModel>();

			for (Map<String, Object> map : results) {

				models.add(VideoModel.initWithMap(map));
			}

			if (models.size() > 0) {
				// The first non-empty page creates the adapter and the row click listener;
				// allModels is the list the adapter was built with.
				if (adapter == null) {
					allModels = models;
					adapter = new ExpertVideoAdapter(models, listView);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

							// The row position indexes allModels, which always holds the list last
							// given to the adapter.
							model = allModels.get(position);

							ExpertVideoPlayFM fm = new ExpertVideoPlayFM();
							Bundle bundle = new Bundle();

							bundle.putSerializable("model", model);
							listener.skipFragment(fm, bundle);
						}
					});
				} else {
					// lastTime set (pull up) appends and startTime set (pull down) prepends;
					// otherwise the page replaces the list, and the old items' bitmaps are
					// recycled first.
					if (lastTime != null && !lastTime.equals("")) {
						allModels = adapter.getModels();
						allModels.addAll(models);

					} else if (startTime != null && !startTime.equals("")) {
						allModels = adapter.getModels();
						allModels.addAll(0, models);
					} else {
						allModels = models;
						adapter.recycleAllBitmap(false);
					}

					adapter.setModels(allModels);
					adapter.notifyDataSetChanged();

				}
			}
			if (allModels == null || allModels.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}

			// The cursors become the merged list's last and first item times for the next pull up
			// and pull down.
			lastTime = allModels.get(allModels.size() - 1).time;
			startTime = allModels.get(0).time;

			setLastUpdateTime();

		} else if (response.requestTag == RequestTag.getVideoTypes) {
			// Each type reply rebuilds the parent and child lists for the picker and stores the
			// raw response text under the tag's string form.
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			types = new ArrayList<TypeModel>();
			for (Map<String, Object> map : results) {

				types.add(TypeModel.initWithMap(map));
			}
			types.size();
			fatherTypes = TypeModel.getFathersFromAllTypes(types);
			childTypes = TypeModel.getChildsFromAllTypesAndFathers(types, fatherTypes);
			FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag + "");
		}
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

	/**
	 * Null search text and null cursors go out as empty strings; the parameters are local copies,
	 * so the caller's fields stay unchanged. isRefreshing stays true until a video response
	 * succeeds or fails.
	 */
	private void getDataFromServer(TypeModel type, String searchContent, String startTime, String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		if (type != null) {
			dataParams.put("typeid", type.id + "");
		} else {
			dataParams.put("typeid", -1 + "");
		}
		dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
		startTime = startTime == null ? "" : startTime;
		lastTime = lastTime == null ? "" : lastTime;
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getExpertVideos", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getExpertVideos);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// 重新从服务端获取数据
		ifSearch = true;
		// A search clears the type filter and both cursors, so the request carries only the search
		// text with typeid -1 and the reply replaces the list.
		lastTime = "";
		startTime = "";
		currentType = null;
		searchContent = searhcContent;
		requestType = 3;
		WaitDialog.show(getActivity(), "正在搜索数据...");
		getDataFromServer(currentType, searhcContent, startTime, lastTime);
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The passed controller is ignored; each call builds a new TwoTypeController from the
		// current parent and child lists.
		controller = new TwoTypeController();
		controller.setListener(this);
		((TwoTypeController) controller).setTypes(fatherTypes, childTypes);
		super.showTypeView(controller);
	}

	/**
	 * A Handler made with no looper argument uses the looper of the thread that creates the
	 * fragment, so handleMessage runs there rather than on the cache thread.
	 */
	private Handler cacheHandler = new Handler() {
		public void handleMessage(Message msg) {
			// If the fragment has been detached by the time the delayed message arrives, nothing
			// is set up.
			if (getActivity() == null) {
				return;
			}
			initView(contentView);
			ResponseOwn response = (ResponseOwn) msg.obj;
			// With no cached data the type list is requested from the server; otherwise the cached
			// response goes through onRequestSuccess as if it had just arrived.
			if (response == null || response.data == null) {
				Map<String, String> typeParams = HttpUtil.combParams("getVideoTypes", null);
				requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", typeParams, RequestTag.getVideoTypes);
			} else {
				onRequestSuccess(response);
			}
		};
	};

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// Only a failed video request resets the spinner, the pull state and the cursors; every
		// failure, including a failed type request, shows a toast.
		if (response.requestTag == RequestTag.getExpertVideos) {
			WaitDialog.cancel();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			isRefreshing = false;
			if (allModels != null && allModels.size() > 0) {
				lastTime = allModels.get(allModels.size() - 1).time;
				startTime = allModels.get(0).time;
			}
		}
		if (null != response.errorMessage && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// Picking the already-selected type does not reload. For example, with type id "3"
		// selected, picking "3" again only toggles the right view, while picking "5" clears the
		// search and cursors and refetches.
		if (currentType == null || !currentType.id.equals(type.id)) {
			currentType = type;
			searchContent = "";
			startTime = "";
			lastTime = "";
			WaitDialog.show(getActivity(), "正在切换视频类型...");
			requestType = 1;
			getDataFromServer(currentType, searchContent, startTime, lastTime);
		}
		// The right-side type view is toggled whether or not the type changed.
		listener.changeRightViewState();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
			case R.id.back_btn:
				listener.back();
				break;
			case R.id.show_search_btn:
				showSearchDialog();
				break;
			case R.id.show_type_btn:
				showTypeView(null);
				break;
			default:
				break;
		}
	}
}
