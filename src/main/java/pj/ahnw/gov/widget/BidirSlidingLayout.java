/*
 * Slides the content child left to show the menu child lying under it, and slides it back again.
 * The menu is set invisible while covered. rightLayoutVisible records the state last asked for,
 * and the closing animation checks it when it ends.
 */
package pj.ahnw.gov.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 主界面右侧滑出的菜单：第一个子View是右侧菜单，第二个子View是内容，内容盖住菜单；
 * 打开菜单时内容向左滑出菜单的宽度，关闭时滑回原处。
 */
public class BidirSlidingLayout extends RelativeLayout {

	private static final int DURATION = 250;

	private boolean rightLayoutVisible = false;

	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View rightMenu() {
		return getChildAt(0);
	}

	private View content() {
		return getChildAt(1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts with the menu hidden, so only the content covering it shows until a menu call.
		if (getChildCount() > 1 && !rightLayoutVisible) {
			rightMenu().setVisibility(View.INVISIBLE);
		}
	}

	/** 显示右侧菜单前调用：让菜单可见（仍在内容下面）。 */
	public void initShowRightState() {
		if (getChildCount() > 1) {
			rightMenu().setVisibility(View.VISIBLE);
		}
	}

	/** 内容向左滑开，露出右侧菜单。 */
	public void scrollToRightMenu() {
		if (getChildCount() < 2) {
			return;
		}
		rightLayoutVisible = true;
		rightMenu().setVisibility(View.VISIBLE);
		// Cancelling first stops a close animation that is still running before the new one
		// starts.
		content().animate().cancel();
		// The view's animator is reused across calls, so setListener(null) drops the close
		// listener that would otherwise run at the end of this open.
		content().animate().translationX(-menuWidth()).setDuration(DURATION).setListener(null);
	}

	/** 内容滑回原处，盖住右侧菜单。 */
	public void scrollToContentFromRightMenu() {
		if (getChildCount() < 2) {
			return;
		}
		rightLayoutVisible = false;
		content().animate().cancel();
		content().animate().translationX(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The flag is checked again because a scrollToRightMenu call during the slide sets
				// it back to true, and then the menu must stay visible.
				if (!rightLayoutVisible) {
					rightMenu().setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public boolean isRightLayoutVisible() {
		return rightLayoutVisible;
	}

	/** 菜单的宽度；菜单和本布局一样宽时，内容留出五分之一在左边。 */
	private int menuWidth() {
		int width = rightMenu().getWidth();
		// A width of 0 (not laid out yet) or one at least as wide as the layout falls back to four
		// fifths: in a 1080 px layout the content moves 864 px left, so 216 px of it stays in
		// view.
		if (width <= 0 || width >= getWidth()) {
			width = getWidth() * 4 / 5;
		}
		return width;
	}
}
