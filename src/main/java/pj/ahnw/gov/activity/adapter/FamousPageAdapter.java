/*
 * Passes a ready-made fragment list to FragmentListPageAdapter and adds no behaviour of its own.
 */
package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of FamousAdviceFM.
 */
public class FamousPageAdapter extends FragmentListPageAdapter {

	/**
	 * Fragments are shown in list order.
	 */
	public FamousPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
