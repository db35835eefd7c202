/*
 * Draws a one-series line chart of a good's price history at one market, for the PriceModel given
 * to the constructor. initView shows the market and good names and, when a model is present, opens
 * a wait dialog and requests the chart data. onRequestSuccess turns the reply's results into
 * parallel date and price arrays and replaces the chart view. onRequestError closes the dialog and
 * shows a message.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PriceModel;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.widget.LineChartView;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * @Description:历史价图表
 */
@SuppressLint("ValidFragment")
public class PageHistoryPriceFM extends BaseFragment {
	private View contentView;
	private LinearLayout chartLL;
	private TextView goodsNameTV;
	private PriceModel priceModel;

	public PageHistoryPriceFM() {
		super();

	}

	/**
	 * initView sends no request while priceModel is null, so the fragment must be made with this
	 * constructor.
	 */
	public PageHistoryPriceFM(PriceModel priceModel) {
		super();
		this.priceModel = priceModel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached and detached from any old parent when reused, so the chart request is
		// made only once per instance.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_history_price, null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		chartLL = (LinearLayout) view.findViewById(R.id.historypricechart_l);
		goodsNameTV = (TextView) view.findViewById(R.id.goodsname_tv);

		if (priceModel != null) {
			goodsNameTV.setText(priceModel.marketName + "：" + priceModel.goodsName);
		}
		if (priceModel == null) {
			return;
		}
		// 开启进度条
		WaitDialog.show(getActivity());
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("goodsid", String.valueOf(priceModel.goodsName));
		dataParams.put("marketid", String.valueOf(priceModel.marketId));
		// combParams builds the request parameters from the getChartDataByHistory method name and
		// this data map.
		Map<String, String> params = HttpUtil.combParams("getChartDataByHistory", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getChartDataByHistory);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// Both bounds are parsed before results is checked, so the reply must carry them as
		// numeric strings even when results is empty; Float.parseFloat throws on a missing or
		// non-numeric value.
		float maxPrice = Float.parseFloat((String) response.data.get("maxprice"));
		float leastPrice = Float.parseFloat((String) response.data.get("leastprice"));
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		if (results == null || results.size() == 0) {
			Toast.makeText(context, "请求无返回数据", Toast.LENGTH_SHORT).show();
			return;
		}
		List<Date[]> xValues = new ArrayList<Date[]>();
		List<double[]> yValues = new ArrayList<double[]>();
		// dataX and dataY are parallel, so entry i of each comes from results item i; a date not
		// in yyyy-MM-dd form is logged and leaves its slot null.
		Date[] dataX = new Date[results.size()];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < results.size(); i++) {
			String str = "";
			try {
				str = ModelUtil.getStringValue(results.get(i), "date");
				dataX[i] = sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		xValues.add(dataX);
		double[] dataY = new double[results.size()];
		for (int i = 0; i < results.size(); i++) {
			dataY[i] = ModelUtil.getFloatValue(results.get(i), "price");
		}
		yValues.add(dataY);
		// The old chart is removed first so repeated replies do not stack charts; the
		// single-element string array names the one series.
		chartLL.removeAllViews();
		chartLL.addView(new LineChartView().executeOneLine(
				AhnwApplication.getContext(), new String[] { "一年" }, xValues,
				yValues, maxPrice, leastPrice), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Closes the dialog opened in initView, then shows the server's message or a generic
		// failure text.
		WaitDialog.cancel();
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

}
