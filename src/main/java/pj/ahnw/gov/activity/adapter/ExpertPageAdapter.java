/*
 * Pages a caller-built fragment list through FragmentListPageAdapter; nothing is added here.
 */
package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of ExpertQuestionFM and BusinesFM.
 */
public class ExpertPageAdapter extends FragmentListPageAdapter {

	/**
	 * Page n is the fragment at index n of the list passed in.
	 */
	public ExpertPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
