/*
 * Lays adapter items out in equal-width columns, putting each next item at the top of the shortest
 * column. Places are worked out lazily by fill as the view scrolls and kept in items;
 * scrollContentTo then attaches, lays out or detaches children for the visible window. Vertical
 * drags become scrollContentTo calls, a fast release hands off to an OverScroller that
 * computeScroll drives until it stops, and a release without a drag becomes an item click. A data
 * change, a new adapter, a new column count or a new width clears all places and children.
 */
package pj.ahnw.gov.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;

/**
 * 瀑布流：等宽的几列，每一项放进当前最短的一列，各项高度不同；上下拖动或滑动滚动，点击一项调用
 * OnItemClickListener，滚动时像AbsListView一样通知OnScrollListener（其中的AbsListView参数为null）。
 * 列数、间距和内边距来自布局属性（declare-styleable StaggeredGridView）：column_count（横竖屏可分别用
 * column_count_landscape / column_count_portrait），item_margin，grid_paddingLeft/Right/Top/Bottom。
 * 只有显示区内的项是子View。
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	/**
	 * Fallback, portrait and landscape column counts; the last two apply only when above 0.
	 */
	private int columnCount, columnCountPortrait, columnCountLandscape;
	/**
	 * Pixel sizes from layout attributes: the gap between columns and between items in a column,
	 * and grid padding added on top of the view's own padding.
	 */
	private int itemMargin, gridPaddingLeft, gridPaddingRight, gridPaddingTop, gridPaddingBottom;

	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change drops every placement; fill then works them out again from the first
			// item.
			resetLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	/** 已排好的各项：{列, 上边, 下边}（内容坐标）。 */
	private final List<int[]> items = new ArrayList<int[]>();
	/**
	 * Next free top of each column in content coordinates, including the margin under its last
	 * item; its length is the column count at the last reset.
	 */
	private int[] columnBottoms;
	/**
	 * Width at the last reset, so onLayout can detect a change of width.
	 */
	private int layoutWidth;
	/** 显示区内的项，按位置。 */
	private final SparseArray<View> attached = new SparseArray<View>();
	/** 排列时刚取得、还没放进显示区的项。 */
	private final SparseArray<View> measured = new SparseArray<View>();

	private AbsListView.OnScrollListener scrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;
	private float downY, lastY;
	/**
	 * dragging holds from the move that passes the touch slop until the gesture ends; flinging
	 * holds while computeScroll should drive the scroller.
	 */
	private boolean dragging, flinging;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		columnCount = a.getInteger(R.styleable.StaggeredGridView_column_count, 2);
		columnCountPortrait = a.getInteger(R.styleable.StaggeredGridView_column_count_portrait, 0);
		columnCountLandscape = a.getInteger(R.styleable.StaggeredGridView_column_count_landscape, 0);
		itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_item_margin, 0);
		gridPaddingLeft = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingLeft, 0);
		gridPaddingRight = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingRight, 0);
		gridPaddingTop = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingTop, 0);
		gridPaddingBottom = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingBottom, 0);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
	}

	private int getColumnCount() {
		int orientation = getResources().getConfiguration().orientation;
		int count = columnCount;
		// Uses the count for the current orientation when set, else column_count; a value below 1
		// becomes 1, so the width division never divides by zero.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && columnCountLandscape > 0) {
			count = columnCountLandscape;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT && columnCountPortrait > 0) {
			count = columnCountPortrait;
		}
		return Math.max(count, 1);
	}

	/** 每列的宽度（像素）。 */
	public int getColumnWidth() {
		int cols = getColumnCount();
		// Example: width 720, no view padding, grid padding 10 on each side, margin 8 and 2
		// columns give (720 - 20 - 8) / 2 = 346 px.
		int width = getWidth() - getPaddingLeft() - getPaddingRight() - gridPaddingLeft - gridPaddingRight
				- itemMargin * (cols - 1);
		return Math.max(width / cols, 0);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter sets
		// off relayouts.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Back to the top, because places from the old adapter no longer hold.
		scrollTo(0, 0);
		resetLayout();
		requestLayout();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void resetLayout() {
		// Children, cached views and places are cleared together, since items and both maps are
		// keyed by adapter position.
		removeAllViewsInLayout();
		attached.clear();
		measured.clear();
		items.clear();
		// Each column starts at the top padding, so the first item of each column sits right below
		// it.
		columnBottoms = new int[getColumnCount()];
		for (int i = 0; i < columnBottoms.length; i++) {
			columnBottoms[i] = getPaddingTop() + gridPaddingTop;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; under a wrap-content spec that is the whole space
		// available, never the content height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places depend on the column count and the width, so a change of either (such as
		// rotation) redoes them; otherwise existing places are kept.
		if (columnBottoms == null || columnBottoms.length != getColumnCount() || layoutWidth != r - l) {
			layoutWidth = r - l;
			resetLayout();
		}
		// force re-attaches and lays out children even when the scroll position has not changed.
		scrollContentTo(getScrollY(), true);
	}

	/** 排好足够的项，使每一列都排到limit以下（或所有项都已排好）。 */
	private void fill(int limit) {
		int count = adapter == null ? 0 : adapter.getCount();
		// Places items one at a time in adapter order, each into the column with the smallest
		// bottom (the leftmost on ties), and stops once that shortest column already reaches
		// limit. Example: bottoms {300, 220} and limit 250 put the next item in column 1; once
		// both are at least 250, filling stops.
		while (items.size() < count) {
			int col = 0;
			for (int i = 1; i < columnBottoms.length; i++) {
				if (columnBottoms[i] < columnBottoms[col]) {
					col = i;
				}
			}
			if (columnBottoms[col] >= limit) {
				break;
			}
			int position = items.size();
			// An attached view is measured again rather than asking the adapter for a new one; a
			// newly made view is kept in measured so scrollContentTo can attach it without another
			// getView.
			View child = attached.get(position);
			if (child == null) {
				child = adapter.getView(position, null, this);
				measured.put(position, child);
			}
			measureItem(child);
			int top = columnBottoms[col];
			items.add(new int[] { col, top, top + child.getMeasuredHeight() });
			// The margin is added under each item, so the next item in that column starts
			// itemMargin lower.
			columnBottoms[col] = top + child.getMeasuredHeight() + itemMargin;
		}
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A positive fixed height in the layout params is kept exactly; otherwise the item takes
		// its natural height. The width is always the column width.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY), heightSpec);
	}

	private int contentBottom() {
		// Bottom of the lowest placed item plus bottom padding, or just the padding when nothing
		// is placed; this bounds the scroll range.
		int bottom = getPaddingTop() + gridPaddingTop;
		for (int[] item : items) {
			bottom = Math.max(bottom, item[2]);
		}
		return bottom + gridPaddingBottom + getPaddingBottom();
	}

	/** 滚到y（限制在内容范围内），更新显示区内的子View并通知OnScrollListener。 */
	private void scrollContentTo(int y, boolean force) {
		// Nothing can be placed before the first layout or while the view has no height.
		if (columnBottoms == null || getHeight() == 0) {
			return;
		}
		// Items are placed down to the bottom of the target window first, so contentBottom can
		// grow before the target is clamped.
		fill(Math.max(y, 0) + getHeight());
		// Clamps to [0, contentBottom - height], which is 0 when the content is shorter than the
		// view. Example: content 2000, view 800 and y 1500 give 1200.
		int target = Math.max(0, Math.min(y, contentBottom() - getHeight()));
		if (target == getScrollY() && !force) {
			return;
		}
		scrollTo(0, target);
		int top = target, bottom = target + getHeight();
		int left0 = getPaddingLeft() + gridPaddingLeft;
		int columnWidth = getColumnWidth();
		// Walks every placed item, not only the visible ones, so items that scrolled out get
		// detached.
		for (int position = 0; position < items.size(); position++) {
			int[] item = items.get(position);
			View child = attached.get(position);
			// An item counts as visible if it overlaps the window [top, bottom) at all.
			boolean visible = item[2] > top && item[1] < bottom;
			if (visible && child == null) {
				child = measured.get(position);
				if (child == null) {
					child = adapter.getView(position, null, this);
				}
				// A view the adapter hands back that is still a child here is removed first, so it
				// is not added twice.
				if (child.getParent() == this) {
					removeViewInLayout(child);
				}
				measureItem(child);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// addViewInLayout adds the child without asking for another layout pass.
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				attached.put(position, child);
			} else if (!visible && child != null) {
				removeViewInLayout(child);
				attached.remove(position);
				// Detached items skip the layout step.
				continue;
			}
			if (visible) {
				// Column x: with left0 10, columnWidth 346 and margin 8, column 1 starts at 10 +
				// 354 = 364.
				int left = left0 + item[0] * (columnWidth + itemMargin);
				child.layout(left, item[1], left + columnWidth, item[1] + child.getMeasuredHeight());
			}
		}
		// Views made by fill that are not visible are dropped; a later scroll asks the adapter for
		// them again.
		measured.clear();
		invalidate();
		if (scrollListener != null) {
			// attached is ordered by position, so its first and last keys give the first visible
			// position and the span; the AbsListView argument is null.
			int first = attached.size() > 0 ? attached.keyAt(0) : 0;
			int visibleCount = attached.size() > 0 ? attached.keyAt(attached.size() - 1) - first + 1 : 0;
			scrollListener.onScroll(null, first, visibleCount, adapter == null ? 0 : adapter.getCount());
		}
	}

	private void setScrollState(int state) {
		// The listener hears only real changes of state.
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(null, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A down while the scroller is still moving counts as a drag at once, so touching a
			// moving list stops it instead of clicking an item.
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			flinging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once the finger is more than the touch slop from the down point; lastY
			// is reset so the first scroll step leaves out the slop.
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		}
		// Returning true takes the gesture away from the children once dragging.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down may already have passed through onInterceptTouchEvent, which stopped the
			// scroller; calling it again sees a finished scroller and clears dragging, so the
			// earlier value is kept.
			boolean wasDragging = dragging;
			onInterceptTouchEvent(ev);
			dragging |= wasDragging;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Called again so a drag starts the same way when no child took the down event.
			onInterceptTouchEvent(ev);
			if (dragging) {
				// Moving the finger up scrolls the content down: a 30 px upward move adds 30 to
				// the scroll position.
				scrollContentTo(getScrollY() + Math.round(lastY - ev.getY()), false);
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in pixels per second, capped at the system maximum; it is negated for
				// the fling because a downward finger move scrolls toward the top.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					flinging = true;
					// The fling has no real upper limit here; computeScroll aborts it once
					// scrollContentTo clamps the position short of the scroller's.
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
					setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				} else {
					setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// A tap: y is shifted by the scroll offset into the content coordinates that child
				// bounds use.
				performClickAt(ev.getX(), ev.getY() + getScrollY());
			}
			// The tracker is recycled after each up or cancel; the next event obtains a new one.
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private void performClickAt(float x, float y) {
		// Only attached children can be hit, which covers every item on screen.
		for (int i = 0; i < attached.size(); i++) {
			View child = attached.valueAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = attached.keyAt(i);
				performItemClick(child, position, adapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Scroller progress is ignored unless a fling was started by a touch release.
		if (!flinging) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollContentTo(y, false);
			// When clamping held the position short of the scroller's, the edge is reached and the
			// fling is aborted; the next call sees the scroller finished and reports idle.
			if (getScrollY() != y) {
				scroller.abortAnimation();
			}
			postInvalidateOnAnimation();
		} else {
			flinging = false;
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
}
