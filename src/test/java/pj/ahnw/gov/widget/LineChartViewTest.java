/*
 * Renders LineChartView charts into a 400 by 300 bitmap with native graphics and finds each
 * series' line by its colour. lineRow takes the row with the most pixels of an exact colour,
 * provided the count exceeds half the width, so only a line spanning most of the plot counts. Flat
 * price series make each line a single row, whose position is compared with the chart's height.
 */
package pj.ahnw.gov.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** The price charts of the market screens: one line per series, between the bounds they pass (max first). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartViewTest {

    private static final int W = 400, H = 300;
    /**
     * Three dates one day (86,400,000 ms) apart, shared by both series.
     */
    private static final List<Date[]> DATES = Arrays.asList(
            new Date[] {new Date(1000000000000L), new Date(1000086400000L), new Date(1000172800000L)},
            new Date[] {new Date(1000000000000L), new Date(1000086400000L), new Date(1000172800000L)});

    /**
     * Exact measure specs and a layout at the origin make the view draw at its full 400 by 300
     * size without a window.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The row holding most pixels of the colour, or -1 when no row holds a line (half the width) of it. */
    private static int lineRow(Bitmap bitmap, int color) {
        // Starting bestCount at W / 2 = 200 means a row needs at least 201 matching pixels; if
        // none has that many, best stays -1.
        int best = -1, bestCount = W / 2;
        for (int y = 0; y < H; y++) {
            int count = 0;
            for (int x = 0; x < W; x++) {
                // Only exact ARGB matches count, so blended edge pixels of other shades are not
                // counted.
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
            if (count > bestCount) {
                best = y;
                bestCount = count;
            }
        }
        return best;
    }

    @Test
    public void twoMarketsGiveTwoLinesWithinMaxThenLeast() {
        // As PageMarketComparisonFM passes them: maxprice before leastprice.
        List<double[]> prices = Arrays.asList(new double[] {9, 9, 9}, new double[] {1, 1, 1});
        // Bounds 10 and 0: price 9 sits at 90% of the range and price 1 at 10%.
        Bitmap chart = draw(new LineChartView().execute(RuntimeEnvironment.getApplication(),
                new String[] {"合肥周谷堆", "芜湖"}, DATES, prices, 10f, 0f));
        int high = lineRow(chart, LineChartView.COLORS[0]);
        int low = lineRow(chart, LineChartView.COLORS[1]);
        // Row 0 is the top, so 9 of 0..10 must plot above H / 2 = 150 and 1 below it; high > 0
        // also rules out -1.
        assertTrue("price 9 of 0..10 is drawn near the top, at " + high, high > 0 && high < H / 2);
        assertTrue("price 1 of 0..10 is drawn near the bottom, at " + low, low > H / 2);
    }

    @Test
    public void historyGivesOneLine() {
        Bitmap chart = draw(new LineChartView().executeOneLine(RuntimeEnvironment.getApplication(),
                new String[] {"一年"}, DATES.subList(0, 1), Arrays.asList(new double[] {5, 5, 5}), 10f, 0f));
        assertTrue(lineRow(chart, LineChartView.COLORS[0]) > 0);
        // With one series drawn, no row holds 201 pixels of the second colour.
        assertEquals(-1, lineRow(chart, LineChartView.COLORS[1]));
    }
}
