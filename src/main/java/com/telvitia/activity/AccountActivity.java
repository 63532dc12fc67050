/*
 * Builds the account screen: a tab strip drives a ViewPager of fragments, and a CursorLoader over
 * the cart content URI keeps the latest cart cursor in cartData. updateCart turns that cursor into
 * cart items and passes them to CartService. An AccountReceiver is registered in onResume and
 * unregistered in onPause, so broadcasts with its action are handled only while the screen is in
 * the foreground. Callers use onProcessStart and onProcessStop to show and hide a non-cancelable
 * progress dialog that init creates. onDestroy detaches this activity from the loader and resets
 * the loader.
 */
package com.telvitia.activity;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvitia.adapter.pager.ViewPagerFragmentAdapter;
import com.telvitia.application.BaseDialogActivity;
import com.telvitia.helper.ParserHelper_;
import com.telvitia.payporte.R;
import com.telvitia.recievers.AccountReceiver;
import com.telvitia.recievers.BroadcastReceiverListener;
import com.telvitia.service.CartService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.widget.PageTabStripAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The AccountActivity hosts the account tab pages, listens to account broadcasts
 * and loads the cart data.
 */
@EActivity(value = R.layout.activity_login)
public class AccountActivity extends BaseDialogActivity implements ViewPager.OnPageChangeListener,
        FragmentManager.OnBackStackChangedListener, Loader.OnLoadCompleteListener<Cursor> {

    /**
     * Injected from R.id.navigation_tabs, then assigned again in setGlobalVariables from the same
     * id, so both refer to the same view.
     */
    @ViewById(R.id.navigation_tabs)
    PageTabStripAdapter pageTabStripAdapter;

    @ViewById(R.id.root_view)
    protected View rootView;

    @ViewById(R.id.content_fragment)
    protected ViewPager contentPager;

    @ViewById(R.id.loader)
    protected View loaderView;

    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    private AccountReceiver receiver;
    private IntentFilter intentFilter;
    private ProgressDialog progress;
    private Cursor cartData;
    private Loader<Cursor> cartLoader;

    /**
     * Attached to the receiver on every resume. Its callback does nothing with the bundle, so a
     * received broadcast has no visible effect here.
     */
    private BroadcastReceiverListener onBroadCastReceived = new BroadcastReceiverListener() {

        @Override
        public void onBroadcastReceived(Bundle bundle) {
        }
    };

    /**
     * The order matters: the pager must have its adapter before initializeTabAdapter hands it to
     * the tab strip. The loader listener is registered before startLoading so the first result
     * reaches onLoadComplete.
     */
    @Override
    @AfterViews
    protected void init() {
        super.init();
        setGlobalVariables();
        setPageAdapterWithTabFragments();
        initializeTabAdapter();
        // Null projection, selection, arguments and sort order query every column and every row of
        // the cart table in the provider's default order.
        cartLoader = new CursorLoader(getBaseContext(), ProviderUtil.CART_TABLE_CONTENT_URI, null, null, null, null);
        cartLoader.registerListener(0, this);
        cartLoader.startLoading();
        progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progress.setCancelable(false);
    }

    /**
     * Initialize the BroadCastReceiver, its filter and the tab strip.
     */
    private void setGlobalVariables() {
        receiver = new AccountReceiver();
        intentFilter = new IntentFilter(AccountReceiver.ACTION);
        pageTabStripAdapter = (PageTabStripAdapter) findViewById(R.id.navigation_tabs);
    }

    /**
     * Sets the pager adapter.
     */
    private void setPageAdapterWithTabFragments() {
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        contentPager.setAdapter(viewPagerFragmentAdapter);
    }

    /**
     * Initializes the tab adapter.
     */
    private void initializeTabAdapter() {
        pageTabStripAdapter.setMainContext(this);
        pageTabStripAdapter.setViewPager(contentPager);
        pageTabStripAdapter.setOnPageChangeListener(this);
    }

    /**
     * Called from onResume and paired with unregisterReceiver in onPause, so the receiver is
     * registered at most once per foreground period.
     */
    private void registerListener() {
        receiver.setBroadcastReceiveListener(onBroadCastReceived);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads cartData, which stays null until the loader has delivered its first cursor through
     * onLoadComplete.
     */
    public void updateCart() {
        CartService.updateCart(AccountActivity.this,
                ParserHelper_.getInstance_(this).getCartItems(cartData));
    }

    @Override
    protected void onResume() {
        // The receiver is registered before the superclass resume runs.
        registerListener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // receiver is created in init, so this check only matters if onPause runs before init.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onPause();
    }

    /**
     * Stops the cart loader, which closes its cursor.
     */
    @Override
    protected void onDestroy() {
        // The listener is removed before reset, so the loader stops calling back into this
        // activity.
        cartLoader.unregisterListener(this);
        cartLoader.reset();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Uses the dialog built in init; each call replaces the message before showing it.
     */
    public void onProcessStart(String message) {
        progress.setMessage(message);
        progress.show();
    }

    /**
     * The null check lets this be called even if init has not created the dialog.
     */
    public void onProcessStop() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // Each delivered cursor replaces the previous one; it is only stored here and parsed later
        // in updateCart.
        cartData = data;
    }

}
