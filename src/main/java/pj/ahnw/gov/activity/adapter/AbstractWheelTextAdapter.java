package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are texts: every item is a TextView showing getItemText(index). The
 * item at the index given as current (the value chosen before) is drawn in the highlight colour.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int CURRENT_TEXT_COLOR = 0xFF2E7D32;
	private static final int TEXT_SIZE_SP = 18;

	protected Context context;
	private int currentIndex = -1;
	private final DataSetObservable observers = new DataSetObservable();

	/**
	 * @param currentIndex the index of the current item, as text; anything else marks no item
	 */
	protected AbstractWheelTextAdapter(Context context, String currentIndex) {
		this.context = context;
		try {
			this.currentIndex = Integer.parseInt(currentIndex);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * The text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = textView(cachedView);
		view.setText(getItemText(index));
		view.setTextColor(index == currentIndex ? CURRENT_TEXT_COLOR : TEXT_COLOR);
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = textView(cachedView);
		view.setText("");
		return view;
	}

	private TextView textView(View cachedView) {
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
