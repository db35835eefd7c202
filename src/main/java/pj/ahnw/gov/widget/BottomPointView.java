/*
 * Shows a row of dot buttons as a page indicator: setPointCount rebuilds the dots, and
 * setSelectedIndex swaps the selected background and notifies the listener. setPointCount must run
 * first, because points is null until then.
 */
package pj.ahnw.gov.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import pj.ahnw.gov.R;

/**
 * Description: 底部小圆点指示控件
 */
public class BottomPointView extends LinearLayout {

	private LayoutParams layoutParams;
	private Button[] points;
	private Context context;
	/**
	 * -1 means no dot is selected yet, so the first selection has no previous dot to reset.
	 */
	private int selectIndex = -1;
	private int count;
	private PointSelectLisenter lisenter;

	public BottomPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// One LayoutParams is shared by every dot; its sizes are in pixels.
		layoutParams = new LayoutParams(18, 18);
		layoutParams.leftMargin = 16;
		layoutParams.bottomMargin = 8;
	}

	public PointSelectLisenter getLisenter() {
		return lisenter;
	}

	public void setLisenter(PointSelectLisenter lisenter) {
		this.lisenter = lisenter;
	}

	public BottomPointView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public void setPointCount(int count) {
		removeAllViews();
		this.count = count;
		points = new Button[count];
		for (int i = 0; i < count; i++) {
			Button btn = new Button(context);
			btn.setLayoutParams(layoutParams);
			btn.setBackgroundResource(R.drawable.point_nomal);
			addView(btn);
			points[i] = btn;
		}

	}

	/* 事件监听接口 */
	public interface PointSelectLisenter {
		public void onPointSelected(int i);
	}

	public void setSelectedIndex(int index) {
		// Dot 0 is repainted even when it is already the selected index. For example, after
		// setPointCount replaces the buttons, selectIndex stays 0, and the change check below
		// would skip the new dot.
		if (index == 0) {
			points[0].setBackgroundResource(R.drawable.point_selected);
		}
		if (index != selectIndex) {
			if (selectIndex >= 0)
				points[selectIndex].setBackgroundResource(R.drawable.point_nomal);
			selectIndex = index;
			points[selectIndex].setBackgroundResource(R.drawable.point_selected);
			// The listener fires only when the index actually changes.
			if (lisenter != null) {
				lisenter.onPointSelected(index);
			}
		}
	}

}
