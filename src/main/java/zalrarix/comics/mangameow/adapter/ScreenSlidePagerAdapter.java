package zalrarix.comics.mangameow.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import zalrarix.comics.mangameow.fragment.BaseFragment;

import java.util.List;

/**
 * Pages over a fixed list of fragments, titled by each fragment's getTitle. getItem returns the
 * instances of the list, so callers can reach the fragments the pager shows.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	private final List<BaseFragment> fragments;

	public ScreenSlidePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public BaseFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
