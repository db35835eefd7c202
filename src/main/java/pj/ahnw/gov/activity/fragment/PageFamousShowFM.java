/*
 * Shows the goods of one enterprise in a grid, fetched from the getFamousShow service with the
 * enterprise's id. onCreateView reuses its view if it already exists; otherwise it reads the model
 * from the arguments, inflates the grid and sends the request. onRequestSuccess parses the
 * results. On the first response it installs the adapter and a click handler that opens
 * FamousShowDetailFM for the tapped item. onDestroy asks the adapter to recycle its bitmaps.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.PageFamousShowAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.model.ShowGoodsModel;
import pj.ahnw.gov.widget.WaitDialog;

@SuppressLint("ValidFragment")
public class PageFamousShowFM extends BaseFragment {
	private View contentView;
	private GridView gridView;
	private boolean isRefreshing = false;
	private PageFamousShowAdapter adapter;
	private Button backBtn;
	private LinearLayout childLayout;
	private EnterpriseFamousModel eModel;
	List<ShowGoodsModel> models;
	/**
	 * List from the first successful response; grid clicks look up items by their position in it.
	 */
	private List<ShowGoodsModel> allModels;
	private Button detailcancelbtn;

	public PageFamousShowFM() {

	}

	/**
	 * Saves the enterprise in the arguments so it survives recreation through the no-argument
	 * constructor.
	 */
	public PageFamousShowFM(EnterpriseFamousModel model) {
		this.eModel = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Set when the argument stored under model is not an EnterpriseFamousModel.
	 */
	ShowGoodsModel model;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused view must be detached before it is returned
		// again; in that case the request below is not sent again.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				Object value = bundle.getSerializable("model");
				if (value instanceof EnterpriseFamousModel) {
					eModel = (EnterpriseFamousModel) value;
				} else {
					// A value of any other type raises ClassCastException, which the catch below
					// prints. A null value passes the cast and sets model to null.
					model = (ShowGoodsModel) value;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		contentView = inflater.inflate(R.layout.page_famous_show, null);
		initView(contentView);

		Map<String, String> dataParams = new HashMap<String, String>();
		// Requires eModel, which comes from the constructor or the arguments.
		dataParams.put("id", eModel.id + "");
		// 组装请求参数
		Map<String, String> params = HttpUtil.combParams("getFamousShow",dataParams);
		// 发送请求
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousShow);
		return contentView;
	}
	// 当fragment被销毁，adapter的回收
	@Override
	public void onDestroy() {
		if (adapter != null) {
			// Releases the adapter's bitmaps when the fragment is destroyed; this is skipped if no
			// response ever created the adapter.
			adapter.recycleAllBitmap();
		}
		super.onDestroy();
	}

	private void initView(View contentView) {
		gridView = (GridView) contentView.findViewById(R.id.famous_show_gv);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		// results must be present; each map becomes one ShowGoodsModel, in response order.
		models = new ArrayList<ShowGoodsModel>();
		for (Map<String, Object> map : results) {
			
			models.add(ShowGoodsModel.initWithMap(map));
		}
		// The adapter and click handler are set up only once, on the first response, with that
		// list kept as allModels.
		if (adapter == null) {
			allModels = models;
			adapter = new PageFamousShowAdapter(models, gridView);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					FamousShowDetailFM fragment = new FamousShowDetailFM();
					Bundle bundle = new Bundle();
					// The tapped item is passed to the detail fragment under the key model.
					bundle.putSerializable("model", allModels.get(position));
					listener.skipFragment(fragment, bundle);
					
				}
			});
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

}
