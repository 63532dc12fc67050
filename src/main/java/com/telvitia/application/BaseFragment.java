/*
 * Base for fragments hosted in a BaseActionBarActivity. init installs the subclass's toolbar as
 * the activity's support action bar and configures it, and changeTitle then writes to that
 * toolbar. The open overloads add this fragment to a container through a caller-supplied
 * transaction, with optional animations. Subclasses supply the toolbar and the page title, and the
 * pager adapters in this document read that title as the tab title.
 */
package com.telvitia.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

/**
 * Base fragment
 * Sets up the toolbar and opens the fragment with custom transitions.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set by init; changeTitle dereferences it, so init must run first.
     */
    Toolbar toolBar;
    ActionBar actionBar = null;

    private BaseActionBarActivity actionBarActivity;

    protected void init() {
        // Throws ClassCastException if the host activity is not a BaseActionBarActivity.
        actionBarActivity = (BaseActionBarActivity) getActivity();

        toolBar = getToolBar();
        // The toolbar must be installed before getSupportActionBar is called, so the bar returned
        // is the one backed by this toolbar.
        actionBarActivity.setSupportActionBar(toolBar);
        actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

    }

    protected void changeTitle(String title) {
        // A null or empty title leaves the current title unchanged.
        if(title != null && !title.isEmpty()) {
            toolBar.setTitle(WidgetFactoryUtil.getSpan(getActivity(), title));
        }
    }

    /**
     * Uses the same install-then-read order as init, for any given activity and toolbar, without
     * storing either one.
     */
    protected ActionBar getActionBar(BaseActionBarActivity actionBarActivity, Toolbar toolbar) {
        actionBarActivity.setSupportActionBar(toolbar);
        return actionBarActivity.getSupportActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, boolean addToBackStack) {
        commitTransaction(fragmentTransaction, host, addToBackStack);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, String tag, boolean addToBackStack) {
        commitTransaction(fragmentTransaction, host, tag, addToBackStack);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, boolean addToBackStack, int enterAnimation, int exitAnimation) {
        // The animations are set on the transaction even when nothing gets committed because the
        // fragment is already added.
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
        commitTransaction(fragmentTransaction, host, addToBackStack);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, String tag, boolean addToBackStack, int enterAnimation, int exitAnimation) {
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
        commitTransaction(fragmentTransaction, host, tag, addToBackStack);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, boolean addToBackStack, int enterAnimation, int exitAnimation, int popEnter, int popExit) {
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, popEnter, popExit);
        commitTransaction(fragmentTransaction, host, addToBackStack);
    }

    public void open(FragmentTransaction fragmentTransaction,
                     int host, String tag, boolean addToBackStack, int enterAnimation, int exitAnimation, int popEnter, int popExit) {
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, popEnter, popExit);
        commitTransaction(fragmentTransaction, host, tag, addToBackStack);
    }

    private void commitTransaction(FragmentTransaction fragmentTransaction, int host, boolean addToBackStack) {
        // Adds this fragment only if it is not already added, so a repeated open call does
        // nothing. The back stack entry has no name.
        if (!this.isAdded()) {
            fragmentTransaction.add(host, this);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }

            // A plain commit throws IllegalStateException if the activity has already saved its
            // state.
            fragmentTransaction.commit();
        }
    }

    private void commitTransaction(FragmentTransaction fragmentTransaction, int host, String tag, boolean addToBackStack) {
        if (!this.isAdded()) {
            fragmentTransaction.add(host, this, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }

            // Unlike the untagged path, this commit is allowed after state is saved, and the
            // change may be lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public abstract Toolbar getToolBar();

    /**
     * The pager adapters use this value as the tab title.
     */
    public abstract String getFragmentTitle();

    public BaseActionBarActivity getActionBarActivity() {
        return actionBarActivity;
    }
}
