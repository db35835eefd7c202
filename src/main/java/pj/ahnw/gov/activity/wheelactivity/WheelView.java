package pj.ahnw.gov.activity.wheelactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pj.ahnw.gov.activity.adapter.WheelViewAdapter;

/**
 * A vertical picker. It shows the adapter's items in rows of one height with the current item in
 * the middle band, follows a drag, flings, settles on the nearest item and tells its listeners
 * each time the current item changes.
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int SETTLE_MILLIS = 300;
	private static final int BAND_COLOR = 0x1A2E7D32;
	private static final int LINE_COLOR = 0xFF2E7D32;

	private WheelViewAdapter adapter;
	private int currentItem;
	/** How far the rows are drawn below their places, in pixels; at most half a row. */
	private int offset;
	private final int itemHeight;
	/** The item views of the rows drawn, reused from one drawing to the next. */
	private final View[] rowViews = new View[VISIBLE_ITEMS + 2];
	private final Paint paint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollY;
	private boolean settling;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollRows((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				settling = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		// A slow drag stays a drag.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		Arrays.fill(rowViews, null);
		scroller.forceFinished(true);
		offset = 0;
		currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item at index (kept within the items) in the middle band at once.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(Math.max(0, Math.min(index, itemsCount() - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int item) {
		int old = currentItem;
		currentItem = item;
		if (old != item) {
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, item);
			}
		}
	}

	/**
	 * Moves the rows down by dy pixels (up when negative); the current item follows the row nearest
	 * to the middle, and the first and last items stop in the band. Returns false when an end
	 * stopped the move.
	 */
	private boolean scrollRows(int dy) {
		int count = itemsCount();
		int item = currentItem;
		int moved = offset + dy;
		while (moved > itemHeight / 2 && item > 0) {
			item--;
			moved -= itemHeight;
		}
		while (moved < -itemHeight / 2 && item < count - 1) {
			item++;
			moved += itemHeight;
		}
		offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, moved));
		changeCurrentItem(item);
		invalidate();
		return offset == moved;
	}

	/** Brings the current item's row back to the middle of the band. */
	private void settle() {
		if (offset != 0) {
			settling = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, SETTLE_MILLIS);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		boolean free = scrollRows(y - lastScrollY);
		lastScrollY = y;
		if (!free) {
			scroller.forceFinished(true);
		}
		if (scroller.isFinished() && !settling) {
			settle();
		} else if (scroller.isFinished()) {
			settling = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int bandTop = (getHeight() - itemHeight) / 2;
		int count = itemsCount();
		int first = currentItem - rowViews.length / 2;
		for (int i = 0; i < rowViews.length; i++) {
			int index = first + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = adapter.getItem(index, rowViews[i], null);
			rowViews[i] = view;
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, bandTop + (index - currentItem) * itemHeight + offset);
			view.draw(canvas);
			canvas.restore();
		}
		paint.setColor(BAND_COLOR);
		canvas.drawRect(0, bandTop, width, bandTop + itemHeight, paint);
		paint.setColor(LINE_COLOR);
		canvas.drawLine(0, bandTop, width, bandTop, paint);
		canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, paint);
	}
}
