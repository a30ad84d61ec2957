package zalrarix.comics.mangameow.fragment.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.ScreenSlidePagerAdapter;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.view.SlidingTabLayout;
import zalrarix.comics.mangameow.view.SlidingTabLayout.TabColorizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment container to hold other fragment that will be displayed as tab
 */
public class FavoriteScreenContainer extends Fragment {
	private ViewPager mViewPager;
	private List<BaseFragment> fragments;
	private ScreenSlidePagerAdapter screenAdapter;
	private SlidingTabLayout mSlidingTabLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite_container, container, false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

		mSlidingTabLayout.setCustomTabColorizer(new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getActivity().getResources().getColor(R.color.sliding_tab_bar);
			}
		});

		// Tab order is NAME, RANK, NEW. refresh casts every entry to FavoriteTab, so this list
		// must hold only FavoriteTab instances. A view made again (the container shown again)
		// keeps the tabs that the child fragment manager, and so the pager, still holds.
		if (fragments == null) {
			fragments = new ArrayList<>();
			fragments.add(new FavoriteTab(FavoriteTab.TAB_NAME_ID));
			fragments.add(new FavoriteTab(FavoriteTab.TAB_RANK_ID));
			fragments.add(new FavoriteTab(FavoriteTab.TAB_NEW_ID));
		}
		screenAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(screenAdapter);
		// With three tabs, a limit of 3 keeps every page created instead of destroying pages that
		// go off screen.
		mViewPager.setOffscreenPageLimit(3);
		mSlidingTabLayout.setViewPager(mViewPager);

		return rootView;
	}

	/**
	 * Method to refresh favorite screen
	 */
	public void refresh() {
		// Asks each tab to reload its own data from the database.
		int size = fragments.size();
		for (int i = 0; i < size; i++) {
			((FavoriteTab) fragments.get(i)).refresh();
		}

	}
}
