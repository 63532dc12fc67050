/*
 * Sends in-process broadcasts through LocalBroadcastManager, so only receivers registered in this
 * app see them. The instance methods share one manager obtained in the constructor. They send a
 * status code under EXTENDED_DATA_STATUS with the general, catalog or wishlist action. The static
 * methods fetch the manager themselves, from a given context or the Application singleton, and
 * carry sub-category, product-list and cart payloads. A receiver matches on the action and on
 * every category an intent adds, so some filters must list CATEGORY_DEFAULT.
 */
package com.telvitia.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitia.payporte.Application;
import com.telvitia.util.constants.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastNotifier {


    /**
     * One manager per notifier, shared by the instance methods.
     */
    private LocalBroadcastManager broadcaster;

    public BroadcastNotifier(Context context) {
        broadcaster = LocalBroadcastManager.getInstance(context);
    }

    public void broadcastIntentWithState(int status) {
        // Passes null, so the intent carries no EXTENDED_DATA_EXTRA key at all.
        broadcastIntentWithState(status, null);
    }

    public void broadcastIntentWithState(int status, String extra) {
        Intent localIntent = new Intent();
        // The Intent contains the custom broadcast action for this app
        localIntent.setAction("com.telvitia.payporte.ACTION_BROADCAST");
        if (extra != null) {
            localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_EXTRA", extra);
        }
        // Puts the status into the Intent
        localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_STATUS", status);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(localIntent);
    }

    public void broadcastCatalogUpdateIntent(int status) {
        Intent localIntent = new Intent();
        // The Intent contains the custom broadcast action for this app
        localIntent.setAction("com.telvitia.payporte.ACTION_UPDATE_CATALOG");
        // Puts the status into the Intent
        localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_STATUS", status);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(localIntent);
    }

    public void broadcastWishlistUpdateIntent(int status) {
        Intent localIntent = new Intent();
        // The Intent contains the custom broadcast action for this app
        localIntent.setAction("com.telvitia.payporte.ACTION_UPDATE_WISHLIST");
        // Puts the status into the Intent
        localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_STATUS", status);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(localIntent);
    }


    /**
     * The tag's string form must be a JSON object with id, name and count keys. A missing key
     * makes get throw JSONException, which is caught, so nothing is sent. For a tag of
     * {"id":7,"name":"Shoes","count":3} and level 2, the extras are "7", "Shoes", 2 and "3", under
     * status 18.
     */
    public static void broadcastSubCategoryIntent(Context context, Object tag, int level) {
        try {
            JSONObject subCategory = JSONUtil.getJSONObject(String.valueOf(tag));
            Intent localIntent = new Intent();
            // The Intent contains the custom broadcast action for this app
            localIntent.setAction("com.telvitia.payporte.ACTION_BROADCAST");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String id = String.valueOf(subCategory.get("id"));
            String name = String.valueOf(subCategory.get("name"));
            // Id, name and count are all sent as strings, so receivers must read them with
            // getStringExtra; level stays an int.
            String child_count = String.valueOf(subCategory.get("count"));
            // Puts the status into the Intent
            localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 18);
            localIntent.putExtra("com.telvitia.EXTRA_SUB_CATEGORY_ID", id);
            localIntent.putExtra("com.telvitia.EXTRA_SUB_CATEGORY_TITLE", name);
            localIntent.putExtra("com.telvitia.EXTRA_SUB_CATEGORY_LEVEL", level);
            localIntent.putExtra("com.telvitia.EXTRA_SUB_CATEGORY_CHILD_COUNT", child_count);

            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        } catch (JSONException e) {

        }
    }

    /**
     * Uses the application context, so it can be called without an Activity. The list id is stored
     * under a key equal to the action name.
     */
    public static void broadcastIntentForProductList(String productTitle, int productListId, int productListType,
            String productListUrl) {
        Context context = Application.getINSTANCE().getApplicationContext();

        Intent localIntent = new Intent("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST");

        localIntent.putExtra("com.telvitia.payporte.CATEGORY_TITLE", productTitle);

        localIntent.putExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", productListId);

        localIntent.putExtra("com.telvitia.payporte.PRODUCT_LIST_TYPE", productListType);
        localIntent.putExtra("com.telvitia.payporte.PRODUCT_LIST_URL", productListUrl);

        LocalBroadcastManager.getInstance(context).sendBroadcast(
                localIntent);


    }

    /**
     * Resolves the title string resource, then sends the same broadcast as the String overload.
     */
    public static void broadcastIntentForProductList(int productTitleRes, int productListId, int productListType,
            String productListUrl) {
        String text;

        Context context = Application.getINSTANCE().getApplicationContext();
        text = context.getString(productTitleRes);
        broadcastIntentForProductList(text, productListId, productListType, productListUrl);
    }


    public static void addToCart(int productId) {
        Context context = Application.getINSTANCE().getApplicationContext();

        Intent localIntent = new Intent("com.telvitia.payporte.ACTION_ADD_TO_CART");
        // A receiver's filter must list this exact category for the intent to match.
        localIntent.addCategory("any.string.DEFAULT");

        localIntent.putExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTID", productId);

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    /**
     * The intent carries no extras, only the action.
     */
    public static void updateCart() {
        Context context = Application.getINSTANCE().getApplicationContext();

        Intent localIntent = new Intent("com.telvitia.payporte.ACTION_UPDATE_CART");

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

}
