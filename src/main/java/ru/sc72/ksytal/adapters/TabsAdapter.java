/*
 * Feeds a ViewPager from a list of fragments built by the caller, where page i is element i.
 */
package ru.sc72.ksytal.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Vector;

/**
 * Pages over the given fragments in their order.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's vector itself, not a copy; its order and size decide the pages.
     */
    private final Vector<Fragment> fragments;

    public TabsAdapter(FragmentManager fm, Vector<Fragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment is attached yet for this position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
