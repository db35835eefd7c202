/*
 * Hands a fixed fragment list to FragmentListPageAdapter and adds no behaviour of its own.
 */
package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of TrendAnalysisFM.
 */
public class TrendPageAdapter extends FragmentListPageAdapter {

	/**
	 * Fragments are shown in list order.
	 */
	public TrendPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
