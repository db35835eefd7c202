/*
 * Receives the tapped row view and its index in the popup list.
 */
package pj.ahnw.gov.widget.spinner;

import android.view.View;

/**
 * SpinerPopWindow中选中一项的回调。
 */
public interface IOnItemSelectListener {
	void onItemClick(View view, int pos);
}
