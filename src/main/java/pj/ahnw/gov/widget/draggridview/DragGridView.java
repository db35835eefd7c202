/*
 * Lets a long press lift a grid cell: a snapshot of the cell is drawn over the grid under the
 * finger, and each time the finger enters another cell the adapter moves the item there and hides
 * it. dispatchTouchEvent stores the finger position first on every event, and the long-press
 * start, the move handling and dispatchDraw all read it. Up or cancel ends the drag through
 * removeDragImage.
 */
package pj.ahnw.gov.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的GridView：长按一项后拖动，该项的影像跟着手指，经过别的项时把它移到那个位置
 * （适配器的reorderItems），松手后结束。适配器须实现DragGridBaseAdapter；删除模式下不能拖动。
 */
public class DragGridView extends GridView {

	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	/** 按下点在被拖项内的偏移，以及手指当前位置。 */
	private int offsetX, offsetY, touchX, touchY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	private DragGridBaseAdapter dragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	private boolean startDrag(View view, int position) {
		DragGridBaseAdapter adapter = dragAdapter();
		// Returning false leaves the long press unhandled; a zero-sized cell is refused since a
		// bitmap needs a positive width and height.
		if (adapter == null || adapter.isDeleteMode() || view.getWidth() == 0 || view.getHeight() == 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		// Grip offset inside the cell: a finger at (130, 50) on a cell at (100, 20) gives (30,
		// 30), so with the finger at (200, 90) the image is drawn at (170, 60).
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		adapter.setHideItem(position);
		// Keeps ancestors from intercepting the rest of the gesture while the item is dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(touchX, touchY);
			DragGridBaseAdapter adapter = dragAdapter();
			// dragPosition follows the item, so the next move reorders from its new slot.
			if (position != INVALID_POSITION && position != dragPosition && adapter != null) {
				adapter.reorderItems(dragPosition, position);
				adapter.setHideItem(position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeDragImage();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}

	/** 结束拖动：去掉拖动的影像，被拖的项重新显示。 */
	public void removeDragImage() {
		if (dragPosition != INVALID_POSITION) {
			dragPosition = INVALID_POSITION;
			DragGridBaseAdapter adapter = dragAdapter();
			if (adapter != null) {
				adapter.setHideItem(-1);
			}
		}
		if (dragBitmap != null) {
			dragBitmap = null;
			invalidate();
		}
	}
}
