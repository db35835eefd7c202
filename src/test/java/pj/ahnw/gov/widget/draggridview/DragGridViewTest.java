/*
 * Builds a two-column DragGridView over a four-item adapter and drives a long press on item A, a
 * move to the centre of item C's cell and a release. The grid reports through the adapter's
 * DragGridBaseAdapter methods. setHideItem marks the lifted item and reorderItems moves it, and
 * the adapter records both, so the test reads the outcome from its items and hidden fields. After
 * the release the grid must have reset the hidden position to -1.
 */
package pj.ahnw.gov.widget.draggridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The navigation grid (MainFM, CustomNavigationActivity): a long press and a drag reorder the items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragGridViewTest {

    /** Moves an item like MainNavgationAdapter does and hides the dragged one. */
    static class Adapter extends BaseAdapter implements DragGridBaseAdapter {
        /**
         * A mutable copy, because reorderItems changes it in place.
         */
        final List<String> items = new ArrayList<String>(Arrays.asList("A", "B", "C", "D"));
        /**
         * -1 means no item is hidden.
         */
        int hidden = -1;

        public int getCount() { return items.size(); }
        public Object getItem(int position) { return items.get(position); }
        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            view.setText(items.get(position));
            // The hidden position draws as INVISIBLE, so its cell keeps its space.
            view.setVisibility(position == hidden ? View.INVISIBLE : View.VISIBLE);
            return view;
        }

        public void reorderItems(int oldPosition, int newPosition) {
            // Remove then insert: moving 0 to 2 turns A,B,C,D into B,C,D and then B,C,A,D, the
            // order the test expects.
            items.add(newPosition, items.remove(oldPosition));
        }

        public void setHideItem(int hidePosition) {
            hidden = hidePosition;
            // Rebuilding the child views applies the new visibility.
            notifyDataSetChanged();
        }

        public boolean isDeleteMode() { return false; }
    }

    @Test
    public void longPressAndDragMovesTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made in code with no attributes and then given two columns, so the 100 px rows hold A
        // and B in the first row and C and D in the second.
        DragGridView grid = new DragGridView(activity, null);
        grid.setNumColumns(2);
        Adapter adapter = new Adapter();
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The looper drain lets the grid lay out its children, so getChildAt returns positioned
        // views.
        shadowOf(Looper.getMainLooper()).idle();

        View from = grid.getChildAt(0), to = grid.getChildAt(2);
        // Cell centres keep every touch well inside its item.
        float x0 = (from.getLeft() + from.getRight()) / 2f, y0 = (from.getTop() + from.getBottom()) / 2f;
        float x1 = (to.getLeft() + to.getRight()) / 2f, y1 = (to.getTop() + to.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Advancing the main looper's clock by a second lets the grid's delayed long-press
        // handling run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, adapter.hidden);
        // The move lands on C's cell, position 2, which is where the reorder from 0 to 2 comes
        // from.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));

        assertEquals(Arrays.asList("B", "C", "A", "D"), adapter.items);
        assertEquals(-1, adapter.hidden);
    }
}
