/*
 * Measures every adapter row and sets the ListView's height to their sum plus dividers and
 * padding, so the list never scrolls on its own.
 */
package pj.ahnw.gov.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView放在ScrollView里时，按全部子项的高度设定ListView的高度，使其完整显示。
 */
public class ListViewUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before layout the list width is 0, so rows are measured with no width limit instead of a
		// width of zero.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView, so this costs one getView per item;
			// rows with no layout params get match-parent width and wrap-content height so measure
			// can run.
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Dividers sit only between rows: 5 rows of 100 px with a 2 px divider and 10 px top and
		// bottom padding give 500 + 8 + 20 = 528 px.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
