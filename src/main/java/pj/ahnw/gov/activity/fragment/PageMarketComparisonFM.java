/*
 * Lets the user pick two markets and draws a line chart comparing one commodity's price history in
 * both. Building the view loads the market list. Each market button opens a MarketChooseWindows
 * over that list and stores the pick in marketModel1 or marketModel2. The compare button sends a
 * chart request only when both picks and the PriceModel given to the constructor exist.
 * onRequestSuccess tells the two replies apart by requestTag: the market list refills
 * marketModels, and chart data becomes one date array and one price array per market, which are
 * handed to LineChartView.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pj.ahnw.gov.model.MarketModel;
import pj.ahnw.gov.model.PriceModel;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.widget.LineChartView;
import pj.ahnw.gov.widget.arealist.MarketChooseWindows;

/**
 * 市场对比查项
 * 
 */
@SuppressLint("ValidFragment")
public class PageMarketComparisonFM extends BaseFragment implements View.OnClickListener {

	/**
	 * The two chosen markets. They stay null until picked, and the compare button sends nothing
	 * while either is null.
	 */
	private MarketModel marketModel1, marketModel2;
	/**
	 * Commodity being compared. Only the one-argument constructor sets it, so an instance built
	 * with the no-argument constructor shows no goods name and answers the compare button with the
	 * no-data toast.
	 */
	private PriceModel priceModel;
	private View contentView;
	private LinearLayout chartLL;
	private Button market1, market2, comparisonBt;
	private TextView goodsNameTV;
	/**
	 * The same list object is cleared and refilled on each market-list reply and is passed to
	 * every chooser window. A window opened before the reply arrives gets the list as it is at
	 * that moment, which may be empty.
	 */
	private List<MarketModel> marketModels = new ArrayList<MarketModel>();

	public PageMarketComparisonFM() {
	}

	public PageMarketComparisonFM(PriceModel model) {
		super();
		this.priceModel = model;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls. If it already exists, it is detached from its
		// old parent before being returned, because a view can have only one parent. initView,
		// which sends the market-list request, runs only on the first inflation.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_market_comparison, null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View view) {
		chartLL = (LinearLayout) view.findViewById(R.id.marketcomparisonchart_l);
		goodsNameTV = (TextView) view.findViewById(R.id.goodsname_tv);
		market1 = (Button) view.findViewById(R.id.market1_sp);
		market2 = (Button) view.findViewById(R.id.market2_sp);
		comparisonBt = (Button) view.findViewById(R.id.comparison_bt);
		comparisonBt.setOnClickListener(this);
		market1.setOnClickListener(this);
		market2.setOnClickListener(this);
		if (priceModel != null) {
			goodsNameTV.setText(priceModel.goodsName);
		}
		Map<String, String> params;
		// No extra data is sent with this request; its reply is handled by the getALlMarkets
		// branch of onRequestSuccess.
		params = HttpUtil.combParams("getALlMarkets", null);
		requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getALlMarkets);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.market1_sp:
			new MarketChooseWindows(getActivity(), marketModels, new MarketChooseWindows.MarketSelectLisenter() {

				@Override
				public void onMarketSelectEd(MarketModel model) {
					market1.setText(model.marketName);
					marketModel1 = model;
					System.out.println(marketModel1);
				}
			});
			break;
		case R.id.market2_sp:
			new MarketChooseWindows(getActivity(), marketModels, new MarketChooseWindows.MarketSelectLisenter() {

				@Override
				public void onMarketSelectEd(MarketModel model) {
					market2.setText(model.marketName);
					marketModel2 = model;
					System.out.println(marketModel2.marketName);
				}
			});
			break;
		case R.id.comparison_bt:
			// Missing market picks are reported before a missing commodity, so with neither set
			// the user sees the market message.
			if (marketModel1 == null || marketModel2 == null) {
				Toast.makeText(context, "比较市场未选", Toast.LENGTH_SHORT).show();
			} else if (priceModel == null) {
				Toast.makeText(context, "暂无对比数据", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("goodsid", String.valueOf(priceModel.goodsName));
				dataParams.put("firstmarketid", String.valueOf(marketModel1.id));
				dataParams.put("secondmarketid", String.valueOf(marketModel2.id));
				System.out.println(marketModel1.marketName + "-" + marketModel1.id);
				// The reply comes back tagged getChartDataByMarket and is drawn by the second
				// branch of onRequestSuccess.
				Map<String, String> params = HttpUtil.combParams("getChartDataByMarket", dataParams);
				requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service",
						params, RequestTag.getChartDataByMarket);
			}
			break;
		}
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		if (response.requestTag == RequestTag.getALlMarkets) {
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			// The list is rebuilt from scratch on every reply, so loading again does not duplicate
			// markets.
			marketModels.clear();
			for (Map<String, Object> map : results) {
				marketModels.add(MarketModel.initWithMap(map));
			}
		} else if (response.requestTag == RequestTag.getChartDataByMarket) {
			// The price bounds arrive as strings and are parsed before the series check; they
			// become the vertical range handed to LineChartView.
			float maxPrices = Float.parseFloat((String) response.data.get("maxprice"));
			float leastPrices = Float.parseFloat((String) response.data.get("leastprice"));
			List<Map<String, Object>> marketData1 = (List<Map<String, Object>>) response.data.get("firstdata");
			List<Map<String, Object>> marketData2 = (List<Map<String, Object>>) response.data.get("seconddata");
			// If either series is absent or empty, a toast is shown and the method returns here,
			// leaving any earlier chart on screen.
			if (marketData1 == null || marketData1.size() == 0 || marketData2 == null || marketData2.size() == 0) {
				Toast.makeText(context, "暂无对比数据", Toast.LENGTH_SHORT).show();
				return;
			}
			// 定义X坐标序列（时间）、值的个数、对应的值
			String[] titles = new String[] { marketModel1.marketName, marketModel2.marketName };
			// x and values each hold one entry per market, in the same order as titles: index 0 is
			// the first market and index 1 the second.
			List<Date[]> x = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();
			// 曲线1
			Date[] dates1 = new Date[marketData1.size()];
			// One year-month-day formatter serves both series. A date that fails to parse is
			// printed and leaves null in its slot, so each array keeps the full series length.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < marketData1.size(); i++) {
				try {
					String time = ModelUtil.getStringValue(marketData1.get(i), "date");
					dates1[i] = sdf.parse(time);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
			// 曲线2
			Date[] dates2 = new Date[marketData2.size()];
			for (int i = 0; i < marketData2.size(); i++) {
				try {
					String time = ModelUtil.getStringValue(marketData2.get(i), "date");
					dates2[i] = sdf.parse(time);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}

			x.add(dates1);
			x.add(dates2);

			// 曲线1
			double[] price1 = new double[marketData1.size()];
			// 曲线2
			double[] price2 = new double[marketData2.size()];
			// Prices are read as floats and widened to double; price1[i] pairs with dates1[i], and
			// price2[i] with dates2[i].
			for (int i = 0; i < marketData1.size(); i++) {
				price1[i] = ModelUtil.getFloatValue(marketData1.get(i), "price");
			}
			for (int i = 0; i < marketData2.size(); i++) {
				price2[i] = ModelUtil.getFloatValue(marketData2.get(i), "price");
			}

			values.add(price1);
			values.add(price2);

			// The old chart is removed first, so repeated comparisons replace it rather than stack
			// new charts below it.
			chartLL.removeAllViews();
			LineChartView lineChart = new LineChartView();
			View view = lineChart.execute(AhnwApplication.getContext(), titles, x, values, maxPrices, leastPrices);
			chartLL.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Every failed request, including the market-list load, shows the same no-data toast after
		// the base handling.
		super.onRequestError(response);
		Toast.makeText(context, "暂无对比数据", Toast.LENGTH_SHORT).show();
	}
}
