// Stand-in for achartengine's org.achartengine.ChartFactory (not served on Maven Central): makes
// the plain GraphicalView below; achartengine's renderer is not rebuilt.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** format: the SimpleDateFormat pattern of the dates under the x axis. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
