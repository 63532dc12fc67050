/*
 * Adds items to, edits and fetches the customer's cart through the connector, and mirrors the
 * returned cart into the local cart table. Static helpers other than clearCart put the endpoint
 * URL in the intent data, set an action and add extras; onHandleIntent builds a ConnectorRequest
 * for that URL with this service as both listeners, then fills in the body for the action. Replies
 * and network errors are reported as local broadcasts carrying an integer status. clearCart alone
 * works locally, without the service.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.payporte.Application;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {

    private static final String ACTION_ADD_TO_CART = "com.telvitia.payporte.ACTION_ADD_TO_CART";

    private static final String ACTION_GET_CART_ITEMS = "com.telvitia.payporte.ACTION_GET_CART_ITEMS";

    private static final String ACTION_UPDATE_CART = "com.telvitia.payporte.ACTION_UPDATE_CART";

    private static final String EXTRA_PRODUCT_ID = "com.telvitia.payporte.EXTRA_PRODUCT_ID";

    private static final String EXTRA_PRODUCT_OPTIONS = "com.telvitia.payporte.EXTRA_PRODUCT_OPTIONS";

    private static final String EXTRA_PRODUCT_QUANTITY = "com.telvitia.payporte.EXTRA_PRODUCT_QUANTITY";

    private static final String EXTRA_CART_OBJECT = "com.telvitia.payporte.EXTRA_CART_OBJECT";

    /**
     * Replaced on every intent; replies do not consult it.
     */
    private ConnectorRequest request;

    /**
     * Holds the action of the most recently handled intent.
     */
    private String currentAction;

    public CartService() {
        super("CartService");
    }

    /**
     * No options extra is set, so handleAddToCart gets null and the body has no options key.
     */
    public static void addToCart(Context context, String productId, String quantity) {

        Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR.concat("checkout/add_to_cart/"));

        Intent intention = new Intent(context, CartService.class);

        intention = intention.setData(uri)
                .setAction(ACTION_ADD_TO_CART)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_QUANTITY, quantity);

        context.startService(intention);
    }

    public static void addToCart(Context context, String productId, String quantity, List options) {

        Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR.concat("checkout/add_to_cart/"));

        Intent intention = new Intent(context, CartService.class);

        intention = intention.setData(uri)
                .setAction(ACTION_ADD_TO_CART)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_QUANTITY, quantity);

        // The list travels as its toString text and is parsed back with JSONUtil.getJSONArray, so
        // that text has to read as a JSON array; a null list throws here.
        intention = intention.putExtra(EXTRA_PRODUCT_OPTIONS, options.toString());

        context.startService(intention);
    }

    public static void addToCart(Context context, String productId) {
        // Quantity defaults to one unit.
        addToCart(context, productId, "1");
    }

    public static void addToCart(Context context, long productId) {
        // The id becomes text, for example 42 becomes "42".
        addToCart(context, String.valueOf(productId));
    }

    public static void updateCart(Context context, JSONObject cartObject) {

        Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR.concat("checkout/edit_cart/"));

        Intent intention = new Intent(context, CartService.class);

        intention = intention.setData(uri)
                .setAction(ACTION_UPDATE_CART);

        // Sent as text and parsed back in handleRefreshCart, where it becomes the whole request
        // body.
        intention.putExtra(EXTRA_CART_OBJECT, cartObject.toString());

        context.startService(intention);
    }

    public static void getCart(Context context) {

        Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR.concat("customer/get_cart/"));

        Intent intention = new Intent(context, CartService.class);

        // No extras: fetching the cart sends no body.
        intention = intention.setData(uri).setAction(ACTION_GET_CART_ITEMS);

        context.startService(intention);
    }

    public static void clearCart(Context context) {

        // Runs on the caller's thread with no network call; a null selection deletes every cart
        // row.
        context.getContentResolver().delete(ProviderUtil.CART_TABLE_CONTENT_URI, null, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String url = intent.getDataString();

        request = new ConnectorRequest(url, this, this);

        currentAction = intent.getAction();

        // Actions are compared with ==; anything other than add or update, including the get-cart
        // action, falls through to handleGetCartItems.
        if(currentAction == ACTION_ADD_TO_CART)
            handleAddToCart(intent);
        else if(currentAction == ACTION_UPDATE_CART){
            handleRefreshCart(intent);
        }else handleGetCartItems();
    }

    private void handleAddToCart(Intent intent) {

        String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);

        String productQuantity = intent.getStringExtra(EXTRA_PRODUCT_QUANTITY);

        String productOption = intent.getStringExtra(EXTRA_PRODUCT_OPTIONS);

        request.setParams(getJSONObject(productId, productQuantity, productOption));

        Application.getINSTANCE().getRequestQueue().add(request);
    }

    private void handleGetCartItems() {

        Application.getINSTANCE().getRequestQueue().add(request);
    }

    private void handleRefreshCart(Intent intent){

        String cartObject = intent.getStringExtra(EXTRA_CART_OBJECT);

        request.setParams(JSONUtil.getJSONObject(cartObject));

        Application.getINSTANCE().getRequestQueue().add(request);
    }

    /**
     * FAIL shows the first message and sends 17. SUCCESS sends 19, writes the store's cart over the
     * rows, then sends 16.
     */
    @Override
    public void onResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            //If Data is invalid display errors in toast.
            if ("FAIL".equalsIgnoreCase(jsonObject.get("status").toString())) {
                // The message field must hold JSON array text; only its first entry is shown, so
                // ["Out of stock","x"] shows Out of stock.
                Notification.toast(getApplicationContext(), getMessage(String.valueOf(jsonObject.get("message"))));
                sendBroadcast(17);

            } else if ("SUCCESS".equalsIgnoreCase(jsonObject.get("status").toString())) {

                sendBroadcast(19);
                // If parsing or inserting throws, 19 has already been sent but 16 never follows.
                writeToDatabase(new JSONArray(jsonObject.get("data").toString()));
                sendBroadcast(16);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendBroadcast(int status){
        // Local broadcast reusing the update action string, so only receivers registered with
        // LocalBroadcastManager in this process get it.
        Intent localIntent = new Intent(ACTION_UPDATE_CART);
        localIntent.putExtra("com.telvitia.status.EXTENDED_DATA_STATUS", status);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    private String getMessage(String message) throws JSONException {

        // Parses the text as a JSON array and returns element 0 as a string.
        return String.valueOf(new JSONArray(message).get(0));
    }

    public void writeToDatabase(JSONArray jsonArray) throws JSONException {

        Uri uri = ProviderUtil.CART_LIST_BULK_CONTENT_URI;

        // Every element goes in through one bulkInsert call on the bulk cart URI, after
        // getContentValues converts the array.
        getContentResolver().bulkInsert(uri, getContentValues(jsonArray));
    }

    /**
     * Values stay strings: ("42", "1", null) yields {"product_id":"42","product_qty":"1"}.
     */
    private JSONObject getJSONObject(String id, String quantity, String options) {

        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("product_id", id);

        jsonParams.put("product_qty", quantity);

        if (options != null)
            jsonParams.put("options", JSONUtil.getJSONArray(options));

        return new JSONObject(jsonParams);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network errors send the same 17 as a FAIL reply, without a toast.
        sendBroadcast(17);
    }
}
