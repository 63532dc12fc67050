package com.telvitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.telvitia.helper.DatabaseHelper;
import com.telvitia.helper.StoreHelper;
import com.telvitia.service.StoreService;

import connector.StoreServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, which Robolectric records and leaves undone: it runs the services the app
 * starts and lets the main thread run, and it keeps the store's stand-in server.
 */
public final class Host {

    private static StoreServer store;

    private static com.telvitia.payporte.Application lastApp;

    /** The store's stand-in, fresh from its data, with the app pointed at it. */
    public static StoreServer store() throws Exception {
        if (store == null) {
            store = new StoreServer(Paths.get("stubs", "store-data.json"));
            System.setProperty("payporte.connector", store.connectorUrl());
        } else {
            store.reset();
        }
        // The last test's requests must not answer into this one.
        if (lastApp != null) {
            lastApp.getRequestQueue().cancelAll(request -> true);
            lastApp.getRequestQueue().stop();
        }
        lastApp = (com.telvitia.payporte.Application) RuntimeEnvironment.getApplication();
        forgetDatabase();
        forgetReceivers();
        return store;
    }

    /**
     * The broadcast manager is a static too: the last test's screens, never paused, would still
     * hear this test's broadcasts. The new one is made at once, as the app does at its start.
     */
    private static void forgetReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The app keeps its database helper in statics, which would outlive this test's database. */
    private static void forgetDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            OpenHelperManager.releaseHelper();
            instance.set(null, null);
        }
        DaoManager.clearCache();
        for (String dao : new String[]{"Address", "Cart", "Category", "Location", "Product", "SortFilter", "Store", "TrendItem", "TrendProduct", "User", "WishlistProduct"}) {
            Field field = Class.forName("com.telvitia.dao." + dao + "Dao").getDeclaredField("dao");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Does the host's part until the condition holds, for at most 30 seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Does the host's part for a while, e.g. to see that something does not happen. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs each service the app has started, with the intent it was started with. */
    public static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(serviceType(intent), intent).create().startCommand(0, 1);
        }
    }

    private static Class<? extends Service> serviceType(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the app has started in one instance, as a device does with intents that come together. */
    public static void runStartedServicesTogether() {
        ServiceController<? extends Service> service = null;
        for (Intent intent; (intent = startedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(serviceType(intent)).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The next service the app started and the host has not run, if any. */
    public static Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The activity the app started last, if any, as the intent that starts it. */
    public static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The store's settings, as the launch screen loads them: prices then show its currency. */
    public static void storeSettings() {
        StoreService.refreshStoreInfo(RuntimeEnvironment.getApplication(), "1");
        await("the store's settings", () -> StoreHelper.formatCurrency(1).startsWith("\u20A6"));
    }

    public static void awaitToast(String text) {
        await("the message " + text, () -> ShadowToast.showedToast(text));
    }

    /** How many receivers of the app's local broadcasts listen for the action. */
    public static int receivers(String action) {
        try {
            Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            List<?> records = ((Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
            return records == null ? 0 : records.size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The product list the main screen shows over its tabs, if any. */
    public static Fragment productList(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("com.telvitia.fragment.PRODUCT_LIST_FRAGMENT");
    }

    /** The fragment of that type the activity shows. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Taps a list's row as the adapter shows it. */
    public static void tapRow(AbsListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The rows a list's adapter gives, each as the texts its row shows. */
    public static List<String> rows(ViewGroup list, ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }
}
