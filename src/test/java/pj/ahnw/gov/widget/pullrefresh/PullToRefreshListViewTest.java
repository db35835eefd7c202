/*
 * Robolectric tests of the app's PullToRefreshListView as inflated from the page_state layout.
 * setUp enables pull-up loading, disables scroll loading and registers a listener that only counts
 * calls per direction. It then gives the list three rows and drains the main looper. Each test
 * drives the widget only through drag, which sends a synthetic touch gesture, and then checks the
 * two counters.
 */
package pj.ahnw.gov.widget.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pj.ahnw.gov.R;

/** The pull-to-refresh list of the list screens (page_state): pull down for newer, pull up for older. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView pullView;
    /**
     * Listener call counts per direction; JUnit builds a new instance for each test method, so
     * both start at zero in every test.
     */
    private int downs, ups;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.page_state);
        pullView = (PullToRefreshListView) activity.findViewById(R.id.state_listview);
        // As the screens set it up.
        pullView.setPullLoadEnabled(true);
        pullView.setScrollLoadEnabled(false);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                downs++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ups++;
            }
        });
        pullView.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[] {"一", "二", "三"}));
        // Runs whatever the setup posted to the main looper, so the list is ready before any test
        // drags.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one ACTION_DOWN at fromY, ten evenly spaced ACTION_MOVEs 10 ms apart and an ACTION_UP
     * at toY, all at x 50. For example, drag(300, 50) moves through y 275, 250, …, 50, an upward
     * pull of 250 pixels.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Advances the looper clock by one second so delayed tasks posted by the gesture have run
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullUpLoadsOlderOnceUntilComplete() {
        drag(300, 50);
        assertEquals(1, ups);
        // Still loading: another pull asks for nothing.
        drag(300, 50);
        assertEquals(1, ups);
        // Ends both loading states; the third pull is expected to fire again, raising ups to 2.
        pullView.onPullDownRefreshComplete();
        pullView.onPullUpRefreshComplete();
        drag(300, 50);
        assertEquals(2, ups);
        // The upward drags must never count as pull-downs.
        assertEquals(0, downs);
    }

    @Test
    public void pullDownRefreshesOnlyWhenPulledFarEnough() {
        // A 20-pixel downward drag is expected to stay below the refresh threshold.
        drag(100, 120);
        assertEquals(0, downs);
        // A 250-pixel downward drag is expected to pass it.
        drag(50, 300);
        assertEquals(1, downs);
        assertEquals(0, ups);
    }
}
