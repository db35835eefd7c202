/*
 * Shows a drawable through its own matrix: fitToView scales it to fit and centers it, pinch and
 * double tap change the scale through zoom, and drags move it. Each change goes through
 * applyMatrix, which re-centers or pulls back the image before setting the matrix.
 */
package pj.ahnw.gov.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：初始按控件大小居中完整显示，双指缩放（最大4倍），放大后可拖动，双击在原大与2倍之间切换。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scale at which the whole image fits the view; it is the lowest zoom and the base for the 4x
	 * maximum.
	 */
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes the view draw with the matrix set here.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the old finger position minus the new, so they are negated
				// to move the image with the finger.
				matrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error: at or near the fit scale a double tap
				// doubles it, and anything larger goes back to fit. Example: fitScale 0.5 and
				// current 0.5 give target 1.0.
				float target = currentScale() > fitScale * 1.01f ? fitScale : fitScale * 2;
				zoom(target / currentScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image resets the zoom to fit the view.
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size recomputes the fit scale and drops any zoom.
		fitToView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// Drags and double taps are ignored while a pinch runs, so the image does not jump.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void fitToView() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, a 500x250 image
		// centered with 125 px above and below.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only the x scale is read; the matrix is only ever scaled by the same factor on both
		// axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float px, float py) {
		float scale = currentScale();
		// Clamps the resulting scale between fitScale and four times it, then applies the ratio
		// around the focus point. Example: fitScale 0.5, current 1.8 and factor 1.5 give 2.7,
		// clamped to 2.0.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
		matrix.postScale(target / scale, target / scale, px, py);
		applyMatrix();
	}

	/** 把图片限制在控件内：比控件小的方向居中，比控件大的方向不露出空白。 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the image bounds through the matrix to find where the image sits in the view.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Not wider than the view: shift so the image is centered on this axis.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// Wider, with a gap on the left: move the left edge to 0; a gap on the right is closed
			// the same way.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			// Same rule on the vertical axis: center when not taller, otherwise close a gap at the
			// top or bottom.
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
