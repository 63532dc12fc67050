/*
 * Drives the launch screen against the StoreServer that Host.store() resets, and checks when and
 * how often it hands over to the main screen. The first test never runs the services the launch
 * screen starts, because its loop only idles the main looper, so only the launch timer can move it
 * on. The second test seeds one cart row first, lets Host run the services, and checks what
 * reached the database and the server. Robolectric only records a started activity, so each test
 * reads that intent and, where needed, builds the main screen from it.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.telvitia.activity.LaunchActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.R;
import com.telvitia.provider.LocationProvider;
import com.telvitia.provider.StoreProvider;
import com.telvitia.util.database.ProviderUtil;

import connector.StoreServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Read for the request bodies the app sent, listed by path in arrival order.
     */
    private StoreServer store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Host.store() must come first: it clears the last test's request queue, database helper
        // and broadcast manager, so counts taken later start from this test's state.
        store = Host.store();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * With no service answering, the launch screen still opens the main screen after its 3 seconds,
     * a store report with no default store kept yet changes nothing, and the closed screen leaves no
     * receiver behind.
     */
    @Test
    public void launchTimerOpensTheMainScreenWithItsTabsAndCart() throws Exception {
        // Counted before the launch screen exists, so the equality after destroy shows the screen
        // removed exactly the receivers it added.
        int receivers = Host.receivers("com.telvitia.payporte.ACTION_BROADCAST");
        ActivityController<LaunchActivity_> launch = Robolectric.buildActivity(LaunchActivity_.class).setup();
        // A store update sent while no default store is kept; the timer path asserted below must
        // be unaffected by it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.telvitia.payporte.ACTION_UPDATE_STORE"));
        Intent next = null;
        // Polls for up to 10 seconds in 50 ms steps; idle() runs only main-looper work that is
        // already due and never starts services, so the 3-second timer is what starts the next
        // activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = Host.startedActivity();
        }
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.get().isFinishing());
        // Destroying the controller runs the rest of the lifecycle, which is when the receiver
        // count is compared.
        launch.destroy();
        assertEquals(receivers, Host.receivers("com.telvitia.payporte.ACTION_BROADCAST"));

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        assertEquals(Arrays.asList("Top Trends", "Categories"), Host.texts(main.findViewById(R.id.navigation_tabs)));
        // The cart shows "0" because this test inserted no rows and Host.store() dropped the old
        // database helper.
        assertEquals(Arrays.asList("0"), Host.texts(main.findViewById(R.id.floating_cart)));
    }

    /** Countries, stores, the store's settings and the pushed cart all report, and the main screen opens once. */
    @Test
    public void launchLoadsTheStoreAndPushesTheCartThenOpensTheMainScreenOnce() throws Exception {
        // One cart row, product 104 with quantity 2, inserted through the bulk URI before launch;
        // the launch's cart push must send exactly this, as read back from edit_cart below.
        ContentValues row = new ContentValues();
        row.put("cart_item_id", 7);
        row.put("product_id", 104);
        row.put("product_name", "Oxford Shirt - Black");
        row.put("product_price", 4550);
        row.put("product_qty", 2);
        context.getContentResolver().bulkInsert(ProviderUtil.CART_LIST_BULK_CONTENT_URI, new ContentValues[]{row});

        LaunchActivity_ launch = Robolectric.buildActivity(LaunchActivity_.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Host.await("the main screen", () -> (next[0] = Host.startedActivity()) != null);
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // Formatting 1234.5 as the currency sign plus "1,234.50" shows that the settings arrived,
        // with thousands grouping and two decimals.
        Host.await("the store's settings", () -> StoreHelper.formatCurrency(1234.5).equals("\u20A61,234.50"));

        try (Cursor countries = context.getContentResolver().query(LocationProvider.LOCATION_CONTENT_URI, null,
                "country_code = ?", new String[]{"NG"}, null)) {
            assertTrue(countries.moveToFirst());
            assertEquals("Nigeria", countries.getString(countries.getColumnIndex("country_name")));
            assertTrue(countries.getString(countries.getColumnIndex("states")).contains("\"Lagos\""));
        }
        try (Cursor stores = context.getContentResolver().query(StoreProvider.TABLE_CONTENT_URI, null,
                "store_code = 'default'", null, null)) {
            assertTrue(stores.moveToFirst());
            assertEquals(1, stores.getInt(stores.getColumnIndex("store_id")));
        }
        // The first save_store_view request carries store id 1, which is the default store row
        // checked just above.
        assertEquals("1", store.calls("config/save_store_view/").get(0).get("store_id").getAsString());
        JsonObject pushed = store.calls("checkout/edit_cart/").get(0).getAsJsonArray("cart_items").get(0).getAsJsonObject();
        assertEquals("104", pushed.get("product_id").getAsString());
        assertEquals("2", pushed.get("product_qty").getAsString());

        // The 3-second timer has run out by now and opens nothing more.
        Host.run(3500);
        // Host.run(3500) keeps running services and the looper past the 3-second timer.
        // getNextStartedActivity removes what it returns, so the intent taken at the top is gone
        // and null here means no second main screen was opened.
        assertNull(Host.startedActivity());
    }
}
