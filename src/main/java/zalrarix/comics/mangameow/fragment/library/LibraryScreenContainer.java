/*
 * Holds three LibraryTab pages (by name, by rank and new) in a ViewPager, whose tab strip is a
 * SlidingTabLayout. The pages live in a ScreenSlidePagerAdapter on the child fragment manager.
 * refresh has each tab reload its list.
 */
package zalrarix.comics.mangameow.fragment.library;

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

import java.util.ArrayList;
import java.util.List;

public class LibraryScreenContainer extends Fragment {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private List<BaseFragment> fragments;
    private ScreenSlidePagerAdapter screenAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_container, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        // Every tab position gets the same indicator color, taken from resources when it is drawn.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getActivity().getResources().getColor(R.color.sliding_tab_bar);
            }

        });
        // A view made again (the container shown again) keeps the tabs that the child fragment
        // manager, and so the pager, still holds.
        if (this.fragments == null) {
            this.fragments = new ArrayList<BaseFragment>();
            this.fragments.add(new LibraryTab(LibraryTab.TAB_NAME_ID));
            this.fragments.add(new LibraryTab(LibraryTab.TAB_RANK_ID));
            this.fragments.add(new LibraryTab(LibraryTab.TAB_NEW_ID));
        }

        // The child fragment manager is used because the pages are nested inside this fragment,
        // not in the activity.
        screenAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), this.fragments);
        mViewPager.setAdapter(screenAdapter);
        // A limit of 3 is more than the two other pages, so all three tabs stay created once
        // shown, and their lists stay loaded while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        // The tab strip is linked after the adapter is set, so it builds its tabs from the pager's
        // pages.
        mSlidingTabLayout.setViewPager(mViewPager);
        
        return rootView;
    }

    /**
     * Needs onCreateView to have run, since fragments is null until then. The cast holds because
     * the list only ever holds LibraryTab instances.
     */
    public void refresh() {
        for (int i = 0, size = this.fragments.size(); i < size; i++) {
            ((LibraryTab) this.fragments.get(i)).refresh();
        }
    }


}
