/*
 * Opens the product detail screen for product ids in the StoreServer data and checks its texts,
 * its options dialog for adding to the cart, and the cart counts on the detail and main screens.
 * setUp resets the store and loads the store's settings first, so prices carry the currency sign
 * before any screen formats them. detail() waits until the loader is gone. dialog() and options()
 * look the dialog up by tag on every call, because it exists only between the cart button's click
 * and its close.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telvitia.activity.CheckOutActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.dialog.ConfigurableProductDialogFragment_;
import com.telvitia.payporte.R;
import com.telvitia.util.database.ProviderUtil;

import connector.StoreServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private StoreServer store;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        // Host.storeSettings waits until formatCurrency starts with the currency sign, so the
        // price assertions below can compare formatted text.
        Host.storeSettings();
    }

    /**
     * Passes the product id as an extra, runs the full lifecycle, and treats the loader becoming
     * GONE as the product having loaded.
     */
    private ProductDetailActivity_ detail(int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity_.class)
                .putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", productId);
        ProductDetailActivity_ detail = Robolectric.buildActivity(ProductDetailActivity_.class, intent).setup().get();
        Host.await("the product", () -> detail.findViewById(R.id.loader).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * All visible non-empty texts under the view, joined with single spaces; an empty string if
     * the view is hidden.
     */
    private String text(ProductDetailActivity_ detail, int id) {
        return String.join(" ", Host.texts(detail.findViewById(id)));
    }

    @Test
    public void detailShowsTheProduct() {
        ProductDetailActivity_ detail = detail(133);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.content_body).getVisibility());
        assertEquals("Ankara Maxi Dress", text(detail, R.id.item_name));
        assertEquals("Ankara Maxi Dress", detail.getTitle().toString());
        assertEquals("\u20A614,000.00", text(detail, R.id.item_price));
        // The old price is checked alongside the current price of 14,000.00.
        assertEquals("\u20A616,000.00", text(detail, R.id.product_list_item_old_prize));
        assertEquals("Ankara Maxi Dress by Adire House.", text(detail, R.id.product_description));
        // The gallery adapter has one page per image, three for product 133.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.image_gallery)).getAdapter().getCount());

        // The toolbar's home item finishes the screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void configurableProductIsAddedToTheCartWithItsOptionsAndCountsShow() {
        ProductDetailActivity_ detail = detail(133);
        // Looked up from the decor view, which searches the whole window rather than only the
        // content layout.
        View badge = detail.getWindow().getDecorView().findViewById(R.id.cart_item_count);
        assertEquals(Arrays.asList("0"), Host.texts(badge));

        // Counted before the dialog opens; the wait after applying expects this count again once
        // the dialog has closed.
        int receivers = Host.receivers("com.telvitia.payporte.ACTION_UPDATE_CART");
        detail.findViewById(R.id.product_detail_item_cart_button).performClick();
        // The dialog for product 133 holds two option spinners, Size and Colour.
        Host.await("the options", () -> options(detail) != null && options(detail).getChildCount() == 2);
        LinearLayout options = options(detail);
        Host.run(100);
        ((Spinner) options.getChildAt(0)).setSelection(1);
        ((Spinner) options.getChildAt(1)).setSelection(1);
        // Lets the selection changes run before the selected row is read back as "Size" and "M".
        Host.run(100);
        assertEquals(Arrays.asList("Size", "M"), Host.texts(((Spinner) options.getChildAt(0)).getSelectedView()));
        ((EditText) dialog(detail).getDialog().findViewById(R.id.product_quantity)).setText("2");
        // Applying with quantity 2 sends the item with both chosen options.
        dialog(detail).getDialog().findViewById(R.id.btn_apply).performClick();

        // The badge shows total quantity: one item with quantity 2 reads "2".
        Host.await("the cart's count", () -> String.join("", Host.texts(badge)).equals("2"));
        Host.awaitToast("Item added to cart successfully!");
        Host.await("the closed dialog's receiver gone", () -> Host.receivers("com.telvitia.payporte.ACTION_UPDATE_CART") == receivers);
        // store.cart(null) lists the server's cart items. Choosing index 1 in each spinner gave
        // Size M (option 1332) and Colour Orange (option 1336).
        List<JsonObject> cart = store.cart(null);
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).get("product_qty").getAsInt());
        assertEquals("[{\"option_id\":1332,\"option_title\":\"Size\",\"option_value\":\"M\"},"
                + "{\"option_id\":1336,\"option_title\":\"Colour\",\"option_value\":\"Orange\"}]", cart.get(0).get("options").toString());
        // The same item is also kept in the local cart table, as product 133 with quantity 2.
        try (Cursor rows = detail.getContentResolver().query(ProviderUtil.CART_TABLE_CONTENT_URI, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(133, rows.getInt(rows.getColumnIndex("product_id")));
            assertEquals(2, rows.getInt(rows.getColumnIndex("product_qty")));
        }

        // More than the store holds is refused, and the screen says so.
        detail.findViewById(R.id.product_detail_item_cart_button).performClick();
        Host.await("the options", () -> options(detail) != null && options(detail).getChildCount() == 2);
        Host.run(100);
        ((EditText) dialog(detail).getDialog().findViewById(R.id.product_quantity)).setText("9");
        // Quantity 9 is more than the store holds, so the server refuses it, an error toast
        // appears, and the server's quantity stays at 2.
        dialog(detail).getDialog().findViewById(R.id.btn_apply).performClick();
        Host.awaitToast("Error adding item to cart!");
        assertEquals(2, store.cart(null).get(0).get("product_qty").getAsInt());

        shadowOf(detail).clickMenuItem(R.id.action_cart);
        // The cart menu item starts checkout, which Robolectric only records.
        assertEquals(CheckOutActivity_.class.getName(), Host.startedActivity().getComponent().getClassName());

        // Back on the main screen, the floating cart counts the same.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        // A fresh main screen reads the same count of 2 from the local cart.
        Host.await("the floating count", () -> Host.texts(main.get().findViewById(R.id.floating_cart)).equals(Arrays.asList("2")));
        main.get().findViewById(R.id.cart_button).performClick();
        assertEquals(CheckOutActivity_.class.getName(), Host.startedActivity().getComponent().getClassName());
    }

    @Test
    public void outOfStockProductOnlySaysSo() {
        ProductDetailActivity_ detail = detail(143);
        detail.findViewById(R.id.product_detail_item_cart_button).performClick();
        // Gives the toast time to be posted; the dialog must never have been created.
        Host.run(200);
        assertEquals(detail.getString(R.string.message_out_of_stock), ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialog(detail));
    }

    /**
     * The dialog fragment by its tag; null when it has not been shown or has been removed.
     */
    private ConfigurableProductDialogFragment_ dialog(ProductDetailActivity_ detail) {
        return (ConfigurableProductDialogFragment_) detail.getSupportFragmentManager()
                .findFragmentByTag("com.telvitia.dialog.ADD_TO_CART_CONFIGURATION");
    }

    /**
     * Null until both the fragment and its Dialog exist, since getDialog() is null before the
     * fragment has built it.
     */
    private LinearLayout options(ProductDetailActivity_ detail) {
        return dialog(detail) == null || dialog(detail).getDialog() == null ? null
                : (LinearLayout) dialog(detail).getDialog().findViewById(R.id.config_container);
    }
}
