package com.wellarel.dxmore.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments; titles[i] is the title of fragments.get(i).
 * behavior is FragmentPagerAdapter.BEHAVIOR_* (HomeActivity passes 1 = resume only the current
 * page).
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final ArrayList<Fragment> fragments;

    public FragmentAdapter(@NonNull FragmentManager fm, String[] titles, ArrayList<Fragment> fragments, int behavior) {
        super(fm, behavior);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || position >= titles.length) {
            return null;
        }
        return titles[position];
    }
}
