/*
 * A small red rounded TextView that inserts itself over a target view. It takes the target's slot
 * and layout params in the parent, wraps the target in a new FrameLayout and places itself at the
 * top right above it. It starts hidden; show() makes it visible, and the number comes from
 * setText.
 */
package pj.ahnw.gov.widget.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：红底白字，显示在目标控件的右上角。构造时把目标控件连同角标包进一个FrameLayout，
 * 放回目标原来的位置；show()之后才显示。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int padH = (int) (5 * density), padV = (int) (1 * density);
		setPadding(padH, padV, padH, padV);
		setTextColor(0xFFFFFFFF);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFE53935);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		attach(context, target);
	}

	private void attach(Context context, View target) {
		// A target with no ViewGroup parent yet is left alone, and the badge then sits in no
		// layout.
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// A view can have one parent only, so the target is removed before moving; its index and
		// params are read first so the container takes its exact place.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target so it draws on top.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
