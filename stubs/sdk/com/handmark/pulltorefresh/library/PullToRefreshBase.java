// Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase (not served on Maven
// Central): a small working replacement with only what the app calls. A vertical LinearLayout of
// a header, the refreshable view and a footer; pulling the view down at its top (or up at its end)
// opens the header (footer), and letting go once it is fully open calls the listener until
// onRefreshComplete. Both directions are on (the app never sets a mode). Self-contained: stubs
// cannot use the app's own pull-to-refresh widgets or resources.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final int openHeight, touchSlop;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdated = "";
	private boolean refreshing;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		openHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = indicator(context);
		footer = indicator(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView indicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF333333);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label == null ? "" : label;
	}

	public void onRefreshComplete() {
		refreshing = false;
		open(header, 0, "");
		open(footer, 0, "");
	}

	private void open(TextView indicator, int height, String text) {
		boolean isHeader = indicator == header;
		indicator.setText(isHeader && lastUpdated.length() > 0 ? text + "\n最近更新：" + lastUpdated : text);
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0 && !refreshing) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && isReadyForPullEnd()) {
				pulling = -1;
			}
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (pulling == 0 && !onInterceptTouchEvent(ev)) {
			return true;
		}
		TextView indicator = pulling > 0 ? header : footer;
		int height = (int) Math.max(0, pulling * (ev.getY() - downY) / 2);
		if (action == MotionEvent.ACTION_MOVE) {
			open(indicator, height, height >= openHeight ? (pulling > 0 ? "松开刷新" : "松开加载更多")
					: (pulling > 0 ? "下拉刷新" : "上拉加载更多"));
		} else if (action == MotionEvent.ACTION_UP && height >= openHeight) {
			refreshing = true;
			open(indicator, openHeight, "正在加载...");
			if (listener != null) {
				if (pulling > 0) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			}
			pulling = 0;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			open(indicator, 0, "");
			pulling = 0;
		}
		return true;
	}
}
