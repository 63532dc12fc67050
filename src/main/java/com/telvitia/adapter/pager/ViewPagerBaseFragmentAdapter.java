/*
 * Concrete pager adapter over BaseFragment pages. It also accepts a List, which it converts to an
 * array for the inherited varargs addAll.
 */
package com.telvitia.adapter.pager;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telvitia.adapter.fragment.FragmentFragmentAdapter;
import com.telvitia.application.BaseFragment;

import java.util.List;

public class ViewPagerBaseFragmentAdapter<T
        extends BaseFragment> extends FragmentFragmentAdapter<T> {
    private T[] listItems;

    public ViewPagerBaseFragmentAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public void add(T fragment) {
        super.add(fragment);
    }

    @Override
    public void addAll(T... fragments) {
        super.addAll(fragments);
    }

    public void addAll(List<T> fragments) {
        // The array is sized exactly to the list, so toArray fills it in place. The unchecked cast
        // holds because T erases to BaseFragment.
        listItems = (T[]) new BaseFragment[fragments.size()];
        super.addAll(fragments.toArray(listItems));
    }
}
