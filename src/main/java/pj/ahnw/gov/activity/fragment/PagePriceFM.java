/*
 * Shows market price records in a list, fetched with the AppApi searchMarketInfo method, and opens
 * a trend analysis fragment for a tapped record. The first request is sent with empty area and
 * ariety values when the view is first built. A search with a location and a variety sends the
 * same request with those values trimmed. Each reply rebuilds the record list and creates a new
 * adapter, and searchDataByMarketId filters the loaded records locally by market id.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.PriceListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PriceModel;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 价格查询界面
 * 
 */

public class PagePriceFM extends BaseFragment implements AdapterView.OnItemClickListener {

	private View contentView;
	// 把要显示的数据保存在这里
	private List<PriceModel> priceModels;
	private PriceModel priceModel;
	// 根据集合源数据得到用于显示的数据
	private ListView list;
	private PriceListViewAdapter priceAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			// Passing container with attachToRoot false lets the layout use the parent's layout
			// params without adding the view to it here.
			contentView = inflater.inflate(R.layout.page_price, container,
					false);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		list = (ListView) view.findViewById(R.id.analysis_price_lv);
		list.setSelector(R.color.transparent);
		list.setCacheColorHint(0);
		list.setOnItemClickListener(this);
		// 界面刚进入预请求市场、产品名字
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("area","");
		dataParams.put("ariety", "");
		Map<String, String> params = HttpUtil.combParams("searchMarketInfo", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.searchMarketInfo);
		// Closed by onRequestSuccess or onRequestError.
		WaitDialog.show(getActivity());
	}

	@Override
	public void onRequestSuccess(ResponseOwn ro) {
		System.out.println(ro);
		List<Map<String, Object>> results = (List<Map<String, Object>>) ro.data
				.get("results");
		System.out.println(results);
		
		// Each reply replaces the records and the adapter rather than adding to them.
		priceModels = new ArrayList<PriceModel>();
		for (Map<String, Object> map : results) {
			priceModels.add(PriceModel.initWithMap(map));
		}
		priceAdapter = new PriceListViewAdapter(this, priceModels);
		list.setAdapter(priceAdapter);
		System.out.println(priceModels);

		WaitDialog.cancel();
	}

	@Override
	protected void onSearchContentPriceInfoReturn(String loaction, String style) {
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("area", loaction.trim());
		dataParams.put("ariety", style.trim());
		Map<String, String> params = HttpUtil.combParams("searchMarketInfo",
				dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.searchMarketInfo);
		WaitDialog.show(getActivity());
	}

	// 根据市场ID筛选已加载的数据
	public void searchDataByMarketId(int marketId, String searchContent) {

		List<PriceModel> searchPriceModels = new ArrayList<PriceModel>();
		// Only records whose marketId equals the argument are kept; priceModels itself is left
		// whole, so another filter or a new request can show the full set again.
		for (PriceModel pm : priceModels) {
			if (pm.marketId == marketId) {
				searchPriceModels.add(pm);
			}
		}
		priceAdapter = new PriceListViewAdapter(this, searchPriceModels);
		list.setAdapter(priceAdapter);
	}

	@Override
	public void onRequestError(ResponseOwn ro) {
		// On failure the list keeps whatever adapter it had.
		WaitDialog.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Read from the adapter rather than priceModels, so the position matches the rows shown,
		// including after a filter.
		priceModel = (PriceModel) priceAdapter.getItem(position);
		System.out.println(priceModel.marketId);

		TrendAnalysisFM fragment = new TrendAnalysisFM();
		Bundle bundle = new Bundle();
		bundle.putSerializable("priceModel", priceModel);
		listener.skipFragment(fragment, bundle);
	}
	
	private void hideTheKeyboard(View view){
		// The soft keyboard is hidden for the window holding the given view; nothing happens if
		// the input service is unavailable.
		InputMethodManager imm = (InputMethodManager)context.
	             getSystemService(Context.INPUT_METHOD_SERVICE);  
		 if (imm != null) {
             imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	 }
	 }
}
