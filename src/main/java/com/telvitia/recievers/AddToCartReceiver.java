/*
 * Adds one unit of a product to the cart; the int id extra widens to CartService's long overload,
 * and an absent extra yields -1.
 */
package com.telvitia.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvitia.service.CartService;

public class AddToCartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int id = intent.getIntExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTID", -1);
        CartService.addToCart(context, id);
    }
}
