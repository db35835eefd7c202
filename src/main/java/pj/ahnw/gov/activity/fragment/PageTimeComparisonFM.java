/*
 * Compares the prices of one goods item at one market across two chosen years as a line chart. The
 * PriceModel given to the constructor supplies the heading and the goods and market values sent
 * with the request. Each year button opens a popup listing the current year and the 29 before it,
 * and the picked year is stored and shown on that button. The comparison button sends
 * getChartDataByYear. onRequestSuccess turns the two returned series into date and price arrays
 * and replaces the chart area with a LineChartView. A failed request shows a short toast.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import pj.ahnw.gov.widget.SelectTimePopupWindow1;
import pj.ahnw.gov.widget.spinner.SpinerPopWindow;

/**
 * The lint warning is suppressed because the class also has a constructor with an argument; if the
 * system recreates the fragment it uses the no-argument one, and priceModel is then null.
 */
@SuppressLint("ValidFragment")
public class PageTimeComparisonFM extends BaseFragment implements
		View.OnClickListener {
	private TextView goodsNameTV;
	private LinearLayout chartLL;
	private Button firstYearBtn, secondYearBtn;
	private Button comparisonBt;

	/**
	 * Filled in initView: index 0 is the current year Y and index 29 is Y-29, so popup positions
	 * map straight to these entries.
	 */
	private String[] years = new String[30];
	SelectTimePopupWindow1 menuWindow;
	private SpinerPopWindow spinerPopWindow;
	/**
	 * Both start at the current year; they are sent as firstyear and secondyear and also used as
	 * the chart series titles.
	 */
	private String firstYear, secondYear;

	private PriceModel priceModel;

	public PageTimeComparisonFM() {
	}

	/**
	 * Without a PriceModel the heading stays unset and the comparison button sends nothing.
	 */
	public PageTimeComparisonFM(PriceModel priceModel) {
		this.priceModel = priceModel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from its old parent first, since a
		// View can have only one parent.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}

		contentView = inflater.inflate(R.layout.page_time_comparison, null);
		initView(contentView);
		return contentView;
	}

	private View contentView;

	private void initView(View view) {
		chartLL = (LinearLayout) view.findViewById(R.id.timecomparisonchart_l);
		goodsNameTV = (TextView) view.findViewById(R.id.goodsname_tv);
		firstYearBtn = (Button) view.findViewById(R.id.month1_sp);
		secondYearBtn = (Button) view.findViewById(R.id.month2_sp);

		comparisonBt = (Button) view.findViewById(R.id.comparison_bt);
		comparisonBt.setOnClickListener(this);
		if (priceModel != null) {
			goodsNameTV.setText(priceModel.marketName + "："
					+ priceModel.goodsName);
		}
		firstYearBtn.setOnClickListener(this);
		secondYearBtn.setOnClickListener(this);

		// The current year is formatted as a four-digit string and parsed back to an int to build
		// the list.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy");
		String currentDate = mDateFormat.format(new Date());
		int nowYear = Integer.parseInt(currentDate);
		for (int i = 0; i < 30; i++) {
			years[i] = String.valueOf(nowYear - i);
		}
		firstYearBtn.setText(years[0] + "年");
		firstYear = years[0];
		secondYearBtn.setText(years[0] + "年");
		secondYear = years[0];
	}

	/**
	 * The popup position indexes years directly, so position 0 picks the current year; menuWindow
	 * is the popup that was opened for this pick.
	 */
	private AdapterView.OnItemClickListener firstYearPicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			firstYearBtn.setText(years[position] + "年");
			firstYear = years[position];
			menuWindow.dismiss();
		}

	};
	
	private AdapterView.OnItemClickListener secondYearPicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			secondYearBtn.setText(years[position] + "年");
			secondYear = years[position];
			menuWindow.dismiss();
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comparison_bt:
			if (priceModel == null) {
				break;
			}
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("goodsid", String.valueOf(priceModel.goodsName));
			dataParams.put("marketid", String.valueOf(priceModel.marketId));
			dataParams.put("firstyear", firstYear);
			dataParams.put("secondyear", secondYear);
			Map<String, String> params = HttpUtil.combParams(
					"getChartDataByYear", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service",
					params, RequestTag.getChartDataByYear);
			break;
		case R.id.month1_sp:
			// A new popup is built on each tap and kept in menuWindow so the pick listener can
			// dismiss it; both popups are anchored at the bottom centre of the activity's time_ll
			// view.
			menuWindow = new SelectTimePopupWindow1(getActivity(), years,
					firstYearPicked);
			menuWindow
					.showAtLocation(
							(View) getActivity().findViewById(R.id.time_ll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.month2_sp:
			menuWindow = new SelectTimePopupWindow1(getActivity(), years,
					secondYearPicked);
			menuWindow
					.showAtLocation(
							(View) getActivity().findViewById(R.id.time_ll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The bounds arrive as strings; a missing or non-numeric value makes parseFloat throw
		// before any chart data is read.
		float maxPrice = Float.parseFloat((String) response.data
				.get("maxprice"));
		float leastPrice = Float.parseFloat((String) response.data
				.get("leastprice"));
		Float.parseFloat((String) response.data
				.get("priceinterval"));
		List<Map<String, Object>> firstDatas = (List<Map<String, Object>>) response.data.get("firstdata");
		List<Map<String, Object>> secondDatas = (List<Map<String, Object>>) response.data.get("seconddata");

		String[] titles = { firstYear + "年", secondYear + "年" };
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		// Each date keeps only its last five characters (month and day) and is placed in one fixed
		// year, so both series share one time axis; e.g. a value ending in 03-15 becomes 15 March
		// of that year. A failed parse leaves that slot null.
		Date[] dates = new Date[firstDatas.size()];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < firstDatas.size(); i++) {
			try {
				String cache = ModelUtil.getStringValue(firstDatas.get(i), "date");
				dates[i] = format.parse("2014-"
						+ cache.subSequence(cache.length() - 5, cache.length()));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Date[] dates1 = new Date[secondDatas.size()];
		for (int i = 0; i < secondDatas.size(); i++) {
			try {
				String cache = ModelUtil.getStringValue(secondDatas.get(i), "date");
				dates1[i] = format.parse("2014-"
						+ cache.subSequence(cache.length() - 5, cache.length()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		x.add(dates);
		x.add(dates1);

		// Prices are read in the same order as the dates, so index i of each array describes the
		// same point.
		double[] valueFirst = new double[firstDatas.size()];
		double[] valueSecond = new double[secondDatas.size()];
		for (int i = 0; i < firstDatas.size(); i++) {
			valueFirst[i] = ModelUtil.getFloatValue(firstDatas.get(i), "price");
		}
		for (int i = 0; i < secondDatas.size(); i++) {
			valueSecond[i] = ModelUtil.getFloatValue(secondDatas.get(i), "price");
		}
		values.add(valueFirst);
		values.add(valueSecond);

		// The old chart is removed first so repeated comparisons replace the chart instead of
		// stacking.
		chartLL.removeAllViews();
		chartLL.addView(new LineChartView().execute(AhnwApplication.getContext(), titles, x,
				values, maxPrice, leastPrice), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Any request failure gives only a short toast; the current chart is left in place.
		Toast.makeText(context, "暂无对比数据", Toast.LENGTH_SHORT).show();
	}
}
