/*
 * Lets the logged-in user pick subscribed categories of one kind (1 expert, 2 price forecast, 3
 * goods) from a two-level list and submit them. onCreateView reads "type" and requests that kind's
 * category list. onRequestSuccess builds allModels, marks the ones already in
 * loginUser.customInfoModels, and shows parents with the first parent's children. Child taps
 * toggle isSelected and mirror it into allModels, which submit reads. After a successful submit
 * the user's stored list for that type is replaced.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.CustomChildAdapter;
import pj.ahnw.gov.activity.adapter.CustomParentAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.WaitDialog;

public class CustomFM extends BaseFragment implements View.OnClickListener {
	private View view;
	private ListView parentTypeLV;
	private ListView childTypeLV;
	private TextView titletv;
	private Button submitButton;
	private Button backbtn;

	private List<TypeModel> allModels;
	private List<TypeModel> parentTypes;
	private List<TypeModel> currentChildTypes;
	private CustomParentAdapter parentAdapter;
	private CustomChildAdapter childAdapter;
	/** 1专家，2价格预告，3商品*/
	private int type;
	private List<GoodsContentModel> contentModels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_custom_info2, null);
		initView(view);
		// Without arguments no request is sent; allModels stays null, so submit does nothing.
		Bundle b = getArguments();
		if (b == null) {
			return view;
		}
		// Values other than 1, 2 or 3 send no request and leave the lists empty.
		type = b.getInt("type");
		Map<String, String> dataParams = new HashMap<String, String>();
		Map<String, String> params;
		// 获取数据
		if (type == 1) {
			params = HttpUtil.combParams("getExpertTypes", dataParams);
			WaitDialog.show(getActivity(), "正在获取数据...");
			requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getExpertTypes);
		} else if (type == 2) {
			params = HttpUtil.combParams("getPriceForecastClassifications", dataParams);
			WaitDialog.show(getActivity(), "正在获取数据...");
			requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getPriceForecastClassifications);
		} else if (type == 3) {
			params = HttpUtil.combParams("getGoodsTypes", dataParams);
			WaitDialog.show(getActivity(), "正在获取数据...");
			requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getGoodsTypes);
		}
		return view;
	}

	/**
	 * The parameter is not used; lookups go through the view field, so onCreateView must assign it
	 * first.
	 */
	private void initView(View contentView) {
		parentTypeLV = (ListView) view.findViewById(R.id.parent_lv_custom_info);
		parentTypeLV.setCacheColorHint(0);
		childTypeLV = (ListView) view.findViewById(R.id.child_lv_custom_info);
		titletv = (TextView) view.findViewById(R.id.title_tv);
		titletv.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backbtn = (Button) view.findViewById(R.id.back_btn);
		submitButton = (Button) view.findViewById(R.id.submit_btn_custom);
		submitButton.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		submitButton.setText("提交");
		submitButton.setTextSize(16);

		backbtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backbtn.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// The stored user list is updated before leaving so the selection persists on this
		// screen's next open.
		if (response.requestTag == RequestTag.customInfo) {
			Toast.makeText(context, "定制成功", Toast.LENGTH_LONG).show();
			changeUserTypes();
			listener.back();
		} else if (response.requestTag == RequestTag.getGoodsTypes
				|| response.requestTag == RequestTag.getPriceForecastClassifications
				|| response.requestTag == RequestTag.getExpertTypes) {
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
					.get("results");
			// A null result leaves any earlier lists and adapters as they were.
			if (results != null) {
				allModels = new ArrayList<TypeModel>();
				for (Map<String, Object> map : results) {
					allModels.add(TypeModel.initWithMap(map));
				}
				// Marking runs before the adapters are built so already subscribed categories
				// appear selected.
				initTypesSelectStatus();
				parentTypes = TypeModel.getFathersFromAllTypes(allModels);
				parentAdapter = new CustomParentAdapter(parentTypes, true,
						parentTypeLV);
				parentTypeLV.setAdapter(parentAdapter);
				parentTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Tapping a parent records it as selected and swaps the child list to that
						// parent's children, which setChilds reuses in the existing adapter.
						parentAdapter.setSelectedPosition(position);
						currentChildTypes = TypeModel.getChildsFromByFather(
								allModels, parentTypes.get(position));

						setChilds(currentChildTypes);
						parentAdapter.notifyDataSetChanged();
					}
				});
				currentChildTypes = TypeModel.getChildsFromByFather(allModels,
						parentTypes.get(0));
				setChilds(currentChildTypes);
			}
		}
	}

	private void setChilds(List<TypeModel> childModels) {
		// The child adapter and its listener are created once; later calls only swap the models
		// and redraw.
		if (childAdapter == null) {
			childAdapter = new CustomChildAdapter(childModels, true,
					childTypeLV);
			childTypeLV.setAdapter(childAdapter);
			childTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The toggled model is copied by id into allModels, which submit reads, and
					// into currentChildTypes, so the redraw from setModels keeps the new state.
					TypeModel model = childAdapter.changeSelectStatus(position);
					changeSelectStatusForAll(model);
					changeSelectStatusForChild(model);
					childAdapter.setModels(currentChildTypes);
					childAdapter.notifyDataSetChanged();
				}
			});
		} else {
			childAdapter.setModels(childModels);
			childAdapter.notifyDataSetChanged();
		}

	}

	/** 更改所有数据中的状态*/
	private void changeSelectStatusForAll(TypeModel model) {
		for (int i = 0; i < allModels.size(); i++) {
			// Only the first match by id is updated; the loop stops there.
			if (model.id.equals(allModels.get(i).id)) {
				allModels.get(i).isSelected = model.isSelected;
				break;
			}
		}
	}

	/** 更改当前子类型数据中的状态*/
	private void changeSelectStatusForChild(TypeModel model) {
		for (int i = 0; i < currentChildTypes.size(); i++) {
			if (model.id.equals(currentChildTypes.get(i).id)) {
				currentChildTypes.get(i).isSelected = model.isSelected;
				break;
			}
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back_btn:
			listener.back();
			break;

		case R.id.submit_btn_custom:
			JSONArray jsonArray = new JSONArray();
			// Nothing is loaded yet, so there is nothing to submit.
			if (allModels == null) {
				break;
			}
			for (TypeModel t : allModels) {
				if (t.isSelected == 1) {
					jsonArray.put(t.id);
				}
			}
			// If no category is selected, no request is sent and the screen stays open.
			if (jsonArray.length() != 0) {
				Map<String, Object> dataParams = new HashMap<String, Object>();
				// The type goes as a string and the selected ids as a JSON array, which is why
				// combParamsForArray takes an Object map.
				dataParams.put("type", type + "");
				dataParams.put("results", jsonArray);
				Map<String, String> params = HttpUtil.combParamsForArray(
						"customInfo", dataParams);
				WaitDialog.show(getActivity(), "正在提交...");
				requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service",
						params, RequestTag.customInfo);
			}
			break;
		}
	}

	private void initTypesSelectStatus() {
		List<TypeModel> userTypes = new ArrayList<TypeModel>();
		// Only stored subscriptions of the current type are matched, so picks of other kinds with
		// equal ids are not marked.
		for (TypeModel model : AhnwApplication.loginUser.customInfoModels) {
			if (type == model.type) {
				userTypes.add(model);
			}
		}

		for (int i = 0; i < allModels.size(); i++) {
			for (TypeModel model : userTypes) {
				if (allModels.get(i).id.equals(model.id)) {
					allModels.get(i).isSelected = 1;
				}
			}
		}
	}

	/** 改变用户存储的数据*/
	private void changeUserTypes() {
		// Walking backwards keeps remove(i) from shifting entries not yet visited; with three
		// entries at indices 0 to 2, removing index 2 then 1 leaves index 0 in place.
		for (int i = AhnwApplication.loginUser.customInfoModels.size() - 1; i >= 0; i--) {
			if (AhnwApplication.loginUser.customInfoModels.get(i).type == type) {
				AhnwApplication.loginUser.customInfoModels.remove(i);
			}
		}
		for (TypeModel t : allModels) {
			if (t.isSelected == 1) {
				// The type is stamped on each selected model so initTypesSelectStatus can filter
				// it by type on the next load.
				t.type = type;
				AhnwApplication.loginUser.customInfoModels.add(t);
			}
		}
	}

}
