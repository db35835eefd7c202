/*
 * Shows the details of one warning signal. The caller passes the chosen WarningSignalModel under
 * the "model" argument. Its id is used to request the full record (getEarlyWarningInfo) while a
 * wait dialog is shown. The reply replaces the model and fills the text views, and the back button
 * returns through the shared listener.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.WarningSignalModel;
import pj.ahnw.gov.util.StringUtil;
import pj.ahnw.gov.widget.WaitDialog;

public class WarningSignalDetailFM extends BaseFragment {
	private Button backBtn;
	private TextView titleTV, speciesTV, levelTV, startTimeTV, endTimeTV,
			releaseUnitTV, meaningTV, defenseGuideTV, explainTV;
	private WarningSignalModel warningSignalModel;
	private View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so layout parameters from a container are not
		// applied.
		contentView=inflater.inflate(R.layout.fm_warningsignal_detail,null);
		initView(contentView);
		Bundle bundle = this.getArguments();
		// Without a "model" argument, no request is made and the fields stay blank.
		if (bundle!=null && bundle.getSerializable("model")!=null) {
			warningSignalModel = (WarningSignalModel) bundle.getSerializable("model");
			WaitDialog.show(getActivity());
			Map<String, String> dataParams=new HashMap<String, String>();
			dataParams.put("id", warningSignalModel.id+"");
			Map<String, String> params=HttpUtil.combParams("getEarlyWarningInfo", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getEarlyWarningInfo);
		}
		return contentView;
	}
	private void initView(View view){
		backBtn=(Button)view.findViewById(R.id.back_btn);
		titleTV=(TextView)view.findViewById(R.id.title_tv);
		speciesTV=(TextView)view.findViewById(R.id.warningsignal_species_tv);
		levelTV=(TextView)view.findViewById(R.id.warningsignal_level_tv);
		startTimeTV=(TextView)view.findViewById(R.id.warningsignal_starttime_tv);
		endTimeTV=(TextView)view.findViewById(R.id.warningsignal_endtime_tv);
		releaseUnitTV=(TextView)view.findViewById(R.id.warningsignal_releaseunit_tv);
		meaningTV=(TextView)view.findViewById(R.id.warningsignal_meaning_tv);
		defenseGuideTV=(TextView)view.findViewById(R.id.warningsignal_defenseguide_tv);
		explainTV=(TextView)view.findViewById(R.id.warningsignal_explain_tv);
		
		// Title text style and back button image come from the application-wide style model, so
		// they follow the current theme.
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.back();
			}
		});
	}
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// The fetched record replaces the list model passed in, so the fields show the server's
		// full data.
		warningSignalModel=WarningSignalModel.initWithMap(response.data);
		speciesTV.setText(warningSignalModel.species);
		levelTV.setText(warningSignalModel.level);
		// Only the start time is reformatted through StringUtil; the end time is shown exactly as
		// received.
		startTimeTV.setText(StringUtil.timeFormatChange4(warningSignalModel.startTime));
		endTimeTV.setText(warningSignalModel.endTime);
		releaseUnitTV.setText(warningSignalModel.releaseUnit);
		meaningTV.setText(warningSignalModel.meaning);
		defenseGuideTV.setText(warningSignalModel.defenseGuide);
		explainTV.setText(warningSignalModel.explain);
	}
	
	@Override
	public void onRequestError(ResponseOwn response) {
		// Error handling is left entirely to BaseFragment.
		super.onRequestError(response);
	}
}
