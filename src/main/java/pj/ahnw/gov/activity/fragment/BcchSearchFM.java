/*
 * Searches pest, disease and weed records on the server by keyword and category, and shows the
 * matches in a list. The type button opens a SpinerPopWindow over the three category labels. The
 * chosen index is kept in currentType and sent as the "type" parameter when the search button is
 * pressed. The reply arrives in onRequestSuccess, which turns each result map into a BcchModel and
 * installs a new adapter, so every search replaces the previous list.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.SearchBcchListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BcchModel;
import pj.ahnw.gov.widget.spinner.IOnItemSelectListener;
import pj.ahnw.gov.widget.spinner.SpinerPopWindow;

public class BcchSearchFM extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView list;
	private SpinerPopWindow spinerPopWindow;
	private Button typeSp,searchBt, backBt;
	private EditText searchET;
	/**
	 * These are the category labels for the type button; the search request sends a label's array
	 * index, not its text.
	 */
	private static final String[] type = { "病害", "虫害", "杂草" };
	/**
	 * Index into type, kept in step with the button text; it starts at 0 and changes only through
	 * the popup selection.
	 */
	private int currentType;
	private BcchModel model;
	/**
	 * Each successful search swaps in a new list rather than adding to this one.
	 */
	private List<BcchModel> models=new ArrayList<BcchModel>();
	private SearchBcchListViewAdapter searchAdapter;
	private View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated again on every call, so search text and results are not kept when
		// the view is recreated.
		contentView = inflater.inflate(R.layout.fm_bcch_search, container, false);
		initView(contentView);
		
		return contentView;
	}


	private void initView(View view) {
		typeSp = (Button) view.findViewById(R.id.type_sp);
		searchET = (EditText) view.findViewById(R.id.search_et);
		searchBt = (Button)view.findViewById(R.id.search_bt);
		backBt = (Button)view.findViewById(R.id.back_btn);
		list = (ListView)view.findViewById(R.id.bcch_search_lv);
		searchBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		typeSp.setOnClickListener(this);
		list.setOnItemClickListener(this);
		// The label and currentType are set together, so a search made without opening the popup
		// uses category 0.
		typeSp.setText(type[0]);
		currentType=0;
		// The popup gets the same labels array, so the position it reports indexes type directly.
		spinerPopWindow = new SpinerPopWindow(context, type);
	}
	
	
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		System.out.println(response);
		// The response data is expected to hold a "results" list of maps, one map per matching
		// record.
		List<Map<String, Object>> results = (List<Map<String, Object>>)response.data.get("results");
		System.out.println(results);
		// A fresh list and adapter are built for each reply; for example, a reply with 3 maps
		// shows exactly those 3 rows.
		models = new ArrayList<BcchModel>();
		for (Map<String, Object> map : results) {
			models.add(BcchModel.initWithMap(map));
		}
		searchAdapter = new SearchBcchListViewAdapter(this, models);
		list.setAdapter(searchAdapter);
	}
	
	
	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.type_sp:
			// The callback updates the button text and currentType together; picking position 2
			// shows the third label and sends type "2" on the next search.
			spinerPopWindow.show(typeSp, new IOnItemSelectListener() {

				@Override
				public void onItemClick(View view, int pos) {
					typeSp.setText(type[pos]);
					currentType = pos;
				}
			});
			break;
		case R.id.search_bt:
			Map<String, String> dataParams = new HashMap<String, String>();
			// Both values are read at click time, so text edited after a search is used only on
			// the next press.
			dataParams.put("searchcontent", searchET.getText().toString());
			dataParams.put("type", String.valueOf(currentType));
			// combParams wraps the data parameters under the "searchBcch" method name for the
			// shared service endpoint.
			Map<String, String> params = HttpUtil.combParams(
					"searchBcch", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service",
					params, RequestTag.searchBcch);
			// The toast echoes the category index and search text that were just sent.
			Toast.makeText(context, "搜索类型"+currentType+"内容"+searchET.getText().toString(), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
