package pj.ahnw.gov.activity.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import pj.ahnw.gov.R;

/**
 * The choices of the selection pop-ups (SelectTimePopupWindow, SelectTimePopupWindow1), one a
 * row in select_time_item, in the order of the array.
 */
public class SelectTimeAdapter extends ArrayAdapter<String> {

	public SelectTimeAdapter(Activity context, String[] items) {
		super(context, R.layout.select_time_item, items);
	}
}
