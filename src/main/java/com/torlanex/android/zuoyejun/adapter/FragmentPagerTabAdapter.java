/*
 * ViewPager adapter over a list of fragments, with optional tab titles taken from a parallel
 * array.
 */
package com.torlanex.android.zuoyejun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ArrayUtils;

import java.util.List;

public class FragmentPagerTabAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    private String[] titles = null;

    public FragmentPagerTabAdapter(FragmentManager fm, List<BaseFragment> result) {
        super(fm);
        this.fragments = result;
    }

    public FragmentPagerTabAdapter(FragmentManager fm, List<BaseFragment> result, String[] pageTitles) {
        super(fm);
        this.fragments = result;
        titles = pageTitles;
    }

    /**
     * FragmentPagerAdapter reuses a fragment it already created for a position, so pages built
     * before this swap may keep their old fragment.
     */
    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given they need an entry for every fragment index; otherwise the
        // superclass title is returned.
        return !ArrayUtils.isEmpty(titles) ? titles[position] : super.getPageTitle(position);
    }
}
