package com.telvitia.widget;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitia.application.BaseListFragment;

/**
 * A list fragment whose view, from getRootView, can be pulled down to refresh.
 */
public abstract class SwipeRefreshFragment extends BaseListFragment {

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = getRootView(inflater);
        swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext()) {
            // The pull starts only once the list is scrolled to its top.
            @Override
            public boolean canChildScrollUp() {
                return ViewCompat.canScrollVertically(rootView.findViewById(android.R.id.list), -1);
            }
        };
        swipeRefreshLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return swipeRefreshLayout;
    }

    /**
     * The fragment's own view; it holds the list under android.R.id.list.
     */
    public abstract View getRootView(LayoutInflater inflater);

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }
}
