/*
 * Shows question statistics (total, replied, not replied and evaluation counts), loaded once from
 * the getQuestionStatistic service method when the view is first built. The title and back button
 * take their look from the application's style model, and the back button returns to the previous
 * screen through the listener.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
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
import pj.ahnw.gov.util.ModelUtil;

/**
 * 首页-领导信箱模块pageQuestionStatisticFM
 * 
 */
@SuppressLint("NewApi")
public class PageQuestionStatisticFM extends BaseFragment implements
		View.OnClickListener {

	private View contentView = null;
	private Button backBtn;

	private TextView titleTV;
	private TextView questionCountTV;
	private TextView repliedCountTV;
	private TextView notRepliedCountTV;
	private TextView evaluationCountTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_question_statistic,
					null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);

		questionCountTV = (TextView) view.findViewById(R.id.question_number_t);
		repliedCountTV = (TextView) view.findViewById(R.id.replyed_number_t);
		notRepliedCountTV = (TextView) view.findViewById(R.id.notreply_number_t);
		evaluationCountTV = (TextView) view.findViewById(R.id.evaluation_number_t);

		// The title text appearance and back button image come from the shared style model, so
		// they match the app's chosen style.
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		backBtn.setOnClickListener(this);
		// The method takes no parameters, so an empty map is sent.
		Map<String, String> dataParams = new HashMap<String, String>();
		Map<String, String> params = HttpUtil.combParams("getQuestionStatistic",
				dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.farm-data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getQuestionStatistic);
	}

	@Override
	public void onRequestSuccess(ResponseOwn ro) {
		Map<String, Object> data = ro.data;
		if (data != null) {

			// The total is computed, not read: replied plus not replied, each read as an int by
			// ModelUtil; for example, 12 and 3 show 15.
			questionCountTV.setText((new StringBuilder(String.valueOf(ModelUtil.getIntValue(ro.data,
					"replyednumber")
					+ ModelUtil.getIntValue(ro.data, "notreplynumber")))
					.toString()));

			// The remaining counts are shown as the reply's own values, cast to String.
			repliedCountTV.setText((String) data.get("replyednumber"));
			notRepliedCountTV.setText((String) data.get("notreplynumber"));
			evaluationCountTV.setText((String) data.get("evaluationnumber"));

		}
	}

	/**
	 * A failed request leaves the counts as the layout shows them.
	 */
	@Override
	public void onRequestError(ResponseOwn ro) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Returns to the previous screen through the hosting listener.
			listener.back();
			break;
		}
	}
}
