/*
 * Shows the entries for one food crop. The crop id and name are passed to the constructor and sent
 * as parentid and parentname in a getFoodCropBh request when the view is built. On success, each
 * result map becomes a BcchModel, and a fresh BcchListViewAdapter shows them in the list.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.BcchListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BcchModel;

/**
 * Lint's ValidFragment check is suppressed because of the argument constructor. The crop values
 * live only in fields, so an instance made through the no-arg constructor requests with id 0 and
 * name "null".
 */
@SuppressLint("ValidFragment")
public class PageBhListFM extends BaseFragment implements AdapterView.OnItemClickListener {

	private View contentView;
	private ListView listV;
	private List<BcchModel> models = new ArrayList<BcchModel>();
	private BcchListViewAdapter bcchAdapter;

	private int foodCropId;
	private String foodCropName;

	public PageBhListFM() {
		super();
	}

	/**
	 * The values must be set here, before onCreateView, because initView reads them to build the
	 * request.
	 */
	public PageBhListFM(int foodCropId, String fooCropName) {
		this.foodCropId = foodCropId;
		this.foodCropName = fooCropName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.page_bh_list, container, false);

		initView(contentView);

		return contentView;
	}

	private void initView(View view) {
		listV = (ListView) view.findViewById(R.id.listv);
		listV.setOnItemClickListener(this);

		Map<String, String> dataParams = new HashMap<String, String>();
		// String.valueOf turns an unset name into the text "null" rather than failing.
		dataParams.put("parentid", String.valueOf(foodCropId));
		dataParams.put("parentname", String.valueOf(foodCropName));
		Map<String, String> params = HttpUtil.combParams("getFoodCropBh",
				dataParams);

		requestHandler.sendHttpRequestWithParam(
				"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getFoodCropBh);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		System.out.println(results);
		// Each response replaces the whole list and gets a new adapter, so repeated loads never
		// accumulate rows.
		models = new ArrayList<BcchModel>();
		for (Map<String, Object> map : results) {
			models.add(BcchModel.initWithMap(map));
		}
		bcchAdapter = new BcchListViewAdapter(models);
		listV.setAdapter(bcchAdapter);

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
