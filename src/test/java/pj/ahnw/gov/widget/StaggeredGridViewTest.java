/*
 * Inflates fm_recreationmaking2 in a bare activity and fills its StaggeredGridView with four plain
 * views of fixed heights. It then taps a point in each column and records where each tap lands.
 * Placement follows from the heights. Item 0 (300) goes left and 1 (100) right. Item 2 goes right
 * below it, and item 3 goes right again because that column is still shorter (200 against 300). A
 * tap at y 250 therefore hits item 3 on the right and item 0 on the left.
 */
package pj.ahnw.gov.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import pj.ahnw.gov.R;

/** The photo walls (fm_recreationmaking2): pictures go to the shortest column, a tap opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaggeredGridViewTest {

    @Test
    public void itemsFillTheShortestColumnAndATapGivesItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fm_recreationmaking2);
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.grid_view);
        final int[] heights = {300, 100, 100, 100};
        final List<Integer> clicks = new ArrayList<Integer>();
        // An array of one lets the anonymous listener write the count; it stays -1 until onScroll
        // runs.
        final int[] total = {-1};
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add(position);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Only the total count is kept, and the last call's value wins.
            public void onScroll(AbsListView view, int first, int visible, int totalCount) {
                total[0] = totalCount;
            }
        });
        // Like SampleAdapter: each picture's view is sized with AbsListView.LayoutParams.
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a", "b", "c", "d"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(100, heights[position]));
                return view;
            }
        });
        // Draining the looper lets the grid measure and lay out its children and report a scroll
        // before the taps.
        shadowOf(Looper.getMainLooper()).idle();

        // The fourth picture goes under the third, in the right-hand column (still shorter).
        float right = grid.getWidth() - 10;
        tap(grid, right, 250);
        tap(grid, 10, 250);
        assertEquals(4, total[0]);
        // The order matches the taps: the right column first, then the left.
        assertEquals("[3, 0]", clicks.toString());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
