/*
 * Hands a fixed fragment list to FragmentListPageAdapter and adds no behaviour of its own.
 */
package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of MarketAnalysisFM.
 */
public class MarketPageAdapter extends FragmentListPageAdapter {

	/**
	 * The list order is the page order.
	 */
	public MarketPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
