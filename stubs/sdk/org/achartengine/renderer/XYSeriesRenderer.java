// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (not served on Maven
// Central): the colour of one line, only what the app's LineChartView calls.
package org.achartengine.renderer;

public class XYSeriesRenderer {

	private int color = 0xFF0000FF;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
