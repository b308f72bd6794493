/*
 * Pager adapter over a caller-supplied list of fragments with optional titles. setFragments
 * removes the old fragments from the FragmentManager and runs that removal at once before swapping
 * in the new list. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager rebuild each of its pages.
 */
package com.melvidor.gps365.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private List<String> mTitles;
    /**
     * Replaced by setFragments; the empty initial list means the first setFragments call has
     * nothing to remove.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titles) {
        super(fm);
        mTitles = titles;
        // Called while fragmentList is still the field's empty list, so the removal loop runs over
        // nothing.
        setFragments(fm, fragmentList, titles);
    }

    public void setFragments(FragmentManager fm, List<Fragment> fragmentList, List<String> titles) {
        mTitles = titles;
        if (this.fragmentList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragmentList) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            // Runs the queued removals now instead of on a later pass, so the old fragments are
            // gone before the new list is used.
            fm.executePendingTransactions();
        }
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A non-empty titles list needs an entry for every position; a shorter one throws
        // IndexOutOfBoundsException.
        return CollectionUtils.isEmpty(mTitles) ? "" : mTitles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, forcing the pager to ask getItem again after a data
        // change.
        return POSITION_NONE;
    }
}
