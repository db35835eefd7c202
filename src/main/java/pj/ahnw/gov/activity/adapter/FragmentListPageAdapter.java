package pj.ahnw.gov.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over the fragment list its caller builds; getItem hands back the caller's own
 * fragment at that position. It keeps its pages in its own list and finds none by tag, so two
 * screens whose pagers share one view id in the activity's FragmentManager never get each other's
 * pages.
 */
public class FragmentListPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public FragmentListPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
