/*
 * Gives the fragment list it receives to FragmentListPageAdapter, which serves the pages by
 * position; no behaviour is added.
 */
package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of FarmingAdviceFM and AgricultureMeteorologicalForecastFM.
 */
public class FarmingAdvicePageAdapter extends FragmentListPageAdapter {

	/**
	 * The list's order decides the page order.
	 */
	public FarmingAdvicePageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
