/*
 * Turns a broadcast whose "data" extra holds JSON array text into a Bundle of account fields and
 * passes it to the listener set through setBroadcastReceiveListener. Nothing is parsed until a
 * listener is set.
 */
package com.telvitia.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvitia.util.constants.JSONUtil;

import org.json.JSONObject;

public class AccountReceiver extends BroadcastReceiver {

    /**
     * Same string as AuthenticationService.ACTION_SIGN_IN.
     */
    public static String ACTION = "com.telvitia.payporte.ACTION_SIGN_IN";

    private BroadcastReceiverListener broadcastReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(broadcastReceiverListener != null) {

            String data = intent.getStringExtra("data");

            Bundle args = getBundleFromString(data);

            broadcastReceiverListener.onBroadcastReceived(args);
        }
    }

    private Bundle getBundleFromString(String data){

        Bundle bundle = new Bundle();

        // Only element 0 of the parsed array is read; later elements are ignored.
        JSONObject dataObject = JSONUtil.getJSONObjectFromJSONArray(JSONUtil.getJSONArray(data), 0);

        int userId = JSONUtil.getIntFromJSONObject(dataObject, "user_id");
        String userEmail = JSONUtil.getStringFromJSONObject(dataObject, "user_email");
        String userName = JSONUtil.getStringFromJSONObject(dataObject, "user_name");
        int cartQty = JSONUtil.getIntFromJSONObject(dataObject, "cart_qty");

        // Bundle keys match the JSON names, with the id and the cart quantity kept as ints.
        bundle.putInt("user_id", userId);
        bundle.putString("user_email", userEmail);
        bundle.putString("user_name", userName);
        bundle.putInt("cart_qty", cartQty);

        return bundle;
    }

    /**
     * Replaces any earlier listener, so one receiver serves one listener at a time.
     */
    public void setBroadcastReceiveListener(BroadcastReceiverListener broadcastReceiverListener){
        this.broadcastReceiverListener = broadcastReceiverListener;
    }

}
