/*
 * Starts the store, category and catalog services directly and then polls the content providers
 * until each answer's rows appear. rows() counts the rows matching a raw where clause, gives zero
 * for a null cursor and closes the cursor through try-with-resources.
 */
package com.telvitia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.telvitia.helper.StoreHelper;
import com.telvitia.provider.StoreProvider;
import com.telvitia.service.CatalogService;
import com.telvitia.service.CategoryNavigationService;
import com.telvitia.service.StoreService;
import com.telvitia.util.database.ProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests asked together: a service may take the next intent before the store answers the
 * first, and each answer is still handled as its own request.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.store();
        app = RuntimeEnvironment.getApplication();
    }

    private int rows(Uri uri, String where) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, where, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void theStoresAndTheStoreSettingsAreBothKept() {
        StoreService.getStores(app);
        StoreService.refreshStoreInfo(app, "1");
        // The store list must leave a row with store_code default, and the settings must set the
        // currency that formatCurrency puts in front of an amount.
        Host.await("the stores and the settings", () -> rows(StoreProvider.TABLE_CONTENT_URI, "store_code = 'default'") == 1
                && StoreHelper.formatCurrency(1).startsWith("\u20A6"));
    }

    @Test
    public void categoriesOfTwoParentsAreEachKeptUnderTheirOwn() {
        // Only the first intent names a parent, 20; the second has no extra, and its top-level
        // categories are checked under parent_id 3.
        app.startService(new Intent(app, CategoryNavigationService.class).putExtra("com.telvitia.extra.EXTRA_STRING_KEY", 20));
        app.startService(new Intent(app, CategoryNavigationService.class));
        Host.runStartedServicesTogether();
        Host.await("Men's categories and the top ones", () -> rows(ProviderUtil.CATEGORY_TABLE_CONTENT_URI, "parent_id = 20") == 3
                && rows(ProviderUtil.CATEGORY_TABLE_CONTENT_URI, "parent_id = 3") == 10);
    }

    @Test
    public void productsOfTwoCategoriesAreEachKeptUnderTheirOwn() {
        // Both requests start at offset 0, so the counts of 20 shirts and 3 trousers are each one
        // page.
        CatalogService.getProducts("70", "0", CatalogService.Dimension.SMALL);
        CatalogService.getProducts("71", "0", CatalogService.Dimension.SMALL);
        Host.runStartedServicesTogether();
        Host.await("the shirts and the trousers", () -> rows(ProviderUtil.CATALOG_TABLE_CONTENT_URI, "category_id = 70") == 20
                && rows(ProviderUtil.CATALOG_TABLE_CONTENT_URI, "category_id = 71") == 3);
    }
}
