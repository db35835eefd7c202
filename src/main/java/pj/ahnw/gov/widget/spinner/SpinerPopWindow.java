/*
 * A popup that lists fixed strings in a ListView. show() sizes it to the anchor's width and drops
 * it below the anchor, and tapping a row closes the popup before calling the listener given to
 * that show() call.
 */
package pj.ahnw.gov.widget.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import pj.ahnw.gov.R;

/**
 * 下拉选择框：在锚点控件下方弹出选项列表，点一项后回调并收起。
 */
public class SpinerPopWindow extends PopupWindow {

	private ListView listView;
	private IOnItemSelectListener listener;

	public SpinerPopWindow(Context context, String[] items) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a touch outside or the back key dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		listView = (ListView) view.findViewById(R.id.lv_spinner);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.spiner_item_layout, R.id.tv_item_spinner,
				items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, so the listener runs with the popup closed and may open it
				// again.
				dismiss();
				if (listener != null) {
					listener.onItemClick(view, position);
				}
			}
		});
	}

	/** 在anchor下方弹出，与anchor同宽。 */
	public void show(View anchor, IOnItemSelectListener listener) {
		// Replaced on each show, so taps report to the latest caller.
		this.listener = listener;
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}
}
