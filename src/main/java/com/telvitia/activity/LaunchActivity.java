package com.telvitia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitia.application.BaseActivity;
import com.telvitia.helper.ParserHelper_;
import com.telvitia.payporte.R;
import com.telvitia.provider.StoreProvider;
import com.telvitia.service.CartService;
import com.telvitia.service.LocationService;
import com.telvitia.service.StoreService;
import com.telvitia.util.database.ProviderUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

/**
 * Activity which displays launch screen to the user.
 * <p/>
 * It also works with background services: {@link LocationService}, {@link CartService} and {@link StoreService}.
 * <p/>
 * Broadcasts from these services open the next activity once all of them have reported.<br>
 * Broadcasts used:<br>
 * 1. {@link LocationReceiver}<br>
 * 2. {@link StoreUpdateReceiver}<br>
 */
@EActivity(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity implements Loader.OnLoadCompleteListener<Cursor> {
    /**
     * The receivers are kept as fields so that onDestroy unregisters the same instances that were
     * registered.
     */
    private final StoreUpdateReceiver storeUpdateReceiver = new StoreUpdateReceiver();
    private final LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * These flags are set by the receivers, and updateStatus opens the main screen only once all
     * three are true, in any order.
     */
    private boolean isCartUpdated;
    private boolean isLocationUpdated;
    private boolean isStoreUpdated;
    private CursorLoader cartLoader;

    @AfterViews
    protected void init() {
        registerBroadcasts();
        // simulateNetworkResponse runs on a background thread, so its 3 second sleep does not
        // block the UI, and the country lookup starts right away.
        simulateNetworkResponse();
        LocationService.getCountry(this); // Identifies the user's country.
        StoreService.getStores(this);
        // The cart kept on the phone is pushed to the store once it is loaded.
        cartLoader = new CursorLoader(this, ProviderUtil.CART_TABLE_CONTENT_URI, null, null, null, null);
        cartLoader.registerListener(0, this);
        cartLoader.startLoading();
    }

    /**
     * Waits for the default screen time length (3 seconds), then opens the main activity.
     */
    @Background
    protected void simulateNetworkResponse() {
        try {
            // 3000 ms is the 3 second launch screen time.
            Thread.sleep(3000);
            openMainScreen();
        } catch (InterruptedException e) {
            // If the sleep is interrupted, this path never opens the main activity.
            e.printStackTrace();
        }
    }

    /**
     * Registers all service broadcasts used in this activity.<br>
     */
    private void registerBroadcasts() {
        // Broadcast receiver for Store Service.
        IntentFilter storeIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_UPDATE_STORE");
        LocalBroadcastManager.getInstance(this).registerReceiver(storeUpdateReceiver, storeIntentFilter);

        // Broadcast receiver for users geo location service.
        IntentFilter locationIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");
        // This uses the same action as MainActivity's status filter, so both receivers get the
        // same status broadcasts. The cart service reports on its own action.
        locationIntentFilter.addAction("com.telvitia.payporte.ACTION_UPDATE_CART");
        locationIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, locationIntentFilter);
    }

    /** Checks for all broadcasts, and closes screen and opens next activity once all broadcasts are triggered.*/
    private void updateStatus() {
        if (isCartUpdated && isLocationUpdated && isStoreUpdated) {
            openMainScreen();
        }
    }

    /**
     * Opens the main screen once, whether the reports or the timer come first. finish() removes
     * the launch screen, so Back from the main screen does not return to it.
     */
    private synchronized void openMainScreen() {
        if (!isFinishing()) {
            MainActivity_.intent(this).start();
            finish();
        }
    }

    /** Unregisters all broadcasts registered in this activity and stops the cart loader. */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(storeUpdateReceiver);
        cartLoader.unregisterListener(this);
        cartLoader.reset();
        super.onDestroy();
    }

    /** Updates the cart with the cart items on cart cursor loader completed.*/
    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the cart untouched.
        if (data != null) {
            CartService.updateCart(this, ParserHelper_.getInstance_(this).getCartItems(data));
        }
    }

    /** Listens for Store Service.*/
    private class StoreUpdateReceiver extends BroadcastReceiver implements Loader.OnLoadCompleteListener<Cursor> {

        /**
         * Marks the store as updated and starts a {@link CursorLoader} for the default store.<br>
         * {@link #onLoadComplete} gives update on the loader status.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The store counts as updated as soon as the broadcast arrives, before the default
            // store row is loaded.
            isStoreUpdated = true;
            updateStatus();
            String clause = "store_code = 'default'";
            CursorLoader storeLoader = new CursorLoader(context, StoreProvider.TABLE_CONTENT_URI, null, clause, null, null);
            storeLoader.registerListener(9, this);
            storeLoader.startLoading();
        }

        /**
         * Once the default store is loaded, this starts "Store Service" to refresh Store information.
         */
        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
            // Reads store_id from the first row that matches store_code 'default', if there is one.
            if (cursor.moveToFirst()) {
                String storeId = cursor.getString(cursor.getColumnIndex("store_id"));
                StoreService.refreshStoreInfo(getApplicationContext(), storeId);
            }
        }
    }

    /** Sets the location or cart update flag when the matching broadcast is triggered. */
    private class LocationReceiver extends BroadcastReceiver {
        /** Sets the location or cart update flag based on the broadcast status. */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the status.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)) {
                // Location or cart service reported, update flags and check status.
                case 3:
                    isLocationUpdated = true;
                    updateStatus();
                    break;
                // Status 16 marks the cart as updated. Any other status is ignored.
                case 16:
                    isCartUpdated = true;
                    updateStatus();
                    break;
            }
        }
    }
}
