/*
 * Makes the frame square, using its measured width as the side.
 */
package pj.ahnw.gov.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形的布局：边长取宽度，子View按FrameLayout的方式摆放。
 */
public class SquareLayout extends FrameLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the width is unconstrained the height spec is used for both sides instead.
		int spec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: widthMeasureSpec;
		super.onMeasure(spec, spec);
		// A second pass with an exact spec sizes the children to the square.
		int size = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(size, size);
	}
}
