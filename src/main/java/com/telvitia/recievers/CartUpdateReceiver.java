/*
 * On each broadcast, queries the cart table through a CursorLoader for the total product quantity,
 * then unregisters and resets the loader once the result arrives. It also holds a floating cart
 * button and a listener set from outside, and can wrap a count as a Bundle.
 */
package com.telvitia.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.telvitia.util.database.ProviderUtil;
import com.telvitia.views.FloatingButtonView;

public class CartUpdateReceiver extends BroadcastReceiver implements Loader.OnLoadCompleteListener<Cursor> {

    private static final int CART_LOADER = 0;

    private Context mContext;

    private FloatingButtonView cartButton;

    private BroadcastReceiverListener broadcastReceiverListener;

    private CursorLoader mLoader;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // SUM with no selection collapses all rows into one row whose single column is named qty.
        mLoader = new CursorLoader(
                context, ProviderUtil.CART_TABLE_CONTENT_URI,
                new String[]{"SUM(product_qty) As qty"}, null, null, null);

        // Registering before startLoading makes sure the completion reaches onLoadComplete under
        // id 0.
        mLoader.registerListener(CART_LOADER, this);
        mLoader.startLoading();
    }

    /**
     * Each loader answers once: resetting it stops it and closes its cursor.
     */
    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        loader.unregisterListener(this);
        loader.reset();
    }

    public void setFloatingCartView(FloatingButtonView cartButton){
        this.cartButton = cartButton;
    }

    public FloatingButtonView getFloatingCartView(){
        return cartButton;
    }

    private Bundle getBundleFromInt(int data){

        Bundle bundle = new Bundle();

        // The count is stored as text, so 3 becomes "3" under cart_qty.
        bundle.putString("cart_qty", String.valueOf(data));

        return bundle;
    }

    public void setBroadcastReceiveListener(BroadcastReceiverListener broadcastReceiverListener){
        this.broadcastReceiverListener = broadcastReceiverListener;
    }
}
