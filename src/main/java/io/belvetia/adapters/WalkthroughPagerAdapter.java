/*
 * Serves a fixed list of walkthrough fragments to a ViewPager. The page index is the list index,
 * and the page count is the list size.
 */
package io.belvetia.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.belvetia.ui.fragments.WalkthroughFragment;

import java.util.ArrayList;

/**
 * Pages the walkthrough fragments in list order.
 */
public class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<WalkthroughFragment> fragments;

    public WalkthroughPagerAdapter(FragmentManager fm, ArrayList<WalkthroughFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The instance from the list is returned as it is, so each page reuses the fragment built
        // by the caller.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
