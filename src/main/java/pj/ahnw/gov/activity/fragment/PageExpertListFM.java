/*
 * Shows a pull-to-refresh list of experts, filtered by an optional type and search text, with a
 * side panel for choosing the type. Setup is deferred. onCreateView only inflates; then the first
 * onResume reads cached expert types on a worker thread and posts them to cacheHandler. The
 * handler builds the widgets, sends the first expert request, and either replays the cached types
 * or requests them from the service. onRequestSuccess dispatches on the request tag. Expert
 * results are merged using the startTime/lastTime cursors, and type results become parent and
 * child type lists that are written to the cache. Choosing a different type or searching clears
 * both cursors and reloads.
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.ExpertListAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageExpertListFM extends BaseFragment implements View.OnClickListener {

	private ListView expertLv;
	private Button searchBtn;
	private TextView titleTV;
	private Button typeBtn, backBtn;
	private ExpertListAdapter mAdapter;
	private View contentView;

	/**
	 * Static, so the flat type list is shared by every instance of this fragment. The per-instance
	 * fatherTypes and childTypes are derived from it and handed to the type panel.
	 */
	private static List<TypeModel> types;
	private List<TypeModel> fatherTypes;
	private List<List<TypeModel>> childTypes;
	PullToRefreshListView refreshListView;

	/**
	 * Paging cursors holding the times of the first and last loaded expert. A pull gesture blanks
	 * one of them, and onRequestSuccess uses whichever is still set to decide between appending,
	 * prepending or replacing.
	 */
	public String lastTime;
	public String startTime;
	private String searchContent;

	private List<ExpertModel> models;
	private List<ExpertModel> allModels;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean isRefreshing;
	public TypeModel currentType;

	private int requestType = -1;

	@Override
	public void onResume() {
		super.onResume();
		// isInit is true only right after a fresh inflation. Clearing it here makes the cache load
		// and view setup run once per inflated view, not on every resume.
		if (isInit) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					ResponseOwn response = FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = response;
					try {
						// The worker thread waits about a second before posting, so the UI setup
						// in cacheHandler starts at least that long after resume. An interruption
						// is only logged, and the message is still sent.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
			isInit = false;
		}
	}

	/**
	 * Set by onCreateView: true for a new view, false when the kept view is reused.
	 */
	private boolean isInit = false;

	/**
	 * Created without an explicit Looper, so messages run on the thread that constructed the
	 * fragment. That is what lets handleMessage touch views.
	 */
	private Handler cacheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The fragment may have been detached during the delay; in that case nothing is built
			// or requested.
			if (getActivity() == null) {
				return;
			}

			// initView runs here rather than in onCreateView. refreshListView and expertLv
			// therefore stay null until this message arrives, and the first experts request is
			// sent from inside initView.
			initView(contentView);

			ResponseOwn response = (ResponseOwn) msg.obj;
			// With no usable cache the types are fetched from the service. Otherwise the cached
			// response is fed through onRequestSuccess as if it had just arrived.
			if (null == response || response.data == null) {
				Map<String, String> params = HttpUtil.combParams("getExpertTypes", null);
				requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service",
						params, RequestTag.getExpertTypes);
			} else {
				onRequestSuccess(response);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (contentView != null) {
			// A reused view is already set up, so onResume must not load the cache or build the
			// widgets again.
			isInit = false;
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		} else {
			isInit = true;
			contentView = inflater.inflate(R.layout.page_expert_list, null);
			return contentView;
		}

	}

	private void initView(View view) {
		searchBtn = (Button) contentView.findViewById(R.id.show_search_btn);
		searchBtn.setOnClickListener(this);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setText("专家库");

		typeBtn = (Button) contentView.findViewById(R.id.show_type_btn);
		typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
		searchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		backBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);

		refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.page_expert_lv);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);

		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastTime = "";
				getDataFromServer(currentType, searchContent, startTime, lastTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				startTime = "";
				getDataFromServer(currentType, searchContent, startTime, lastTime);
			}
		});
		expertLv = refreshListView.getRefreshableView();
		expertLv.setSelector(R.color.transparent);
		expertLv.setCacheColorHint(0);
		// The first load has no type and no cursors, so it goes out with typeid -1 and empty time
		// parameters.
		getDataFromServer(currentType, searchContent, startTime, lastTime);
		WaitDialog.show(getActivity());
	}

	@Override
	public void onDestroy() {
		// The adapter is only created after the first non-empty experts response, so it can still
		// be null here.
		if (mAdapter != null) {
			mAdapter.recycleAllBitmap(true);
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		if (response.requestTag == RequestTag.getExperts) {
			WaitDialog.cancel();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			// An empty result with both cursors blank means a fresh query, such as a type switch
			// or a search, found nothing. The list is emptied so the previous experts do not stay
			// on screen. For a pull gesture, the cursors are instead rebuilt from the remaining
			// rows so the blanked one is usable again.
			if (results == null || results.size() == 0) {
				if (mAdapter != null && (lastTime == null || lastTime.equals(""))
						&& (startTime == null || startTime.equals(""))) {
					allModels = new ArrayList<ExpertModel>();
					mAdapter.recycleAllBitmap(false);
					mAdapter.setModels(allModels);
					mAdapter.notifyDataSetChanged();
				}
				if (allModels != null && allModels.size() > 0) {
					lastTime = allModels.get(allModels.size() - 1).time;
					startTime = allModels.get(0).time;
				}
				return;
			}
			if (results == null || results.size() <= 0) {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				return;
			}

			models = new ArrayList<ExpertModel>();
			for (Map<String, Object> data : results) {
				models.add(ExpertModel.initWithMap(data));
			}
			if (models.size() <= 0) {
				return;
			}
			// The adapter also receives the ListView and is registered as its scroll listener. The
			// click handler reads allModels, which the later branches keep pointing at the list
			// the adapter shows.
			if (mAdapter == null) {
				allModels = models;
				mAdapter = new ExpertListAdapter(models, expertLv);
				expertLv.setAdapter(mAdapter);
				expertLv.setOnScrollListener(mAdapter);

				expertLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ExpertDetailFM fragment = new ExpertDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", (Serializable) allModels.get(position));
						listener.skipFragment(fragment, bundle);
					}
				});

			} else {
				// Example: after a pull-up only lastTime is set, so the new experts are appended.
				// After a pull-down only startTime is set, so they are inserted at index 0. After
				// a type switch or search both are blank, so the list is replaced and the old
				// rows' bitmaps are recycled first.
				if (lastTime != null && !lastTime.equals("")) {
					allModels = mAdapter.getModels();
					allModels.addAll(models);
				} else if (startTime != null && !startTime.equals("")) {
					allModels = mAdapter.getModels();
					allModels.addAll(0, models);
				} else {
					allModels = models;
					mAdapter.recycleAllBitmap(false);

				}

				mAdapter.setModels(allModels);
				mAdapter.notifyDataSetChanged();
			}

			// Both cursors are reset from the merged list, so the next pull-down sends the first
			// row's time and the next pull-up sends the last row's time.
			lastTime = allModels.get(allModels.size() - 1).time;
			startTime = allModels.get(0).time;

			setLastUpdateTime();
			if (allModels.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
		} else if (response.requestTag == RequestTag.getExpertTypes) {

			// The flat list replaces the static types and is split into parents and their children
			// for the type panel. The raw response text is written to the cache under the request
			// tag's string form, for the next first resume to read.
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			types = new ArrayList<TypeModel>();
			for (Map<String, Object> map : results) {
				types.add(TypeModel.initWithMap(map));
			}

			fatherTypes = TypeModel.getFathersFromAllTypes(types);
			childTypes = TypeModel.getChildsFromAllTypesAndFathers(types, fatherTypes);
			// 文件储存
			FileCacheUtil.writeCacheToLocal(response.responseString, "" + response.requestTag);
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

	private void getDataFromServer(TypeModel currentType, String searchContent, String startTime, String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// A missing type is sent as typeid -1, which is also what every load sends before a type
		// is chosen.
		if (currentType != null) {
			dataParams.put("typeid", currentType.id + "");
		} else {
			dataParams.put("typeid", "-1");
		}
		dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
		// These parameters shadow the fields, so the null-to-empty normalizing here never changes
		// the stored cursors.
		startTime = (startTime == null ? "" : startTime);
		dataParams.put("lasttime", lastTime == null ? "" : lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getExperts", dataParams);
		requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getExperts);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		lastTime = "";
		startTime = "";
		searchContent = searhcContent;
		requestType = 3;
		WaitDialog.show(getActivity(), "正在搜索数据...");
		getDataFromServer(currentType, searhcContent, startTime, lastTime);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Only experts failures are handled here: the dialog and refresh indicators are closed,
		// and the cursor blanked by the gesture is restored from the loaded rows. A failed type
		// request leaves the type lists as they were.
		if (response.requestTag == RequestTag.getExperts) {
			WaitDialog.cancel();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			if (allModels != null && allModels.size() > 0) {
				lastTime = allModels.get(allModels.size() - 1).time;
				startTime = allModels.get(0).time;
			}
		}
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		BaseRightTypeController child = new TwoTypeController();
		child.setListener(this);
		child.setTypes(fatherTypes, childTypes);
		super.showTypeView(child);
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// A reload happens only when the chosen type's id differs from the current one. It clears
		// the search text and both cursors, so the new type's experts replace the list. The
		// right-hand panel state is toggled in either case.
		if (currentType == null || !currentType.id.equals(type.id)) {
			currentType = type;
			searchContent = "";
			startTime = "";
			lastTime = "";
			WaitDialog.show(getActivity(), "正在切换专家类型...");
			requestType = 1;
			getDataFromServer(currentType, searchContent, startTime, lastTime);
		}
		listener.changeRightViewState();
	}

	@Override
	public void onClick(View view) {
		// Routes the header buttons: back leaves the page, search opens the search dialog, and
		// type opens the type panel.
		final int resId = view.getId();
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
