/*
 * Makes the pull container's middle view a plain GridView built from the context alone; the attrs
 * passed in are not applied to it.
 */
package pj.ahnw.gov.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView；网格本身由getRefreshableView取得。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}
}
