/*
 * Requests the crop classification list when the view is created and shows one row per returned
 * result in a ListView, reading each row's text from its "grandparentname" key. The success
 * callback also rebuilds models and a local list of distinct grandparents keyed by grandParentId.
 * It records the first result's grandparent id in currentFoodCropGrandParentId. The row adapter is
 * bound to the raw result maps, not to the grandparent list.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.FoodCropGrandParentModel;
import pj.ahnw.gov.model.FoodCropModel;

public class PageBchClassifyFM extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View contentView;
	private ListView listV;
	private ExpandableListView expListV;
	private List<FoodCropModel> models = new ArrayList<FoodCropModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.page_bch_classify, container,
				false);

		initView(contentView);

		return contentView;
	}

	private void initView(View view) {
		listV = (ListView) view.findViewById(R.id.listv);
		expListV = (ExpandableListView) view.findViewById(R.id.explistv);

		Map<String, String> params = HttpUtil.combParams(
				"getFoodCropsClassifications", null);
		requestHandler.sendHttpRequestWithParam(
				"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getFoodCropsClassifications);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Clearing first means models only ever holds the entries of the latest response.
		models.clear();
		// The cast assumes "results" is a list of maps; if the key is absent this is null and the
		// loop below throws.
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		FoodCropModel model;

		List<FoodCropGrandParentModel> grandParentModels = new ArrayList<FoodCropGrandParentModel>();

		for (Map<String, Object> mp : results) {
			model = FoodCropModel.initWithMap(mp);
			models.add(model);

			// collect each distinct grandparent once
			boolean isExist = false;
			// Only the first result takes the else branch: isExist stays false, so its grandparent
			// is added and its id becomes the current one. Example: grandParentIds 3, 3, 5 give
			// the grandparent list [3, 5] and a current id of 3.
			if (grandParentModels.size() != 0) {
				for (FoodCropGrandParentModel fcgp : grandParentModels) {
					if (fcgp.id == model.grandParentId) {
						isExist = true;
						break;
					}
				}
			} else {
				currentFoodCropGrandParentId = model.grandParentId;
			}
			if (!isExist) {
				FoodCropGrandParentModel grandParentModel = new FoodCropGrandParentModel();
				grandParentModel.id = model.grandParentId;
				grandParentModel.name = model.grandParentName;
				grandParentModels.add(grandParentModel);
			}
		}

		// SimpleAdapter copies each result map's "grandparentname" value into fcgp_tv of one
		// item_foodcropgrandparent row, so a name appears once for every result that carries it.
		SimpleAdapter adapter = new SimpleAdapter(context, results,
				R.layout.item_foodcropgrandparent,
				new String[] { "grandparentname" },
				new int[] { R.id.fcgp_tv });

		listV.setAdapter(adapter);
	}

	/**
	 * Set only from the first result of the most recent successful response.
	 */
	private int currentFoodCropGrandParentId;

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
