package pj.ahnw.gov.widget.draggridview;

/**
 * DragGridView的适配器要实现的接口：拖动时调整数据顺序、隐藏正在拖动的那一项。
 */
public interface DragGridBaseAdapter {

	/** 把oldPosition的项移到newPosition，中间的项依次挪一位。 */
	void reorderItems(int oldPosition, int newPosition);

	/** 隐藏该位置的项（正在拖动）；-1表示都不隐藏。 */
	void setHideItem(int hidePosition);

	/** 删除模式下不能拖动。 */
	boolean isDeleteMode();
}
