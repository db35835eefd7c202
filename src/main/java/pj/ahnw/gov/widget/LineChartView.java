/*
 * Builds an AChartEngine time chart with one line per title, pairing each title with the date and
 * price arrays at the same index. Points are placed by date and labelled month-day, and the y axis
 * spans the two given bounds.
 */
package pj.ahnw.gov.widget;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 价格折线图：每组日期和价格画成一条线，标题依次对应各条线。
 * 三个行情页面都先传最高价再传最低价，所以两个界限不论先后，较小的作纵轴下限、较大的作上限。
 * 解析失败的日期（null）所在的点不画。
 */
public class LineChartView implements IChart {

	/** 各条线的颜色，依次使用。 */
	static final int[] COLORS = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047 };

	@Override
	public GraphicalView execute(Context context, String[] titles, List<Date[]> dateList,
			List<double[]> prices, double minRange, double maxRange) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Only as many lines as the shortest of titles, dateList and prices are drawn; extra
		// entries in the longer lists are ignored.
		for (int s = 0; s < titles.length && s < dateList.size() && s < prices.size(); s++) {
			TimeSeries series = new TimeSeries(titles[s]);
			Date[] dates = dateList.get(s);
			double[] values = prices.get(s);
			// Within a line, dates or prices beyond the end of the shorter array are dropped.
			for (int i = 0; i < dates.length && i < values.length; i++) {
				if (dates[i] != null) {
					series.add(dates[i], values[i]);
				}
			}
			dataset.addSeries(series);
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			// Colors repeat after three lines, so the fourth line takes the first color again.
			seriesRenderer.setColor(COLORS[s % COLORS.length]);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		// Taking min and max makes the argument order harmless: bounds 12.5 and 8.0 give an axis
		// from 8.0 to 12.5.
		renderer.setYAxisMin(Math.min(minRange, maxRange));
		renderer.setYAxisMax(Math.max(minRange, maxRange));
		return ChartFactory.getTimeChartView(context, dataset, renderer, "MM-dd");
	}

	/** 只有一条线的图（历史价格）：参数同execute。 */
	public GraphicalView executeOneLine(Context context, String[] titles, List<Date[]> dateList,
			List<double[]> prices, double maxRange, double minRange) {
		// The two bounds are named the other way round here, but execute sorts them, so the chart
		// comes out the same.
		return execute(context, titles, dateList, prices, maxRange, minRange);
	}

	@Override
	public String getName() {
		return "价格走势";
	}

	@Override
	public String getDesc() {
		return "按日期显示价格的折线图";
	}
}
