/*
 * Shows the getFoodCropCh entries for one food crop, mirroring the crop list page with a different
 * service method and layout. The constructor stores the crop id and name, initView sends them as
 * parentid and parentname, and onRequestSuccess maps every result to a BcchModel. A new
 * BcchListViewAdapter is then set on the list.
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
 * The argument constructor trips lint's ValidFragment check. Since the crop values are only held
 * in fields, a fragment recreated with the no-arg constructor would request id 0 and name "null".
 */
@SuppressLint("ValidFragment")
public class PageChListFM extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View contentView;
	private ListView listV;
	private List<BcchModel> models = new ArrayList<BcchModel>();
	private BcchListViewAdapter bcchAdapter;

	private int foodCropId;
	private String foodCropName;

	public PageChListFM() {
		super();
	}

	/**
	 * Callers must use this constructor, because the fields it sets are read by initView during
	 * onCreateView.
	 */
	public PageChListFM(int foodCropId, String foodCropName) {
		super();
		this.foodCropId = foodCropId;
		this.foodCropName = foodCropName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.page_ch_list, container, false);

		initView(contentView);

		return contentView;
	}

	private void initView(View view) {
		listV = (ListView) view.findViewById(R.id.listv);
		listV.setOnItemClickListener(this);

		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("parentid", String.valueOf(foodCropId));
		// A null name is sent as the string "null" through String.valueOf.
		dataParams.put("parentname", String.valueOf(foodCropName));
		Map<String, String> params = HttpUtil.combParams("getFoodCropCh",
				dataParams);

		requestHandler.sendHttpRequestWithParam(
				"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getFoodCropCh);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		System.out.println(results);
		// A new list and adapter are built on every success, so a repeat response replaces the
		// rows instead of adding to them.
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
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
