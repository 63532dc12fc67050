package com.telvitia.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvitia.fragment.account.SignInFragment_;
import com.telvitia.fragment.account.SignUpFragment_;

/**
 * Two fixed pages: sign-in at position 0 and registration at position 1.
 */
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Constructor of the class
     *
     * @param fragmentManager FragmentManager used by this adapter
     */
    public ViewPagerFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position position of the fragment
     * @return fragment
     */
    @Override
    public Fragment getItem(int position) {
        android.support.v4.app.Fragment fragment;
        // Each call builds a new fragment. FragmentStatePagerAdapter restores any saved page state
        // into that new instance.
        switch (position) {
            case 0:
                fragment = new SignInFragment_();
                break;
            case 1:
                fragment = new SignUpFragment_();
                break;
            default:
                // Any other position falls back to sign-in. getCount keeps the pager's positions
                // at 0 or 1.
                fragment = new SignInFragment_();
                break;
        }
        return fragment;
    }

    /**
     * Return the number of views available.
     *
     * @return Count
     */
    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    /**
     * This method may be called by the ViewPager to obtain a title string to describe the specified page.
     *
     * @param position the position of the tab
     * @return CharSequence
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = "Sign In";
                break;
            case 1:
                title = "Register";
                break;
            default:
                // Positions beyond the two pages get an empty title.
                title = "";
                break;
        }
        return title;
    }
}
