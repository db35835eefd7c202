/*
 * Shows the contact details of one enterprise, taken from an EnterpriseFamousModel. The model
 * given to the constructor is stored in the arguments, and onCreateView reads it back from them to
 * send a getFamousDetail request for its id. onRequestSuccess replaces the model with the one
 * parsed from the reply and fills the text views from it. The layout is inflated and the request
 * sent again on every onCreateView.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;

public class PageFamousContactinformationFM extends BaseFragment implements View.OnClickListener {

	public TextView membertypeTv;
	public TextView contactsTv;
	public TextView contactsphoneTv;
	public TextView phoneTv;
	public TextView timeTv;
	public TextView totimeTv;
	public TextView priceTv;
	public TextView adressTv;

	private EnterpriseFamousModel realModel;

	private View contentView;

	/**
	 * Leaves realModel null. onCreateView reads realModel.id, so the page needs the model in its
	 * arguments (a re-created page has the ones the other constructor set).
	 */
	public PageFamousContactinformationFM() {

	};

	/**
	 * Storing the model in the arguments under "model" lets onCreateView get it again even when
	 * the page is rebuilt through the no-argument constructor.
	 */
	public PageFamousContactinformationFM(EnterpriseFamousModel model) {
		realModel = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.page_famous_contactinformation, null);
		membertypeTv = (TextView) contentView.findViewById(R.id.membertype_enterprise_detail);
		contactsTv = (TextView) contentView.findViewById(R.id.contacts_enterprise_detail);
		contactsphoneTv = (TextView) contentView.findViewById(R.id.contactsphone_enterprise_detail);
		phoneTv = (TextView) contentView.findViewById(R.id.phone_enterprise_detail);
		timeTv = (TextView) contentView.findViewById(R.id.fromdate_enterprise_detail);
		adressTv = (TextView) contentView.findViewById(R.id.adress_enterprise_detail);

		Bundle bundle = getArguments();
		// A model from the arguments takes precedence over the one set by the constructor.
		if (bundle != null) {
			realModel = (EnterpriseFamousModel) bundle.getSerializable("model");
		}
		Map<String, String> dataParams = new HashMap<String, String>();

		dataParams.put("id", "" + realModel.id);

		Map<String, String> params = HttpUtil.combParams("getFamousDetail", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousDetail);

		return contentView;
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {

		// The reply's data map is parsed into a new model; the null check means a parse that
		// yields null leaves the views showing their previous text.
		realModel = EnterpriseFamousModel.initWithMap(response.data);

		if (realModel != null) {
			membertypeTv.setText(realModel.membertype);
			contactsTv.setText(realModel.contacts);
			contactsphoneTv.setText(realModel.contactphone);
			phoneTv.setText(realModel.phone);
			timeTv.setText(realModel.time);
			adressTv.setText(realModel.adress);
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@Override
	public void onClick(View v) {

		int resId = v.getId();
		switch (resId) {

		default:
			break;
		}
	}
}
