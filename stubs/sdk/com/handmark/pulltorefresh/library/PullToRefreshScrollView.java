// Stand-in for the handmark Android-PullToRefresh library's PullToRefreshScrollView (not served on
// Maven Central): PullToRefreshBase (the stand-in beside it) around a ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView view = getRefreshableView();
		return view.getChildCount() == 0
				|| view.getScrollY() + view.getHeight() >= view.getChildAt(0).getHeight();
	}
}
