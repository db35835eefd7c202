/*
 * Contract for chart builders: execute turns titles, date series and price series with a y-axis
 * range into an AChartEngine GraphicalView, while name and description identify the chart.
 */
package pj.ahnw.gov.widget;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;

public interface IChart {
	static final String NAME = "name";
	static final String DESC = "desc";

	GraphicalView execute(Context context, String[] titles,
			List<Date[]> dateList, List<double[]> prices, double minRange,
			double maxRange);

	public String getName();

	public String getDesc();
}
