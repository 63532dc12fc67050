/*
 * Tests the main screen's trend and category tabs against the StoreServer data, by the texts each
 * list row shows and by the product list fragment the screen opens. setUp resets the store through
 * Host.store() and counts broadcast receivers before the screen is built, so a test can check that
 * teardown restores that count. The helpers poll with Host.await, which runs started services and
 * advances the main looper in 10 ms steps, because the lists fill only after the app's requests
 * are answered.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvitia.activity.MainActivity_;
import com.telvitia.fragment.activity.CategoryFragment;
import com.telvitia.fragment.activity.TrendListFragment;
import com.telvitia.fragment.category.SecondLevelFragment_;
import com.telvitia.fragment.category.ThirdListFragment_;
import com.telvitia.payporte.R;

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
public class MainScreenTest {

    private StoreServer store;
    private MainActivity_ main;
    private ActivityController<MainActivity_> controller;
    /**
     * Receivers for ACTION_BROADCAST before the screen existed; compared after destroy.
     */
    private int receivers;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        receivers = Host.receivers("com.telvitia.payporte.ACTION_BROADCAST");
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
    }

    /**
     * Waits until the tagged product list exists and is resumed. It then checks the category id
     * under the OPEN_PRODUCTLIST argument key and the toolbar title, which are what the screen
     * passed when it opened the list.
     */
    private void assertProductListOpened(int categoryId, String title) {
        Host.await("the product list", () -> Host.productList(main) != null && Host.productList(main).isResumed());
        assertEquals(categoryId, Host.productList(main).getArguments().getInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST"));
        assertEquals(title, ((Toolbar) Host.productList(main).getView().findViewById(R.id.product_list_tool_bar)).getTitle().toString());
    }

    /**
     * Looks the view and list up again on each poll, since the fragment's view is null until
     * created. The wait ends only when the joined row texts equal the given rows exactly and in
     * the same order.
     */
    private ListView awaitRows(String what, Fragment fragment, int listId, String... rows) {
        Host.await(what, () -> fragment.getView() != null && Host.rows((ListView) fragment.getView().findViewById(listId),
                ((ListView) fragment.getView().findViewById(listId)).getAdapter()).equals(Arrays.asList(rows)));
        return (ListView) fragment.getView().findViewById(listId);
    }

    @Test
    public void trendsAreListedRefreshedAndOpenTheirCategory() {
        ListFragment trends = Host.fragment(main, TrendListFragment.class);
        // The data has four trends; row 0 joins its title and price text into one string.
        Host.await("the trends", () -> trends.getListAdapter().getCount() == 4);
        assertEquals("Shirts for every day from N3,500.00", Host.rows(trends.getListView(), trends.getListAdapter()).get(0));
        // Waits until the first laid-out row shows an image not created from the placeholder
        // resource, meaning the trend image has loaded; getChildCount() > 0 guards against rows
        // not yet laid out.
        Host.await("the trend images", () -> trends.getListView().getChildCount() > 0
                && ((ImageView) trends.getListView().getChildAt(0).findViewById(R.id.category_item_image)).getDrawable() != null
                && shadowOf(((ImageView) trends.getListView().getChildAt(0).findViewById(R.id.category_item_image)).getDrawable())
                        .getCreatedFromResId() != R.drawable.ic_placeholder);

        ((SwipeRefreshLayout.OnRefreshListener) trends).onRefresh();
        // Calling onRefresh directly sends a second get_trends request; the count of 2 includes
        // the one made at startup.
        Host.await("the trends again", () -> store.calls("catalog/get_trends/").size() == 2);
        // Gives the reply time to reach the adapter; a count still at 4 shows the refresh replaced
        // the rows rather than adding to them.
        Host.run(300);
        assertEquals(4, trends.getListAdapter().getCount());

        // Row 1 is the trend for category 74, "Summer dresses".
        Host.tapRow(trends.getListView(), 1);
        assertProductListOpened(74, "Summer dresses");
        // Shown again with no new arguments, the list stays as it is.
        main.startListFragment();
        assertProductListOpened(74, "Summer dresses");

        // The closed screen leaves no receiver behind.
        controller.pause().stop().destroy();
        // Compared after the full pause, stop and destroy sequence.
        assertEquals(receivers, Host.receivers("com.telvitia.payporte.ACTION_BROADCAST"));
    }

    @Test
    public void categoriesGoThreeLevelsDownToAProductListAndSwitchTopCategory() {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation_tabs)).getChildAt(0)).getChildAt(1).performClick();
        ListFragment categories = Host.fragment(main, CategoryFragment.class);
        // Ten top categories, with "Men" first. Its icon is read from a fresh getView(0, null,
        // ...), so no layout pass is needed, and must come from ic_men.
        Host.await("the top categories", () -> categories.getListAdapter().getCount() == 10);
        assertEquals("Men", Host.rows(categories.getListView(), categories.getListAdapter()).get(0));
        ImageView icon = (ImageView) categories.getListAdapter().getView(0, null, categories.getListView()).findViewById(R.id.category_icon);
        assertEquals(R.drawable.ic_men, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Host.tapRow(categories.getListView(), 0);
        // Waits for the tag first, because Host.fragment throws at once if no fragment of that
        // type is shown.
        Host.await("the second level", () -> main.getSupportFragmentManager().findFragmentByTag("SecondLevelFragment") != null);
        Fragment second = Host.fragment(main, SecondLevelFragment_.class);
        ListView men = awaitRows("Men's categories", second, R.id.sub_category_list, "Clothing", "Shoes", "Watches");

        Host.tapRow(men, 0);
        Host.await("the third level", () -> main.getSupportFragmentManager().findFragmentByTag("ThirdListFragment") != null);
        Fragment third = Host.fragment(main, ThirdListFragment_.class);
        ListView clothing = awaitRows("Men's clothing", third, R.id.sub_category_list, "Shirts", "Trousers");

        Host.tapRow(clothing, 0);
        assertProductListOpened(70, "Shirts");
        // Back removes the product list, and 200 ms lets that finish. Tapping "Shoes" then refills
        // the same third-level fragment held in third, with "Sneakers" and "Formal Shoes".
        main.onBackPressed();
        Host.run(200);
        Host.tapRow(men, 1);
        awaitRows("Men's shoes", third, R.id.sub_category_list, "Sneakers", "Formal Shoes");

        // Another top category shows its own children, and one with a single child shows it.
        Host.tapRow(categories.getListView(), 1);
        awaitRows("Women's categories", second, R.id.sub_category_list, "Clothing", "Bags");
        // Row 2 is the kids' category, whose only child "Toys" opens category 45.
        Host.tapRow(categories.getListView(), 2);
        ListView kids = awaitRows("Kids' category", second, R.id.sub_category_list, "Toys");

        Host.tapRow(kids, 0);
        assertProductListOpened(45, "Toys");
    }

    @Test
    public void trendCardDetailButtonOpensItsListAndShareButtonSharesIt() {
        ListFragment trends = Host.fragment(main, TrendListFragment.class);
        Host.await("the trend cards", () -> trends.getListView().getChildCount() > 0);
        // The first laid-out card; both of its buttons are clicked from this same view.
        View card = trends.getListView().getChildAt(0);

        card.findViewById(R.id.layout_category_card_detailButton).performClick();
        // The detail button opens category 70 under the trend's own title, not the category name
        // "Shirts".
        assertProductListOpened(70, "Shirts for every day");
        main.onBackPressed();
        Host.run(200);

        card.findViewById(R.id.layout_category_card_shareButton).performClick();
        // The share button shows a popup. Menu item id 1 shares and id 2 opens the list, as the
        // two clicks below show.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(1).performClick();
        Intent[] chooser = new Intent[1];
        Host.await("the share chooser", () -> (chooser[0] = Host.startedActivity()) != null);
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text has the price as the currency sign plus "3500", with no grouping or
        // decimals, unlike the row text "N3,500.00".
        assertTrue(text, text.contains("Shirts for every day") && text.contains("\u20A63500"));

        // Runs the host for half a second before the share menu is opened a second time.
        Host.run(500);
        card.findViewById(R.id.layout_category_card_shareButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2).performClick();
        assertProductListOpened(70, "Shirts for every day");
    }
}
