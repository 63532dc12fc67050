/*
 * Drives the four-step checkout pager with a fixed set of fragments: cart, shipping, payment and
 * confirmation, in that order. The fragments are created once with the adapter and kept in an
 * array, and item, count and title lookups read this array instead of the superclass list.
 * getActiveColor returns a per-page value from a parallel table.
 */
package com.telvitia.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telvitia.fragment.MainPageFragment;
import com.telvitia.fragment.checkout.CartFragment_;
import com.telvitia.fragment.checkout.ConfirmationFragment_;
import com.telvitia.fragment.checkout.PaymentFragment_;
import com.telvitia.fragment.checkout.ShippingFragment_;

public class ViewCartAdapter extends ViewPagerListAdapter {
    /**
     * Holds one entry per page, and its length also sizes the fragments array, so the page count
     * is four.
     */
    private static final int[] indicatorColors = {-608710, -1079486, -4239495, -7837238};

    private CartFragment_ cartFragment = new CartFragment_();
    private PaymentFragment_ paymentFragment = new PaymentFragment_();
    private ShippingFragment_ shippingFragment = new ShippingFragment_();
    /**
     * Field initializers run before the constructor body, so this array and all four fragments
     * already exist when setFragments fills the array.
     */
    private Fragment fragments[] = new Fragment[indicatorColors.length];
    private ConfirmationFragment_ confirmationFragment = new ConfirmationFragment_();

    public ViewCartAdapter(FragmentManager fm, Context context, PageScrollListener pageScrollListener) {
        super(fm, context);
        setFragments();
    }

    private void setFragments() {
        // Array order fixes page order, and the same order indexes indicatorColors.
        fragments[0] = this.getCartFragment();
        fragments[1] = this.getShippingFragment();
        fragments[2] = this.getPaymentFragment();
        fragments[3] = this.getConfirmationFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each page must be a MainPageFragment, otherwise this cast throws ClassCastException.
        return ((MainPageFragment) fragments[position]).getFragmentTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public int getActiveColor(int position) {
        // Position must be 0 to 3, matching getCount.
        return indicatorColors[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public CartFragment_ getCartFragment() {
        return cartFragment;
    }

    public ShippingFragment_ getShippingFragment() {
        return shippingFragment;
    }

    public PaymentFragment_ getPaymentFragment() {
        return paymentFragment;
    }

    public ConfirmationFragment_ getConfirmationFragment() {
        return confirmationFragment;
    }

    public interface PageScrollListener {
        void moveTo(int position);
    }
}
