/*
 * Turns each incoming GCM message into a tappable system notification. onMessageReceived takes the
 * bundle's "message" string, which carries a JSON payload. sendNotification parses that payload,
 * uses its title and message for the notification text, and asks getPendingIntent for the tap
 * action. getPendingIntent picks one target from the payload: a category product list or a URL,
 * both opened through MainActivity_, or a product detail screen. Every PendingIntent here uses
 * request code 0 with FLAG_UPDATE_CURRENT, and the notification always uses id 0.
 */
package com.telvitia.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.payporte.R;
import com.telvitia.util.constants.JSONUtil;

import org.json.JSONObject;

/**
 * receive notifications from the GCM and show a push notification with the data
 * it received.
 *
 * */
public class AppGcmListenerService extends GcmListenerService {
    /**
     * The category and URL intents both target MainActivity_, so they get distinct actions.
     * PendingIntent matching compares actions, so the two kinds do not overwrite each other's
     * extras.
     */
    public static final String OPEN_PRODUCT_LIST = "com.telvitia.open_product_list";
    public static final String OPEN_URL = "com.telvitia.open_url";

    /**
     * Called when message is received.
     *
     * @param from
     *            SenderID of the sender.
     * @param data
     *            Data bundle containing message data as key/value pairs. For
     *            Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The whole JSON payload arrives as the string under the "message" key. The sender id and
        // any other bundle keys are not used.
        String message = data.getString("message");
        sendNotification(message);
    }

    /**
     * Create and show a custom notification containing the received message.
     *
     * @param message
     *            GCM message received.
     */
    private void sendNotification(String message) {
        /*{
            "title": "test title",
                "categoryID": 100,
                "categoryName": "test category",
                "productID": 0,
                "url": "",
                "message": 'This is a test notification'
        }*/
        JSONObject jsonObject = JSONUtil.getJSONObject(message);

        // This is null when the payload names no category, product or URL; the notification then
        // has no tap action.
        PendingIntent pendingIntent = getPendingIntent(jsonObject);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(
                        JSONUtil.getStringFromJSONObject(jsonObject, "title"))
                .setContentText(
                        JSONUtil.getStringFromJSONObject(jsonObject, "message"))
                .setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a new notification replaces the one already shown instead of stacking.
        notificationManager.notify(0 /* ID of notification */,
                notificationBuilder.build());

    }

    private PendingIntent getPendingIntent(JSONObject jsonObject) {
        String url = JSONUtil.getStringFromJSONObject(jsonObject, "url");
        int categoryId = JSONUtil.getIntFromJSONObject(jsonObject, "categoryID");
        int productId = JSONUtil.getIntFromJSONObject(jsonObject, "productID");

        // The order of checks decides the target: a positive categoryID wins, then a positive
        // productID, then a non-empty url. With the sample payload above, categoryID 100 and
        // productID 0 give the category list. With categoryID 0 and productID 42, the product
        // screen opens instead.
        if (categoryId > 0) {
            return getCategoryIntent(jsonObject);
        } else if (productId > 0) {
            return getProductIntent(productId);
        } else if (url != null && !url.isEmpty()) {
            return getUrlIntent(jsonObject);
        }

        return null;
    }

    private PendingIntent getProductIntent(int productId) {
        Intent productIntent;
        PendingIntent pendingIntent;

        // From Jelly Bean on, the back stack is built from the activity's declared parent, so Back
        // from the product screen returns into the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            productIntent = new Intent(this, ProductDetailActivity_.class);
            productIntent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", productId);

            // Creates a task stack builder from the received intent
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack.
            stackBuilder.addParentStack(ProductDetailActivity_.class);

            // Adds the received intent to the top of the stack.
            stackBuilder.addNextIntent(productIntent);

            // Gets a pending intent for the matching activity
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {

            // Older releases get a single activity in a new task. CLEAR_TOP removes any activities
            // above an existing ProductDetailActivity_ instance.
            productIntent = new Intent(this, ProductDetailActivity_.class);
            productIntent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", productId);
            productIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            productIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            pendingIntent = PendingIntent.getActivity(this, 0, productIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        return pendingIntent;

    }

    private PendingIntent getCategoryIntent(JSONObject jsonObject) {
        String categoryTitle = JSONUtil.getStringFromJSONObject(jsonObject, "categoryName");
        int categoryId = JSONUtil.getIntFromJSONObject(jsonObject, "categoryID");

        Intent intent = new Intent(this, MainActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(OPEN_PRODUCT_LIST);
        intent.putExtra("com.telvitia.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("com.telvitia.EXTRA_CATEGORY_TITLE", categoryTitle);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and swaps in
        // the new category extras, so the latest notification's values win.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getUrlIntent(JSONObject jsonObject) {
        String url = JSONUtil.getStringFromJSONObject(jsonObject, "url");

        Intent intent = new Intent(this, MainActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(OPEN_URL);
        intent.putExtra("com.telvitia.EXTRA_NOTIFICATION_URL ", url);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
