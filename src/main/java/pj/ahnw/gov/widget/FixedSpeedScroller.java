/*
 * A Scroller whose scrolls all last mDuration milliseconds (1500 unless changed), whatever
 * duration the caller asks for; both startScroll overloads pass that value on.
 */
package pj.ahnw.gov.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定翻页速度的Scroller：通过反射放入ViewPager的mScroller，
 * 之后每次翻页都用setmDuration设定的时长（毫秒）。
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored in favour of mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}
}
