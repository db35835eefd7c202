/*
 * Stacks a header above, a subclass-made list or grid in the middle and a footer below, and
 * reveals header or footer by scrolling itself, with a negative scrollY for the header and a
 * positive one for the footer. onInterceptTouchEvent claims a vertical gesture only when that
 * direction is enabled and the inner view sits at the matching edge; onTouchEvent then scrolls by
 * half the finger's travel and moves the header or footer between the pull and release states.
 * Letting go in the release state starts a refresh and calls the listener, and the matching
 * complete method must be called to scroll back.
 */
package pj.ahnw.gov.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import pj.ahnw.gov.R;

/**
 * 下拉刷新、上拉加载的容器：中间是自己创建的可刷新View（列表、网格），上面是下拉时露出的头部，
 * 下面是上拉时露出的尾部。可刷新View在顶部时下拉并松开到头部全部露出，调用onPullDownToRefresh；
 * 在底部时上拉并松开（或开启滑动加载后滚到底部），调用onPullUpToRefresh。数据返回后调用者用
 * onPullDownRefreshComplete / onPullUpRefreshComplete 收起头部或尾部。
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	/** 刷新的回调：下拉取新数据，上拉取更早的数据。 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Shared by header and footer: pull while partly shown, release once fully shown so letting go
	 * refreshes, refreshing until a complete method is called.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与头部、尾部露出距离之比。 */
	private static final float FRICTION = 2f;

	private T refreshableView;
	private View header, footer;
	private TextView headerHint, headerTime, footerHint;
	private View headerTimeRow, headerArrow, headerProgress, footerProgress;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private int headerState = STATE_NONE;
	private int footerState = STATE_NONE;
	/** 当前手势：1下拉，-1上拉，0不是本控件的手势。 */
	private int dragDirection = 0;
	/**
	 * downY anchors the slop test for a gesture; lastY is where the previous scroll step ended, so
	 * each move scrolls only by its own travel.
	 */
	private float downY, lastY;
	private final int touchSlop;
	private ValueAnimator scrollAnimator;
	private OnRefreshListener<T> refreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		headerTimeRow = (View) headerTime.getParent();
		headerArrow = header.findViewById(R.id.pull_to_refresh_header_arrow);
		headerProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
		// Called while this constructor runs, before a subclass's own fields are initialised, so
		// an override may use only its arguments.
		refreshableView = createRefreshableView(context, attrs);
		addView(header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(footer);
		updateHeader(STATE_NONE);
		updateFooter(STATE_NONE);
	}

	/** 创建中间的可刷新View。 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新View（列表、网格）是否在顶部，可以下拉：没有数据，或第一项完整显示。 */
	protected boolean isReadyForPullDown() {
		// The cast requires the inner view to be an AbsListView; another kind of view needs both
		// readiness checks overridden.
		AbsListView view = (AbsListView) refreshableView;
		Adapter adapter = view.getAdapter();
		// No adapter, no data or no laid-out children counts as ready, so an empty list can still
		// be pulled either way.
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		// With paddingTop 0, a first child at top -3 is scrolled 3 px out of view, so a pull down
		// is not taken yet.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/** 可刷新View（列表、网格）是否在底部，可以上拉：没有数据，或最后一项完整显示。 */
	protected boolean isReadyForPullUp() {
		AbsListView view = (AbsListView) refreshableView;
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/** 开启后，列表停在最后一项时自动加载更早的数据。 */
	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
		// Installed only when enabled and not removed later; turning it off just makes the flag
		// stop the load.
		if (enabled && refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads once scrolling stops with the last row fully shown, not for an empty
					// list and not while a refresh is pending.
					if (scrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
							&& isReadyForPullUp() && !isRefreshing()) {
						startPullUpRefresh();
					}
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
				}
			});
		}
	}

	/** 显示在头部的上次更新时间。 */
	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
		headerTimeRow.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	/** 下拉刷新结束：收起头部。 */
	public void onPullDownRefreshComplete() {
		// Nothing happens when the header is idle; it scrolls back only if the header is still
		// showing.
		if (headerState != STATE_NONE) {
			updateHeader(STATE_NONE);
			if (getScrollY() < 0) {
				smoothScrollTo(0);
			}
		}
	}

	/** 上拉加载结束：收起尾部。 */
	public void onPullUpRefreshComplete() {
		if (footerState != STATE_NONE) {
			updateFooter(STATE_NONE);
			if (getScrollY() > 0) {
				smoothScrollTo(0);
			}
		}
	}

	private boolean isRefreshing() {
		return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
	}

	private void startPullDownRefresh() {
		updateHeader(STATE_REFRESHING);
		smoothScrollTo(-header.getHeight());
		// The listener runs after the state change, so it may call the complete method at once;
		// that cancels the opening scroll and scrolls back.
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void startPullUpRefresh() {
		updateFooter(STATE_REFRESHING);
		smoothScrollTo(footer.getHeight());
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private void updateHeader(int state) {
		headerState = state;
		headerArrow.setVisibility(state == STATE_REFRESHING ? INVISIBLE : VISIBLE);
		// The arrow turns 180 degrees in the release state and gives way to the progress bar while
		// refreshing.
		headerArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
		headerHint.setText(state == STATE_REFRESHING ? "正在加载..." : state == STATE_RELEASE ? "松开后刷新" : "下拉可以刷新");
	}

	private void updateFooter(int state) {
		footerState = state;
		footerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		footerHint.setText(state == STATE_REFRESHING ? "正在加载..." : state == STATE_RELEASE ? "松开后加载" : "上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The direction is chosen once per gesture, at the first move past the slop and never
			// while refreshing: a down at y 100, slop 8 and a move to 110 pick 1 when a pull down
			// is ready, and lastY restarts at 110 so the first scroll step has no jump.
			if (dragDirection == 0 && Math.abs(dy) > touchSlop && !isRefreshing()) {
				if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
					dragDirection = 1;
				} else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
					dragDirection = -1;
				}
				lastY = ev.getY();
			}
			break;
		}
		// True takes the rest of the gesture away from the inner view.
		return dragDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves that never passed interception choose a direction here; until one is chosen
			// they are consumed without scrolling.
			if (dragDirection == 0 && !onInterceptTouchEvent(ev)) {
				return true;
			}
			// With scrollY at -40 and the finger 30 px lower than lastY, this gives -40 - 15 =
			// -55.
			int scroll = getScrollY() - Math.round((ev.getY() - lastY) / FRICTION);
			lastY = ev.getY();
			if (dragDirection > 0) {
				// Clamped at 0 so pulling back past the start never exposes the footer; with a 120
				// px header, the release state begins at scrollY -120.
				scrollTo(0, Math.min(scroll, 0));
				updateHeader(-getScrollY() >= header.getHeight() ? STATE_RELEASE : STATE_PULL);
			} else {
				scrollTo(0, Math.max(scroll, 0));
				updateFooter(getScrollY() >= footer.getHeight() ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = dragDirection;
			dragDirection = 0;
			// Cancel never starts a refresh; any gesture of ours that does not refresh resets its
			// state and scrolls back.
			if (direction > 0 && headerState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startPullDownRefresh();
			} else if (direction < 0 && footerState == STATE_RELEASE
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startPullUpRefresh();
			} else if (direction != 0) {
				if (direction > 0) {
					updateHeader(STATE_NONE);
				} else {
					updateFooter(STATE_NONE);
				}
				smoothScrollTo(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void smoothScrollTo(int y) {
		// Cancelling first keeps two animators from setting scrollY against each other; each run
		// takes 200 ms from the current position.
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		scrollAnimator.setDuration(200);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Header and footer get an unspecified height so they take their natural height at full
		// width.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(refreshableView, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(refreshableView.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(refreshableView.getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		refreshableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		measureChild(header, exactWidth, unspecified);
		measureChild(footer, exactWidth, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		// Header and footer sit outside the bounds, above the top and below the bottom, and show
		// only through scrolling.
		header.layout(0, -header.getMeasuredHeight(), width, 0);
		refreshableView.layout(0, 0, width, height);
		footer.layout(0, height, width, height + footer.getMeasuredHeight());
	}
}
