/*
 * Covers device registration and push notifications. The registration test feeds one network
 * location fix and waits for the preference flag that marks the token as sent, then reads the
 * devices the StoreServer recorded. push() starts the GCM listener service by hand with a JSON
 * message, runs it through Host and returns the last notification posted. The tap tests take the
 * intents saved in each notification's PendingIntent and use them to build or update the main
 * screen.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.google.gson.JsonObject;
import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.gcm.AppGcmListenerService;
import com.telvitia.payporte.R;
import com.telvitia.service.DeviceRegistrationService;

import connector.StoreServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private StoreServer store;
    private Application app;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The flag the registration sets in default shared preferences; a missing flag reads as false,
     * meaning not sent.
     */
    private boolean tokenSent() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    @Test
    public void theDeviceRegistersWithItsTokenAndFirstLocationOnce() {
        Robolectric.buildActivity(MainActivity_.class).setup();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Waits until the app asks for network updates, because simulateLocation delivers only to
        // listeners already registered.
        Host.await("a location request", () -> !shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // The server records these coordinates, and they are compared below as the strings
        // "6.4541" and "3.3947".
        fix.setLatitude(6.4541);
        fix.setLongitude(3.3947);
        shadowOf(locations).simulateLocation(fix);
        Host.await("the registration", this::tokenSent);
        List<JsonObject> devices = store.devices();
        // Exactly one device shows a single registration for the one fix.
        assertEquals(1, devices.size());
        assertEquals("6.4541", devices.get(0).get("latitude").getAsString());
        assertEquals("3.3947", devices.get(0).get("longitude").getAsString());
        // The token only has to be longer than 10 characters; its value is not checked.
        assertTrue(devices.get(0).get("device_token").getAsString().length() > 10);

        // A later start of the main screen does not register again.
        startedServices();
        Robolectric.buildActivity(MainActivity_.class).setup();
        // No registration service among those started shows the sent flag stops a second
        // registration.
        assertTrue(!startedServices().contains(DeviceRegistrationService.class.getName()));
    }

    /**
     * Empties Robolectric's started-service queue without running any service and returns the
     * class names in start order; each call leaves the queue empty.
     */
    private static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = Host.startedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    /**
     * The listener gets "from" and "message" extras. runStartedServices builds the service with
     * this intent and calls startCommand, and the last entry in the manager's list is taken as
     * this push.
     */
    private Notification push(String message) {
        app.startService(new Intent(app, AppGcmListenerService.class).putExtra("from", "100000000001").putExtra("message", message));
        Host.runStartedServices();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheCategoryOrTheProduct() {
        // categoryID 70 with productID 0 and an empty url: the tap must open that category.
        Notification category = push("{\"title\":\"Shirt week\",\"message\":\"All shirts from N3,500\",\"categoryID\":70,"
                + "\"categoryName\":\"Shirts\",\"productID\":0,\"url\":\"\"}");
        assertEquals("Shirt week", category.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("All shirts from N3,500", category.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent the PendingIntent wraps; building the main screen with it reproduces the tap.
        Intent tap = shadowOf(category.contentIntent).getSavedIntent();
        // The tap starts the main screen, which opens the category's products.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
        Host.await("the shirts list", () -> Host.productList(main) != null && Host.productList(main).isResumed());
        assertEquals(70, Host.productList(main).getArguments().getInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST"));
        assertEquals("Shirts", ((Toolbar) Host.productList(main).getView().findViewById(R.id.product_list_tool_bar)).getTitle().toString());

        Notification product = push("{\"title\":\"Back in stock\",\"message\":\"The Sport Watch\",\"categoryID\":0,"
                + "\"categoryName\":\"\",\"productID\":132,\"url\":\"\"}");
        // The product push saves a stack of intents: the main screen first and the product detail
        // last, carrying product 132.
        Intent[] stack = shadowOf(product.contentIntent).getSavedIntents();
        assertEquals(MainActivity_.class.getName(), stack[0].getComponent().getClassName());
        Intent detail = stack[stack.length - 1];
        assertEquals(ProductDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(132, detail.getIntExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", 0));

        // A link opens in the browser, here tapped while the main screen runs.
        Notification link = push("{\"title\":\"Sale\",\"message\":\"Up to half off\",\"categoryID\":0,\"productID\":0,\"url\":\"shop.example/sale\"}");
        ActivityController<MainActivity_> running = Robolectric.buildActivity(MainActivity_.class).setup();
        // newIntent hands the tap to a screen that is already running. The browser intent is read
        // right away without waiting, so it must be started within that call.
        running.newIntent(shadowOf(link.contentIntent).getSavedIntent());
        Intent browser = Host.startedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/sale", browser.getDataString());
    }
}
