/*
 * Shows the detail for one product. The ShowGoodsModel passed under the "model" argument supplies
 * the id for a getFamousShowDetail request sent through requestHandler. When the reply arrives,
 * onRequestSuccess rebuilds the model from the response data, fills the name and introduction, and
 * turns each entry of "results" into a grid item. onDestroy asks the grid adapter to recycle its
 * bitmaps.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.PageFamousShowDetailAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.ShowGoodsModel;

public class FamousShowDetailFM extends BaseFragment implements View.OnClickListener {
	private TextView titleTV;
	private ShowGoodsModel showModel;
	private TextView nameTv, contentTv;
	private Button backBtn;
	private GridView showdetailGV;
	private PageFamousShowDetailAdapter showAdapter;
	private View contentView;
	List<ShowGoodsModel> models;
	private List<ShowGoodsModel> showModels;
	private ScrollView sv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_famous_show_detail, null);
		sv = (ScrollView) contentView.findViewById(R.id.svid);
		// Starts the scroll view at its top.
		sv.smoothScrollTo(0, 0);
		// 设置标题
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setText("产品展示详情");
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		// 设置返回按钮图标
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		nameTv = (TextView) contentView.findViewById(R.id.name_tv_show_detail);
		contentTv = (TextView) contentView.findViewById(R.id.content_show_detail);
		showdetailGV = (GridView) contentView.findViewById(R.id.famous_show_detail_gv);
		// A transparent selector drawable, so grid cells show no highlight when pressed.
		showdetailGV.setSelector(new ColorDrawable(0));
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				showModel = (ShowGoodsModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		backBtn.setOnClickListener(this);
		
		Map<String, String> dataParams = new HashMap<String, String>();
		// The id from the argument model is the only data parameter, sent as a string.
		dataParams.put("id", showModel.id + "");
		// The service method name and the data map are combined by HttpUtil.combParams into the
		// request parameters.
		Map<String, String> params = HttpUtil.combParams("getFamousShowDetail",
				dataParams);
		// The tag identifies this request, and the reply comes back through onRequestSuccess or
		// onRequestError below.
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getFamousShowDetail);
		return contentView;
	}

	@Override
	public void onDestroy() {
		// The adapter exists only after a successful reply, so before that there is nothing to
		// recycle.
		if (showAdapter != null) {
			showAdapter.recycleAllBitmap();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The results list is taken from the reply before showModel is replaced by a model built
		// from the top level of the same data.
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		showModel = ShowGoodsModel.initWithMap(response.data);
		nameTv.setText(showModel.name);
		contentTv.setText(showModel.introduce);
		models = new ArrayList<ShowGoodsModel>();
		// Each result map becomes one grid item, in the order of the reply.
		for (Map<String, Object> map : results) {
			models.add(ShowGoodsModel.initWithMap(map));
		}
		// The adapter is built on the first response and for each newly inflated grid. Other
		// responses rebuild models but do not reach the grid.
		if (showAdapter == null || showdetailGV.getAdapter() != showAdapter) {
			// showModels refers to the same list the adapter was given.
			showModels = models;
			showAdapter = new PageFamousShowDetailAdapter(models, showdetailGV);
			showdetailGV.setAdapter(showAdapter);
			showdetailGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Error handling is left entirely to BaseFragment.
		super.onRequestError(response);
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		switch (resId) {
		case R.id.back_btn:
			listener.back();
			break;
		default:
			break;
		}
	}

}
