/*
 * Shows the list of member classes fetched from the server and, when one is tapped, opens the
 * pay-methods page for that class. initView sends the getMemberClass request, and onRequestSuccess
 * turns the results into PackageModel items and fills the list. The view is inflated once and
 * reused after detaching it from its old parent.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.MemberClassAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PackageModel;
import pj.ahnw.gov.widget.WaitDialog;

public class MemberClassFM extends BaseFragment implements View.OnClickListener{
	private View view;
	private ListView memberclassLV;
	private TextView titleTV;
	private MemberClassAdapter memberAdapter;
	private Button backBtn;
	private boolean isRefreshing =false;
	List<PackageModel> packageModels;
	private PackageModel model;
	/**
	 * The list the item click handler reads; it is the same list object the adapter shows.
	 */
	private List<PackageModel> nModel;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the view is reused, the request in initView goes out only on first creation.
		if (view == null) {
			view = inflater.inflate(R.layout.fm_memberclass, null);
			initView(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		return view;
	}
	
	private void initView(View view) {
		memberclassLV = (ListView) view.findViewById(R.id.memberclass_lv);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		// The request carries no data fields, only the service name.
		Map<String, String> dataParams = new HashMap<String, String>();					
		Map<String, String> params = HttpUtil.combParams("getMemberClass",dataParams);  
        requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service",params, RequestTag.getMemberClass);
		isRefreshing =true;	
    	
	}

	@Override
	public void onRequestSuccess(ResponseOwn response){
		// The wait dialog is cancelled before the results are parsed.
		WaitDialog.cancel();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		packageModels = new ArrayList<PackageModel>();
    	for(Map<String, Object> data:results){
    		packageModels.add(PackageModel.initWithMap(data));
    	}
		// The adapter is built only from the first non-empty response. Later responses rebuild
		// packageModels but leave the shown list and nModel unchanged, and an empty first response
		// sets nothing up.
		if(packageModels.size()>0 && memberAdapter == null){
			nModel = packageModels;
			memberAdapter = new MemberClassAdapter(packageModels, memberclassLV);
			// The adapter also serves as the list's scroll listener.
			memberclassLV.setOnScrollListener(memberAdapter);
			memberclassLV.setAdapter(memberAdapter);
			memberclassLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position indexes nModel directly, so it must stay in the
					// adapter's order; the class id goes to PagePayMethods under "memberlevel".
					PackageModel model = nModel.get(position);
					PagePayMethods pFM = new PagePayMethods();
					Bundle bundle = new Bundle();
					bundle.putString("memberlevel", model.id);
					listener.skipFragment(pFM, bundle);
				}
			});
		}
	}
	@Override
	public void onRequestError(ResponseOwn response) {
		// Errors get only the base class handling.
		super.onRequestError(response);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back_btn:
			listener.back();
			break;
		default:
			break;
		}
	}
}
