// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (not served on
// Maven Central): the y-axis range and one XYSeriesRenderer per series, only what the app's
// LineChartView calls.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private double yMin;
	private double yMax;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}
}
