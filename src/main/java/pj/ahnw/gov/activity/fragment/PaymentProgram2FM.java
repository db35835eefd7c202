/*
 * Loads one fixed list of payment program packages and shows it. Tapping a row opens
 * PaymentProgramListFM with that PackageModel. The single request is sent from initView when the
 * view is first inflated. onRequestSuccess closes the wait dialog, parses each result into a
 * PackageModel and builds the adapter, which also receives the list's scroll events. Only the
 * first non-empty response fills the list.
 */
package pj.ahnw.gov.activity.fragment;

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
import pj.ahnw.gov.activity.adapter.PaymentProgramAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PackageModel;
import pj.ahnw.gov.widget.WaitDialog;

public class PaymentProgram2FM extends BaseFragment implements View.OnClickListener{
	
	/**view*/
	private View view;
	
	private ListView paymentLV;
	/*缴费节目适配*/
	private PaymentProgramAdapter paymentAdapter;
	/**记录是否在刷新*/
	private boolean isRefreshing = false;
	private PackageModel model;
	List<PackageModel> packageModels;
	
	private List<PackageModel> nModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and sends the request only once; a reused view is detached from its previous
		// parent before being returned.
		if(view == null){
			view = inflater.inflate(R.layout.fm_paymentprogram, null);
			initView(view);
			
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
			
		}
		return view;
	}

	private void initView(View view) {
		paymentLV = (ListView) view.findViewById(R.id.paymentprogram_lv);
		
		Map<String, String> dataParams = new HashMap<String, String>();
		// The fixed id selects which package list the server returns; PaymentProgramFM sends a
		// different one.
		dataParams.put("id", "711");
		
		Map<String, String> params = HttpUtil.combParams(
				"getPaymentProgram", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getPaymentProgram);
		isRefreshing = true;
		
	}
	
	@Override
	public void onRequestSuccess(ResponseOwn responseOwn) {
		WaitDialog.cancel();
		// The results list is iterated without a null check, so the response must contain it.
		List<Map<String ,Object>> result = (List<Map<String, Object>>) responseOwn.data.get("results");
		packageModels = new ArrayList<PackageModel>();
		for (Map<String, Object> map : result) {
			PackageModel package1 = PackageModel.initWithMap(map);
			packageModels.add(package1);
		}
		if (packageModels.size() > 0) {
			// Only the first non-empty response creates the adapter; later responses are parsed
			// but leave the shown list unchanged.
			if (paymentAdapter == null) {
					nModel = packageModels;
					paymentAdapter = new PaymentProgramAdapter(packageModels ,paymentLV);
					// The adapter is also registered as the list's scroll listener, so it receives
					// scroll state and position changes.
					paymentLV.setOnScrollListener(paymentAdapter);
					paymentLV.setAdapter(paymentAdapter);
					
					paymentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// nModel is the same list handed to the adapter, so the position maps
							// to the tapped row.
							PackageModel model = nModel.get(position);
							PaymentProgramListFM programListFM = new PaymentProgramListFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", model);
							listener.skipFragment(programListFM, bundle);
						}
					});
			}
			
		}
		
	}
	@Override
	public void onRequestError(ResponseOwn responseOwn) {
		super.onRequestError(responseOwn);
	}
	@Override
	public void onClick(View v) {
		
	}

}
