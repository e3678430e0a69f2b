/*
 * Supplies the two tabs of a pager. Position 0 builds a people list fragment and any other
 * position builds a map fragment, and each tab title comes from a string resource at the same
 * index. The state adapter calls getItem whenever it needs a page fragment, so pages can be
 * dropped and built again as they leave and return.
 */
package com.nordelix.freeonlinedating.ui.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.ui.searching.MapsFragment;
import com.nordelix.freeonlinedating.ui.searching.PeopleListFragment;

/**
 * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position, so its length must match getCount; a position past 1 would throw
     * here.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.list, R.string.map};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, @NonNull FragmentManager fm) {
        // The one-argument constructor keeps the older behaviour where pages get
        // setUserVisibleHint calls, which MapsFragment uses to read the location.
        super(fm);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if (position == 0) {
            fragment = new PeopleListFragment();
        } else {
            fragment = new MapsFragment();
        }

        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
