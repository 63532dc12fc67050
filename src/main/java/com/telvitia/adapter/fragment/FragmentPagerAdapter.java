/*
 * Serves a ViewPager from an in-memory list of BaseFragment pages. Callers append pages with add
 * or addAll, and the pager reads them back by position for the page, the count and the tab title.
 * Positions follow insertion order, so the first fragment added is page 0.
 */
package com.telvitia.adapter.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvitia.application.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FragmentPagerAdapter<T extends BaseFragment>
        extends FragmentStatePagerAdapter {

    /**
     * Held only while appending, so concurrent add and addAll calls cannot interleave their writes
     * to the list.
     */
    private final Object lock = new Object();
    private Context context;
    private List<T> fragments;

    public FragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.fragments = new ArrayList<>();
    }

    public void add(T fragment) {
        synchronized (lock) {
            fragments.add(fragment);
        }
    }

    public void addAll(T... fragments) {
        synchronized (lock) {
            Collections.addAll(this.fragments, fragments);
        }
    }

    @Override
    public Fragment getItem(int index) {
        // An index outside 0 to getCount()-1 makes the list throw IndexOutOfBoundsException.
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title comes from the fragment itself through getFragmentTitle.
        return fragments.get(position).getFragmentTitle();
    }
}
