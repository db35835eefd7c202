/*
 * Fetches the details of one enterprise through the getFamousDetail service and shows its notice
 * text. onCreateView reads the enterprise model from the arguments, sends the request with its id
 * and shows a wait dialog. onRequestSuccess closes the dialog, rebuilds the model from the whole
 * response and puts its notice into noticeTV.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.widget.WaitDialog;

public class PageFamousHomepageFM extends BaseFragment implements View.OnClickListener{

	
	private View contentView;
	private EnterpriseFamousModel realModel;
	public TextView noticeTV;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.page_famous_homepage, null);
		ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.sv_enterprise);
		noticeTV = (TextView) contentView.findViewById(R.id.web_notice);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// A failed cast is caught and printed, which leaves realModel null unless the
				// constructor set it; the id lookup below needs it non-null.
				realModel = (EnterpriseFamousModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		// Concatenating with an empty string turns the id into text for the string map.
		dataParams.put("id", realModel.id + "");
		// 组装请求参数
		Map<String, String> params = HttpUtil.combParams("getFamousDetail",dataParams);
		// 发送请求
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousDetail);
		WaitDialog.show(getActivity());
		return contentView;
	}

	public PageFamousHomepageFM() {

	}

	/**
	 * Stores the model in the arguments bundle so a recreated fragment can still read it.
	 */
	public PageFamousHomepageFM(EnterpriseFamousModel model) {
		this.realModel = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// The model built from the response replaces the one passed in; if parsing returns null,
		// the notice text is left as it was.
		realModel = EnterpriseFamousModel.initWithMap(response.data);
		if (realModel != null) {
			noticeTV.setText(realModel.notice);
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}
	

	@Override
	public void onClick(View arg0) {

	}
}
