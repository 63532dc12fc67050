/*
 * Drives the product list of MainActivity_ under Robolectric against the StoreServer from
 * Host.store(), covering rows, the grid toggle, taps, sorting, filtering and paging. Each test
 * opens a category through open(), which waits until the list fragment shows exactly the expected
 * number of rows. The helpers grid(), products() and names() read the fragment's grid, its
 * unwrapped CursorAdapter and that cursor's product_name column. requests() returns the bodies the
 * store recorded for the category products call, so a test can check what the app sent, such as
 * sort_option, filter and offset.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;
import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.dialog.FilterProductDialogFragment_;
import com.telvitia.payporte.R;
import com.telvitia.provider.SortProvider;

import connector.StoreServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    private StoreServer store;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        Host.storeSettings();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // menu and fragment manager are ready before a test acts.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    private GridView grid() {
        return (GridView) Host.productList(main).getView().findViewById(R.id.product_list_grid_view);
    }

    private CursorAdapter products() {
        // The grid's adapter wraps the CursorAdapter, so it is unwrapped to reach the cursor and
        // to build rows with the adapter's own getView.
        return (CursorAdapter) ((WrapperListAdapter) grid().getAdapter()).getWrappedAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        Cursor cursor = products().getCursor();
        // moveToPosition returns false past the last row, which ends the loop, and a null cursor
        // gives an empty list; the cursor belongs to the adapter, so its position is left moved.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            names.add(cursor.getString(cursor.getColumnIndex("product_name")));
        }
        return names;
    }

    private void open(String title, int categoryId, int count) {
        main.startListFragment(title, categoryId);
        // The fragment and its view may not exist yet, so both are checked first; requiring the
        // exact count keeps a list still showing another category's rows from passing.
        Host.await(title + " listed", () -> Host.productList(main) != null && Host.productList(main).getView() != null
                && products().getCount() == count && grid().getVisibility() == View.VISIBLE);
    }

    private List<JsonObject> requests() {
        return store.calls("catalog/get_category_products/");
    }

    @Test
    public void listShowsProductsTogglesToGridOpensDetailAndGoesBack() {
        open("Shirts", 70, 20);
        assertEquals("Oxford Shirt - White", names().get(0));
        // A null convertView makes the adapter inflate and bind a fresh row, independent of what
        // the grid has laid out.
        View first = products().getView(0, null, grid());
        assertEquals("\u20A63,500.00", Host.texts(first.findViewById(R.id.product_list_item_new_prize)).get(0));
        // The first product is discounted, so its old price shows beside the new one; the second
        // has no old price and hides that view as GONE.
        assertEquals("\u20A64,500.00", Host.texts(first.findViewById(R.id.product_list_item_old_prize)).get(0));
        View second = products().getView(1, null, grid());
        assertEquals(View.GONE, second.findViewById(R.id.product_list_item_old_prize).getVisibility());
        View outOfStock = products().getView(6, null, grid());
        // Row 6 is out of stock and its name is dimmed to alpha 0.2, checked within 0.01.
        assertEquals(0.2f, outOfStock.findViewById(R.id.product_list_item_name).getAlpha(), 0.01);

        // The first click switches to several columns with vertical item layouts, and the second
        // click returns to a single column.
        Host.productList(main).getView().findViewById(R.id.list_toggle_button).performClick();
        Host.run(100);
        assertTrue(grid().getNumColumns() > 1);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) products().getView(0, null, grid())).getOrientation());
        Host.productList(main).getView().findViewById(R.id.list_toggle_button).performClick();
        Host.run(100);
        assertEquals(1, grid().getNumColumns());

        // Tapping the out-of-stock row only shows a toast and starts nothing, while row 1 starts
        // the detail screen with product id 102.
        Host.tapRow(grid(), 6);
        assertEquals(main.getString(R.string.message_out_of_stock), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Host.startedActivity());
        Host.tapRow(grid(), 1);
        Intent detail = Host.startedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", 0));

        // android.R.id.home is the toolbar's Up button; the list counts as closed once its
        // fragment is gone or no longer added.
        shadowOf(main).clickMenuItem(android.R.id.home);
        Host.await("the tabs", () -> Host.productList(main) == null || !Host.productList(main).isAdded());
    }

    @Test
    public void sortChangesTheOrderAndFilterNarrowsTheListOfItsCategoryAlone() {
        open("Trousers", 71, 3);
        ((Spinner) Host.productList(main).getView().findViewById(R.id.sort_options)).setSelection(2);
        // The list reloads after a new request, so the test waits for the dearest product on top
        // before reading the request, whose sort_option 2 matches the spinner index.
        Host.await("the dearest first", () -> names().size() == 3 && names().get(0).equals("Denim Jeans - Blue"));
        assertEquals(2, requests().get(requests().size() - 1).get("sort_option").getAsInt());

        // A filter kept with no values gets a spinner with no items, which the apply passes over.
        ContentValues empty = new ContentValues();
        empty.put("category_id", 71);
        empty.put("attribute", "size");
        empty.put("title", "Size");
        empty.put("filter", "[]");
        main.getContentResolver().bulkInsert(SortProvider.TABLE_CONTENT_URI, new ContentValues[]{empty});
        shadowOf(main).clickMenuItem(R.id.action_filter);
        // The dialog holds three spinners, the empty size filter among them, and each spinner's
        // tag is its attribute, with colour first.
        Host.await("the filters", () -> filters() != null && filters().getChildCount() == 3);
        Spinner colour = (Spinner) filters().getChildAt(0);
        assertEquals("color", colour.getTag());
        colour.setSelection(3);
        Host.run(100);
        assertEquals("Navy Blue", Host.texts(colour.getSelectedView()).get(0));
        Host.fragment(main, FilterProductDialogFragment_.class).getDialog().findViewById(R.id.btn_apply).performClick();
        Host.await("the navy blue trousers", () -> names().size() == 1);
        assertEquals("Chino Trousers - Navy Blue", names().get(0));
        // The applied filter goes to the store as a JSON object keyed by the spinner's tag, here
        // color.
        assertEquals("Navy Blue", requests().get(requests().size() - 1).getAsJsonObject("filter").get("color").getAsString());

        // Another category opened after Back starts without the filter.
        main.onBackPressed();
        Host.await("the tabs", () -> Host.productList(main) == null || !Host.productList(main).isAdded());
        open("Shirts", 70, 20);
        // A Gson JsonObject returns null for an absent key, so this checks that no filter key was
        // sent at all.
        assertEquals(null, requests().get(requests().size() - 1).get("filter"));
    }

    /**
     * Returns the filter area of the first filter dialog fragment whose dialog exists, or null
     * while none does, which the await conditions treat as not ready.
     */
    private LinearLayout filters() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterProductDialogFragment_ && ((FilterProductDialogFragment_) fragment).getDialog() != null) {
                return (LinearLayout) ((FilterProductDialogFragment_) fragment).getDialog().findViewById(R.id.filter_content);
            }
        }
        return null;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAnotherCategoryStartsAtTheTop() {
        open("Shirts", 70, 20);
        // The user drags the list up until its end shows.
        Host.await("the second page", () -> {
            // The await polls this block repeatedly, so dragging only while a single request is
            // recorded keeps later polls from sending more drags.
            if (requests().size() == 1) {
                long now = SystemClock.uptimeMillis();
                grid().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
                for (int i = 1; i <= 10; i++) {
                    // Ten moves, 50 ms apart, take the finger up 25 px each, from y 300 to 50,
                    // before it lifts at 1000 ms.
                    grid().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, MotionEvent.ACTION_MOVE, 50, 300 - i * 25, 0));
                }
                grid().dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
            }
            // The first page's 20 rows plus 4 from the second give 24.
            return products().getCount() == 24;
        });
        // The second request's offset of 20 equals the size of the first page.
        assertEquals("20", requests().get(1).get("offset").getAsString());
        List<String> names = names();
        for (int i = 0; i < 24; i++) {
            // A name whose first index is its own position appears only once, so the second page
            // repeats no row of the first.
            assertTrue(names.get(i), names.indexOf(names.get(i)) == i);
        }
        assertEquals("Oxford Shirt - Olive Green", names.get(6));
        assertEquals("Linen Shirt - Maroon", names.get(23));

        // Opening another category sends a request for category 71 that starts again at offset 0.
        open("Trousers", 71, 3);
        JsonObject request = requests().get(requests().size() - 1);
        assertEquals("71", request.get("category_id").getAsString());
        assertEquals("0", request.get("offset").getAsString());
    }
}
