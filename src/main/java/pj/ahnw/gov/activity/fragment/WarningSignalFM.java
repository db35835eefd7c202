/*
 * Shows the list of warning signals passed in the "models" argument and opens
 * WarningSignalDetailFM for the row the user taps. The content view is built once and kept across
 * calls to onCreateView. The back button and item clicks both go through the shared listener.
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

import java.io.Serializable;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.WarningSignalAdapter;
import pj.ahnw.gov.model.WarningSignalModel;

public class WarningSignalFM extends BaseFragment implements View.OnClickListener{
	private Button backBtn;
	private TextView titleTV;
	private List<WarningSignalModel> WSModels;
	private View contentView;
	private ListView WarningSignalLV;
	private WarningSignalAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		// On a later call, the cached view is detached from its old parent so it can be attached
		// again, which keeps the list and its state.
		if (contentView!=null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}
		contentView=inflater.inflate(R.layout.fm_warningsignal, container, false);
		Bundle bundle = this.getArguments();
		// The list, adapter and back button are set up only when models were supplied.
		if (bundle!=null && bundle.getSerializable("models")!=null) {
			WSModels = (List<WarningSignalModel>) bundle.getSerializable("models");
			initView(contentView);
		}
		return contentView;
	}
	private void initView(View view) {
		backBtn=(Button)view.findViewById(R.id.back_btn);
		titleTV=(TextView)view.findViewById(R.id.title_tv);
		WarningSignalLV=(ListView)view.findViewById(R.id.warningsignal_lv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		adapter=new WarningSignalAdapter(WSModels);
		WarningSignalLV.setAdapter(adapter);
		WarningSignalLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {
				WarningSignalDetailFM warningSignalDetailFM=new WarningSignalDetailFM();
				Bundle bundle=new Bundle();
				// Passes the tapped row under the "model" key, which WarningSignalDetailFM reads
				// to fetch the full record.
				bundle.putSerializable("model", (Serializable) WSModels.get(position));
				listener.skipFragment(warningSignalDetailFM, bundle);
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		// Only the back button is handled; any other view id is ignored.
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;

		default:
			break;
		}
	}
}
