/*
 * Supplies a pager with three tutorial pages, each a TutorialPageFragment built from its own
 * layout. All three are created up front, and getItem hands back the same instance for a given
 * position every time.
 */
package com.dalvivia.elvavan.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.fragments.TutorialPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * TutorialFragmentPagerAdapter class
 * FragmentPagerAdapter for showing the tutorial pages
 *
 */
public final class TutorialFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> pagesArrayList;

    /**
     * Instantiates tutorial fragment pager adapter
     */
    public TutorialFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        pagesArrayList = new ArrayList<Fragment>();
        // List order is page order: page_1 is position 0 and page_3 is position 2, and getCount
        // reports 3.
        pagesArrayList.add(TutorialPageFragment.createFragment(R.layout.fragment_tutorial_page_1));
        pagesArrayList.add(TutorialPageFragment.createFragment(R.layout.fragment_tutorial_page_2));
        pagesArrayList.add(TutorialPageFragment.createFragment(R.layout.fragment_tutorial_page_3));
    }

    /**
     * Returns fragment for requested position
     */
    @Override
    public Fragment getItem(int position) {
        // A position outside 0..2 throws from get.
        return pagesArrayList.get(position);
    }

    /**
     * Returns fragments count
     */
    @Override
    public int getCount() {
        return pagesArrayList.size();
    }
}
