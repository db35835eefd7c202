/*
 * Shows a paged, pull-to-refresh list of supply and demand entries that can be filtered by type
 * and by search text. Every load goes through getDataFromServer with two time cursors. Pull down
 * sends only startTime, and the reply is put in front of the list. Pull up sends only lastTime,
 * and the reply is added at the end. Sending neither replaces the list. onRequestSuccess merges
 * the reply into goodsModels and then resets both cursors to the list's ends. onRequestError
 * restores them, so the cursor that a pull handler cleared is not lost.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.BuyDetailAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class SellFM extends BaseFragment implements View.OnClickListener {

	private static List<TypeModel> types;
	private List<TypeModel> fatherTypes;
	private List<List<TypeModel>> childTypes;

	private TypeModel currentType;
	private String searchContent;
	/**
	 * Time values of the current first and last entries; clearing one of them picks the direction
	 * of the next load in onRequestSuccess.
	 */
	private String lastTime, startTime;
	List<GoodsContentModel> goodsModels;
	private List<GoodsContentModel> models;

	private View view;

	private ListView buyLV;
	private PullToRefreshListView refreshListView;
	/**
	 * Used only for the pull-to-refresh "last updated" label, e.g. a current time of 3 March 14:05
	 * prints as 03-14 style "03-03 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	private BuyDetailAdapter detailAdapter;
	private boolean isRefreshing = false;
	private int requestType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is reused on later calls and detached from its old parent, because Android
		// refuses to add a view that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fm_buy, null);
			initView(view);
		} else {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void initView(View contentView) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.buy_listview);

		// Loading more is triggered by pulling up past the end, not by scrolling to the bottom.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing lastTime makes the next reply count as newer entries and be
						// prepended.
						lastTime = "";
						getDataFromServer(currentType, searchContent, startTime,
								lastTime);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing startTime makes the next reply count as older entries and be
						// appended.
						startTime = "";
						getDataFromServer(currentType, searchContent, startTime,
								lastTime);
					}
				});
		buyLV = refreshListView.getRefreshableView();
		buyLV.setSelector(R.color.transparent);
		buyLV.setCacheColorHint(0);
		// On first load every cursor and filter is null, and getDataFromServer turns each into an
		// empty string, so this fetches the first page.
		getDataFromServer(currentType, searchContent, startTime, lastTime);
		WaitDialog.show(getActivity());
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		if (results != null && results.size() != 0) {
			models = new ArrayList<GoodsContentModel>();
			for (Map<String, Object> data : results) {
				models.add(GoodsContentModel.initWithMap(data));

			}
			if (models.size() > 0) {
						// The first non-empty reply creates the adapter; the row listener reads
						// goodsModels, which must therefore always point to the list the adapter
						// shows.
						if (detailAdapter == null) {
							goodsModels = models;
							detailAdapter = new BuyDetailAdapter(
									models);
							buyLV.setAdapter(detailAdapter);
							buyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									EnterpriseDetailFM fragment = new EnterpriseDetailFM();
									Bundle bundle = new Bundle();
									bundle.putSerializable("model", goodsModels.get(position));
									listener.skipFragment(fragment, bundle);

								}
							});
						} else {
							// Example: the list holds entries with times A (first) to Z (last); a
							// pull down sends starttime A, and its reply is inserted before A. A
							// pull up sends lasttime Z, and its reply goes after Z. A new search
							// or type clears both cursors, and the reply replaces the list.
							if (startTime != null && !startTime.equals("")) {
								goodsModels = detailAdapter.getContentmodels();
								goodsModels.addAll(0, models);
							} else if (lastTime != null && !lastTime.equals("")) {
								goodsModels = detailAdapter.getContentmodels();
								goodsModels.addAll(models);
							} else {
								goodsModels = models;
							}
							detailAdapter.setContentmodels(goodsModels);
							detailAdapter.notifyDataSetChanged();
						}
					}
		} else if ((startTime == null || startTime.equals(""))
				&& (lastTime == null || lastTime.equals(""))) {
			goodsModels = new ArrayList<GoodsContentModel>();
			if (detailAdapter != null) {
				detailAdapter.setContentmodels(goodsModels);
				detailAdapter.notifyDataSetChanged();
			}
		}
		// After every reply, an empty one too, the cursors are the list's ends.
		if (goodsModels != null && goodsModels.size() != 0) {
			lastTime = goodsModels.get(goodsModels.size() - 1).time;
			startTime = goodsModels.get(0).time;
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
		// A time of zero yields an empty label instead of the formatted epoch.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void getDataFromServer(TypeModel type, String searchContent,
			String startTime, String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// typeid comes from the currentType field, not from the type parameter; no selected type
		// sends an empty id.
		if (currentType != null) {
			dataParams.put("typeid", currentType.id);
		} else {
			dataParams.put("typeid", "");
		}
		// These assignments touch only the parameters, so null values become empty strings in the
		// request without changing the fields.
		searchContent = searchContent == null ? "" : searchContent;
		dataParams.put("searchcontent", searchContent);
		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		dataParams.put("type", "2");
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getSupplyDemad",
				dataParams);
		requestHandler.sendHttpRequestWithParam(
				"http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getSupplyDemad);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		lastTime = "";
		startTime = "";
		searchContent = searhcContent;
		WaitDialog.show(getActivity(), "正在搜索数据...");
		requestType = 3;
		getDataFromServer(currentType, searhcContent, startTime, lastTime);
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The passed controller is ignored and replaced by a two-level controller filled with
		// fatherTypes and childTypes as they stand.
		controller = new TwoTypeController();
		controller.setListener(this);
		((TwoTypeController) controller).setTypes(fatherTypes, childTypes);
		super.showTypeView(controller);
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// Reloading happens only when a different type id is chosen; the right panel is toggled
		// either way.
		if (currentType == null || !currentType.id.equals(type.id)) {
			currentType = type;
			searchContent = "";
			startTime = "";
			lastTime = "";
			requestType = 1;
			WaitDialog.show(getActivity(), "正在切换新闻类型...");
			getDataFromServer(currentType, searchContent, startTime, lastTime);
		}
		listener.changeRightViewState();
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// A pull handler cleared one cursor before the request, so on failure both are recomputed
		// from the list's current ends.
		if (goodsModels != null && goodsModels.size() != 0) {
			lastTime = goodsModels.get(goodsModels.size() - 1).time;
			startTime = goodsModels.get(0).time;
		}
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		switch (resId) {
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
