/*
 * Runs a paged checkout. A ViewCartAdapter fills the pager, and a PageIndicatorView follows it.
 * The proceed button advances one page at a time, and only after the current page, cast to
 * OnFormValidated, reports itself valid. An object stored through setFragmentTransferData is
 * handed to the next page as it opens, and the button text follows each page's getPrimaryAction.
 * startCheckOutActivity puts the source view's size and screen position into the intent so
 * CheckOutAnimationUtil can play an enter animation on a fresh start and an exit animation before
 * finish. A recreated activity just fades its content in. Users who are not signed in are sent to
 * the account screen instead of moving on.
 */
package com.telvitia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.telvitia.adapter.pager.ViewCartAdapter;
import com.telvitia.adapter.pager.ViewPagerAdapter;
import com.telvitia.application.BaseActivity;
import com.telvitia.fragment.checkout.PaymentFragment;
import com.telvitia.fragment.checkout.ShippingFragment;
import com.telvitia.helper.CheckOutAnimationUtil;
import com.telvitia.payporte.R;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppButton;
import com.telvitia.widget.PageIndicatorView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.fragment_checkout)
public class CheckOutActivity extends BaseActivity implements ViewCartAdapter.PageScrollListener,
        PageIndicatorView.OnPositionChangedListener {

    @ViewById(R.id.layout_content)
    protected View container;

    @ViewById(R.id.cart_content_fragment)
    protected ViewPagerAdapter contentPager;

    @ViewById(R.id.page_indicator)
    protected PageIndicatorView pageIndicatorView;

    @ViewById(R.id.proceed)
    protected AppButton nextButton;

    @ViewById(R.id.previous)
    protected ImageButton previousButton;

    private ViewCartAdapter indicatorAdapter;
    private CheckOutAnimationUtil checkOutAnimationUtil;
    /**
     * True only when onCreate received no saved state. init reads it to choose between the enter
     * animation and the fade-in.
     */
    protected boolean isFreshStart;
    /**
     * Never cleared after use, so each later advance hands the same object to the next page.
     */
    private Object fragmentTransferData;


    /**
     * location[0] is the on-screen x and location[1] the y of the view; they are stored under the
     * LEFT and RIGHT keys. overridePendingTransition(0, 0) turns off the default window animation.
     */
    public static void startCheckOutActivity(Activity activity, View view) {
        final int location[] = new int[2];
        view.getLocationOnScreen(location);

        Intent intent = new Intent(activity, CheckOutActivity_.class);
        intent.putExtra("com.telvitia.transition.EXTRA_WIDTH", view.getWidth());
        intent.putExtra("com.telvitia.transition.EXTRA_HEIGHT", view.getHeight());
        intent.putExtra("com.telvitia.transition.EXTRA_LEFT", location[0]);
        intent.putExtra("com.telvitia.transition.EXTRA_RIGHT", location[1]);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFreshStart = savedInstanceState == null;
    }

    @AfterViews
    protected void init() {
        setAdapter(this);

        Bundle bundle = getIntent().getExtras();
        checkOutAnimationUtil = new CheckOutAnimationUtil(bundle, container);
        // A recreated activity fades its content in over 300 ms. The position listener is
        // registered only on a fresh start, so changed is not called after recreation.
        if (!isFreshStart) {
            View contentView = findViewById(R.id.layout_cart_content);
            contentView.setVisibility(View.VISIBLE);
            contentView.animate().setDuration(300).alpha(1);
        } else {
            checkOutAnimationUtil.enter();
            pageIndicatorView.setOnPositionChangedListener(this);
        }
    }

    /**
     * The indicator is bound to the pager after the adapter is set, so it sees the final page
     * count.
     */
    private void setAdapter(ViewCartAdapter.PageScrollListener listener) {
        FragmentManager childFragmentManager = getSupportFragmentManager();
        indicatorAdapter = new ViewCartAdapter(childFragmentManager, this, listener);
        contentPager.setAdapter(indicatorAdapter);
        pageIndicatorView.setViewPager(contentPager);
    }

    public void setFragmentTransferData(Object object) {
        this.fragmentTransferData = object;
    }

    @Click(R.id.proceed)
    public void onNextClicked() {
        // For example, on page 0 of 3, nextIndex 1 is below 3 and the pager moves. On page 2,
        // nextIndex 3 is not below 3 and the pager stays.
        int index = contentPager.getCurrentItem();
        int nextIndex = contentPager.getCurrentItem() + 1;
        // The sign-in check comes before any page validation.
        if (!Session.isUserLoggedIn()) {
            AccountActivity_.intent(this).start();
        } else {
            // Every page the adapter returns must implement OnFormValidated; otherwise this cast
            // throws ClassCastException.
            OnFormValidated onFormValidated = (OnFormValidated) indicatorAdapter.getItem(index);
            if (onFormValidated.isValidated() && nextIndex < indicatorAdapter.getCount()) {
                OnFormValidated onNextFormValidated = (OnFormValidated) indicatorAdapter.getItem(nextIndex);
                contentPager.setCurrentItem(nextIndex);
                if (fragmentTransferData != null) {
                    onNextFormValidated.handleTransferData(fragmentTransferData);
                }

                nextButton.setText(onNextFormValidated.getPrimaryAction());
            }
        }

    }

    @Click(R.id.back_button)
    protected void onPreviousClicked() {
        // Example: on page 1 the index is 0 and the pager goes back one page. On page 0 the index
        // is -1, so the back button runs the exit animation instead.
        int index = contentPager.getCurrentItem() - 1;
        if (!hasPreviousPage())
            onBackPressed();
        else {
            OnFormValidated onFormValidated = (OnFormValidated) indicatorAdapter.getItem(index);
            // The button label is updated to the earlier page's action before the page switch.
            nextButton.setText(onFormValidated.getPrimaryAction());
            contentPager.setCurrentItem(index);
        }
    }

    private boolean hasPreviousPage() {
        return contentPager.getCurrentItem() - 1 >= 0;
    }


    @Override
    public void moveTo(int position) {
        contentPager.setCurrentItem(position);
    }

    /**
     * finish runs only from the callback, after the exit animation has been played.
     */
    private void exitActivity() {
        checkOutAnimationUtil.runExitAnimation(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    /**
     * Turning off the window transition keeps the system animation from running over the custom
     * exit.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Called by the page indicator. The payment page refreshes its shipping method, the shipping
     * page reselects an existing address, and other pages are left alone.
     */
    @Override
    public void changed(int position) {
        if(indicatorAdapter.getItem(position) instanceof PaymentFragment) {
            ((PaymentFragment)indicatorAdapter.getItem(position)).setShippingMethod();
        } else if(indicatorAdapter.getItem(position) instanceof ShippingFragment) {
            ((ShippingFragment)indicatorAdapter.getItem(position)).selectExistingAddress();
        }
    }

    public void openProductDetails(int id) {
        Intent startIntent = new Intent(this,ProductDetailActivity_.class);
        startIntent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", id);
        startActivity(startIntent);
        overridePendingTransition(R.anim.open_activity, R.anim.close_activity);
    }

    /**
     * Contract that every checkout page must implement. It gates advancing, supplies the proceed
     * button text, and receives the transferred object.
     */
    public interface OnFormValidated {

        boolean isValidated();

        String getPrimaryAction();

        void handleTransferData(Object object);

    }
}
