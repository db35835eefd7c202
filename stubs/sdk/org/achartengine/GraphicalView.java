// Stand-in for achartengine's org.achartengine.GraphicalView (not served on Maven Central): a
// plain view that draws each series of a time chart as one polyline in its renderer's colour,
// between the renderer's y bounds, with the titles on top, the y bounds at the left and the first and last dates below.
// achartengine's renderer (zoom, grid, labels, styles) is not rebuilt.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float textSize = 12 * density;
		float left = 8 * density, right = getWidth() - 8 * density;
		float top = 2 * textSize, bottom = getHeight() - 2 * textSize;
		if (right <= left || bottom <= top) {
			return;
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
			}
		}
		// The y range comes only from the renderer's y-axis bounds and is never taken from the
		// data. achartengine's charts instead work out the y range from the series when no bounds
		// are set.
		double minY = renderer.getYAxisMin(), maxY = renderer.getYAxisMax();
		double spanX = maxX > minX ? maxX - minX : 1;
		double spanY = maxY != minY ? maxY - minY : 1;

		paint.setTextSize(textSize);
		paint.setStrokeWidth(density);
		paint.setColor(Color.GRAY);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		if (maxX >= minX) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(sdf.format(new Date((long) minX)), left, bottom + textSize * 1.5f, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(sdf.format(new Date((long) maxX)), right, bottom + textSize * 1.5f, paint);
		}
		DecimalFormat df = new DecimalFormat("0.##");
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(df.format(maxY), left + density * 4, top + textSize, paint);
		canvas.drawText(df.format(minY), left + density * 4, bottom - density * 4, paint);

		float legendX = left;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			paint.setStrokeWidth(3 * density);
			float prevX = 0, prevY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
				float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
				if (i > 0) {
					canvas.drawLine(prevX, prevY, x, y, paint);
				}
				canvas.drawCircle(x, y, 2 * density, paint);
				prevX = x;
				prevY = y;
			}
			String title = series.getTitle() == null ? "" : series.getTitle();
			canvas.drawText(title, legendX, textSize * 1.2f, paint);
			legendX += paint.measureText(title) + textSize;
		}
	}
}
