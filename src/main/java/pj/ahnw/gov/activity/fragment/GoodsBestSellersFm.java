/*
 * Shows best-selling goods in a two-column pull-to-refresh grid, loaded in batches keyed by the id
 * of the last item shown. A tapped item's link opens in whatever app handles ACTION_VIEW for it.
 * Each request sends a type id, a search keyword and lastId. A pull down or a new search resets
 * lastId to -1 so the reply replaces the grid, a pull up keeps it so the reply is appended, and
 * each non-empty reply sets lastId to the id of the grid's last item.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.GoodsBestSellersAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshGridView;

public class GoodsBestSellersFm extends BaseFragment implements  View.OnClickListener {

	private View contentView;
	private Button backBtn, searchBtn;
	private TextView titleTV;


	private TypeModel currentType;
	private String searchContent;
	List<GoodsModel> models;
	private boolean isRefreshing = false;
	// 滚动控件、刷新时间的格式化
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshGridView refreshGridView;
	private GridView gridView;
	private GoodsBestSellersAdapter adapter;
	/**
	 * The id of the last item shown, where -1 means start from the top; only values above zero
	 * make a reply append.
	 */
	private int lastId;
	private List<GoodsModel> allModels;
	GoodsModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated again on each call, so any earlier view is first detached from its
		// parent.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			vg.removeView(contentView);
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A value of the wrong type under "model" is caught and logged, and model stays as it
			// was.
			try {
				model = (GoodsModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		contentView = inflater.inflate(R.layout.fm_best_sellers, null);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		searchBtn = (Button) contentView.findViewById(R.id.show_search_btn);

		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.back();
			}
		});

		refreshGridView = (PullToRefreshGridView) contentView
				.findViewById(R.id.goods_best_sellers_gv);
		refreshGridView.setPullLoadEnabled(true);
		refreshGridView.setScrollLoadEnabled(false);
		refreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						System.out.println("向下拖动动刷新数据...");
						// 重置lastid
						lastId = -1;
						// 向下拉动的时候直接取当前的类型分类
						getDataFromServer(currentType, searchContent, lastId);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						System.out.println("向上滑动加载更多...");
						// 从上次最后一条之后继续加载当前分类
						getDataFromServer(currentType, searchContent, lastId);
					}
				});
		gridView = refreshGridView.getRefreshableView();
		gridView.setNumColumns(2);
		gridView.setVerticalScrollBarEnabled(false);
		// Initial load: no type, so typeid -1 is sent, with an empty keyword and lastId -1.
		getDataFromServer(null, "", -1);
		return contentView;

	}

	@Override
	public void onRequestSuccess(ResponseOwn responseOwn) {
		List<Map<String, Object>> mapLists = (List<Map<String, Object>>) responseOwn.data
				.get("results");
		models = new ArrayList<GoodsModel>();
		// responseOwn.data must contain "results", or the loop throws; each map becomes one
		// GoodsModel in server order.
		for (Map<String, Object> map : mapLists) {
			GoodsModel model = GoodsModel.initWithMap(map);
			models.add(model);
		}
		// An empty reply leaves the grid and lastId unchanged. After a non-empty reply the last
		// item's id is parsed with Integer.parseInt, so ids must be decimal integer strings.
		if (models.size() > 0) {
			if (adapter == null) {
				// On the first non-empty reply, the parsed list becomes the adapter's list and the
				// click handler is installed.
				allModels = models;
				adapter = new GoodsBestSellersAdapter(allModels, gridView);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// allModels is set to the adapter's list after every merge, so position
						// picks the tapped item; its link is parsed as a URI and opened with
						// ACTION_VIEW.
						GoodsModel goods = allModels.get(position);
						Uri uri = Uri.parse(goods.link);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
			} else {
				// When lastId is above zero the reply continues the grid: for example, grid [a, b]
				// with lastId 12 and reply [c] gives [a, b, c]. A lastId of -1, left by a pull
				// down or a search, means replace.
				if (lastId > 0) {
					allModels = adapter.getModels();
					allModels.addAll(models);
				} else {
					allModels = models;
				}

				adapter.setModels(allModels);
				adapter.notifyDataSetChanged();
			}
			// 下次上拉从当前最后一条之后加载
			lastId = Integer.parseInt(allModels.get(allModels.size() - 1).id);
		}
		// The refresh headers are reset whether or not the reply had items.
		refreshGridView.onPullDownRefreshComplete();
		refreshGridView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		refreshGridView.onPullDownRefreshComplete();
		refreshGridView.onPullUpRefreshComplete();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void getDataFromServer(TypeModel typeModel, String searchKeyword,
			int lastId) {
		Map<String, String> dataParams = new HashMap<String, String>();
		if (typeModel != null) {
			// All three values are sent as strings, for example lastId 12 becomes "12".
			dataParams.put("typeid", typeModel.id + "");
		} else {
			dataParams.put("typeid", "-1");
		}
		dataParams.put("searchcontent",
				searchKeyword == null ? "" : searchKeyword);
		dataParams.put("lastid", lastId + "");
		java.util.Map<String, String> params = HttpUtil.combParams("getGoodsBestSellers", dataParams);
		requestHandler.sendHttpRequestWithParam("http://data.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getGoodsBestSellers);
		isRefreshing = true;
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Resetting lastId makes the search reply replace the grid, and the stored keyword is used
		// by later pulls too.
		lastId = -1;
		searchContent = searhcContent;
		getDataFromServer(currentType, searchContent, lastId);
	}

	@Override
	public void showTypeView(BaseRightTypeController rtController) {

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
