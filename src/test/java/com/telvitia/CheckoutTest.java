/*
 * Robolectric tests of the four checkout pages (cart, shipping, payment and confirmation), reached
 * from the main screen's cart button and run against the test store from Host. Setup loads the
 * store settings and the country list into the location provider, and most tests then sign in and
 * add two products. The tests move through the pager with the proceed button, checking the page
 * index, the texts shown, and the requests and data the store received. The payment test also
 * checks that the destroyed checkout leaves the receiver counts as they were before it opened.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telvitia.activity.AccountActivity_;
import com.telvitia.activity.CheckOutActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.fragment.address.FormFragment_;
import com.telvitia.fragment.checkout.CartFragment;
import com.telvitia.fragment.checkout.CartFragment_;
import com.telvitia.fragment.checkout.ConfirmationFragment_;
import com.telvitia.fragment.checkout.PaymentFragment_;
import com.telvitia.fragment.checkout.ShippingFragment_;
import com.telvitia.payporte.R;
import com.telvitia.provider.LocationProvider;
import com.telvitia.service.AuthenticationService;
import com.telvitia.service.CartService;
import com.telvitia.service.LocationService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.sessions.Session;

import connector.StoreServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * getChildCount counts only rows laid out on screen, so a fixed screen size keeps the row counts
 * the tests wait for stable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CheckoutTest {

    private StoreServer store;
    private Context app;
    /**
     * Kept so tearDown can pause an activity that a test leaves open.
     */
    private ActivityController<CheckOutActivity_> controller;
    private CheckOutActivity_ checkout;
    /** The receivers of the app's status and cart broadcasts before the checkout opens. */
    private final int[] receivers = new int[2];

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        app = RuntimeEnvironment.getApplication();
        Host.storeSettings();
        LocationService.getCountry(app);
        // More than 200 rows means the country list is in; the new-address form's country spinner
        // draws on it later.
        Host.await("the countries", () -> rows(LocationProvider.LOCATION_CONTENT_URI) > 200);
    }

    /** The shipping page keeps its receiver in a static until it pauses. */
    @After
    public void tearDown() {
        if (controller != null) {
            // Without the pause, that static receiver would outlive this test.
            controller.pause();
        }
    }

    /** Ada signs in and has a Citrus Body Mist (4499.5) and two Wooden Building Blocks (5000) in her cart. */
    private void signedInWithACart() {
        // A one-element array, so the anonymous receiver can change the count.
        int[] cartsWritten = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts only cart broadcasts whose status extra is 16; the wait below needs
                // exactly one.
                cartsWritten[0] += intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 0) == 16 ? 1 : 0;
            }
        }, new IntentFilter("com.telvitia.payporte.ACTION_UPDATE_CART"));
        AuthenticationService.signInUser(app, "ada@example.com", "secret1");
        Host.await("the sign in and Ada's cart", () -> Session.isUserLoggedIn() && cartsWritten[0] == 1);
        addToCart();
    }

    private void addToCart() {
        // Adds product 156 with quantity 1, then product 140 with quantity 2; each add waits for
        // its row, so the second starts after the first is stored.
        CartService.addToCart(app, "156", "1");
        Host.await("the first item", () -> rows(ProviderUtil.CART_TABLE_CONTENT_URI) == 1);
        CartService.addToCart(app, "140", "2");
        Host.await("the second item", () -> rows(ProviderUtil.CART_TABLE_CONTENT_URI) == 2);
    }

    private void openCheckout() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.cart_button).performClick();
        Intent intent = Host.startedActivity();
        assertEquals(CheckOutActivity_.class.getName(), intent.getComponent().getClassName());
        // Receiver counts taken before the checkout opens, to be compared after it is destroyed.
        receivers[0] = Host.receivers("com.telvitia.payporte.ACTION_BROADCAST");
        receivers[1] = Host.receivers("com.telvitia.payporte.ACTION_UPDATE_CART");
        controller = Robolectric.buildActivity(CheckOutActivity_.class, intent).setup();
        checkout = controller.get();
    }

    private int rows(android.net.Uri uri) {
        // A null cursor counts as zero rows.
        try (Cursor cursor = app.getContentResolver().query(uri, null, "1", null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private int page() {
        // Page 0 is the cart, 1 shipping, 2 payment and 3 confirmation.
        return ((ViewPager) checkout.findViewById(R.id.cart_content_fragment)).getCurrentItem();
    }

    private void proceed() {
        checkout.findViewById(R.id.proceed).performClick();
    }

    private String text(Fragment fragment, int id) {
        return String.join(" ", Host.texts(fragment.getView().findViewById(id)));
    }

    private void menu(ListView cart, int row, int button) {
        // The row's more button opens a popup whose buttons, as this test uses them, are 1 delete,
        // 2 edit and 3 product detail.
        cart.getChildAt(row).findViewById(R.id.button_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Gives the chosen action 500 ms to reach the list and the store.
        Host.run(500);
    }

    @Test
    public void cartPageTotalsExactlyAndItsDeleteAndEditReachTheStore() {
        signedInWithACart();
        openCheckout();
        CartFragment_ page = Host.fragment(checkout, CartFragment_.class);
        ListView cart = (ListView) page.getView().findViewById(R.id.cart_items);
        Host.await("the cart rows", () -> cart.getChildCount() == 2);
        // Three items come from 1 + 2, and the total is 4,499.5 + 2 × 5,000 = 14,499.5, shown with
        // one decimal while a row's price shows two.
        assertEquals("3 item(s) /  Total Cost \u20A614,499.5", text(page, R.id.cart_count) + " " + text(page, R.id.cart_total));
        assertEquals("Citrus Body Mist \u20A64,499.50 1", String.join(" ", Host.texts(cart.getChildAt(0))));

        menu(cart, 1, 1);
        Host.await("the blocks gone", () -> cart.getChildCount() == 1 && text(page, R.id.cart_count).equals("1 item(s) / "));
        // The delete reaches the store as well as the screen.
        assertEquals(1, store.cart("ada@example.com").size());

        menu(cart, 0, 2);
        CartFragment.CartEditDialog edit = Host.fragment(checkout, CartFragment.CartEditDialog.class);
        EditText quantity = (EditText) edit.getDialog().findViewById(R.id.product_quantity);
        quantity.setText("15");
        edit.getDialog().findViewById(R.id.btn_apply).performClick();
        // A quantity of 15 is refused with a toast, and the dialog stays open.
        Host.awaitToast("This quantity not available for this product");
        quantity.setText("");
        edit.getDialog().findViewById(R.id.btn_apply).performClick();
        // An empty quantity leaves the dialog open.
        assertTrue(edit.isAdded());
        quantity.setText("7");
        edit.getDialog().findViewById(R.id.btn_apply).performClick();
        // With one line left, the count equals its new quantity.
        Host.await("the new quantity", () -> !edit.isAdded() && text(page, R.id.cart_count).equals("7 item(s) / "));
        assertEquals(7, store.cart("ada@example.com").get(0).get("product_qty").getAsInt());

        menu(cart, 0, 3);
        Intent detail = Host.startedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the row's product id as an int extra.
        assertEquals(156, detail.getIntExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", 0));

        menu(cart, 0, 1);
        Host.await("an empty cart", () -> rows(ProviderUtil.CART_TABLE_CONTENT_URI) == 0);
        Host.run(500);
        // Proceeding with an empty cart shows a toast and stays on page 0.
        proceed();
        Host.awaitToast("No Item in Cart");
        assertEquals(0, page());
    }

    @Test
    public void shippingSendsTheChosenSavedAddressAndSavesANewOne() {
        signedInWithACart();
        openCheckout();
        Host.await("the cart rows", () -> ((ListView) Host.fragment(checkout, CartFragment_.class).getView()
                .findViewById(R.id.cart_items)).getChildCount() == 2);
        proceed();
        assertEquals(1, page());
        ShippingFragment_ shipping = Host.fragment(checkout, ShippingFragment_.class);
        ListView addresses = (ListView) shipping.getView().findViewById(R.id.list_address);
        Host.await("the saved addresses", () -> addresses.getChildCount() == 2);
        proceed();
        // Proceeding with no address chosen is refused.
        Host.awaitToast("Please Select a Shipping Address");

        // The second card as laid out on the screen; the list has bound other rows since.
        addresses.performItemClick(addresses.getChildAt(1), 1, addresses.getItemIdAtPosition(1));
        // Choosing an address moves straight on to the payment page.
        Host.await("the shipping methods", () -> page() == 2);
        // The chosen address travels as the shippingAddress of the first order-config request.
        JsonObject sent = store.calls("checkout/get_order_config/").get(0).getAsJsonObject("shippingAddress");
        assertEquals("4 Garki Crescent", sent.get("street").getAsString());

        checkout.findViewById(R.id.back_button).performClick();
        // Back steps one page back rather than closing the checkout.
        assertEquals(1, page());
        shipping.getView().findViewById(R.id.button_new_address_action).performClick();
        // The new-address form is a child fragment of the shipping page; the wait holds until it
        // is resumed.
        Host.await("the form", () -> shipping.getChildFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof FormFragment_ && fragment.isResumed()));
        View form = shipping.getChildFragmentManager().findFragmentById(R.id.layout_container).getView();
        // The form's country spinner settles on position 157, which the check below confirms is
        // Nigeria after a second for it to draw.
        Host.await("the countries", () -> ((Spinner) form.findViewById(R.id.address_country)).getSelectedItemPosition() == 157);
        Host.run(1000);
        assertEquals("Nigeria", String.join("", Host.texts(((Spinner) form.findViewById(R.id.address_country)).getSelectedView())));
        ((EditText) form.findViewById(R.id.address_full_name)).setText("Ada Obi");
        ((EditText) form.findViewById(R.id.address_street)).setText("7 Marina");
        ((EditText) form.findViewById(R.id.address_phone)).setText("08030000000");
        proceed();
        Host.run(200);
        // City is left empty, so the form flags it and nothing is saved at the store.
        assertEquals("Value cannot be empty", ((EditText) form.findViewById(R.id.address_city)).getError().toString());
        assertEquals(0, store.calls("customer/save_address/").size());

        ((EditText) form.findViewById(R.id.address_city)).setText("Lagos Island");
        ((Spinner) form.findViewById(R.id.spinner_address_state)).setSelection(24);
        // Lets the state selection settle before proceeding.
        Host.run(200);
        proceed();
        // Proceeding saves the new address and asks for the order configuration again, which makes
        // two such requests.
        Host.await("the shipping methods for the new address", () -> page() == 2
                && store.calls("checkout/get_order_config/").size() == 2);
        JsonObject saved = store.calls("customer/save_address/").get(0);
        assertEquals("7 Marina", saved.get("street").getAsString());
        assertEquals("Lagos", saved.get("state_name").getAsString());
        assertEquals("NG", saved.get("country_code").getAsString());
        assertEquals("7 Marina", store.calls("checkout/get_order_config/").get(1).getAsJsonObject("shippingAddress").get("street").getAsString());
        // Two saved addresses plus the new one.
        assertEquals(3, store.addresses("ada@example.com").size());
    }

    @Test
    public void paymentAndConfirmationPlaceTheOrder() {
        signedInWithACart();
        openCheckout();
        Host.await("the cart rows", () -> ((ListView) Host.fragment(checkout, CartFragment_.class).getView()
                .findViewById(R.id.cart_items)).getChildCount() == 2);
        proceed();
        ListView addresses = (ListView) Host.fragment(checkout, ShippingFragment_.class).getView().findViewById(R.id.list_address);
        Host.await("the saved addresses", () -> addresses.getChildCount() == 2);
        // Taps the first address, 12 Awolowo Road according to the confirmation check below.
        Host.tapRow(addresses, 0);
        Host.await("the payment page", () -> page() == 2);

        PaymentFragment_ payment = Host.fragment(checkout, PaymentFragment_.class);
        Spinner methods = (Spinner) payment.getView().findViewById(R.id.spinner_shipping_method);
        Host.await("the shipping methods", () -> methods.getAdapter().getCount() == 2);
        // Index 1 is Standard Delivery, sent to the store as method code flatrate_flatrate.
        methods.setSelection(1);
        Host.run(200);
        assertEquals("Standard Delivery", String.join("", Host.texts(methods.getSelectedView())));
        proceed();
        Host.await("the confirmation page", () -> page() == 3);
        assertEquals("flatrate_flatrate", store.calls("checkout/save_shipping_method/").get(0).get("s_method_code").getAsString());

        ConfirmationFragment_ confirmation = Host.fragment(checkout, ConfirmationFragment_.class);
        assertEquals("\u20A61,500.00", text(confirmation, R.id.standard_shipping));
        // 14,499.50 for the items plus 1,500.00 shipping gives 15,999.50.
        assertEquals("\u20A615,999.50", text(confirmation, R.id.grand_total));
        assertTrue(text(confirmation, R.id.shipping_address).contains("12 Awolowo Road"));
        Host.await("the items", () -> ((ListView) confirmation.getView().findViewById(R.id.bought_items)).getAdapter().getCount() == 2);
        // On the last page the proceed button reads Place Order.
        assertEquals("Place Order", String.join("", Host.texts(checkout.findViewById(R.id.proceed))));

        // A refused order takes its progress away, and the order can be placed again.
        ContentValues none = new ContentValues();
        none.put("product_qty", 0);
        // A quantity of 0 on every cart-list row empties the cart at the store and locally, which
        // the wait confirms.
        app.getContentResolver().update(ProviderUtil.CART_LIST_TABLE_CONTENT_URI, none, null, null);
        Host.await("the emptied cart", () -> store.cart("ada@example.com").isEmpty() && rows(ProviderUtil.CART_TABLE_CONTENT_URI) == 0);
        proceed();
        Host.awaitToast(app.getString(R.string.order_failure_message));
        // The progress dialog is gone after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Refills the same two items so the retry has the same total.
        addToCart();

        proceed();
        Host.awaitToast("Your order #100000001 has been placed.");
        List<JsonObject> orders = store.orders();
        // Only one order exists, so the refused attempt created none.
        assertEquals(1, orders.size());
        assertEquals(15999.5, orders.get(0).get("grand_total").getAsDouble(), 0.001);
        // Placing the order clears both carts and then closes the checkout.
        assertEquals(0, store.cart("ada@example.com").size());
        assertEquals(0, rows(ProviderUtil.CART_TABLE_CONTENT_URI));
        Host.await("the checkout to close", checkout::isFinishing);

        // The closed checkout leaves none of its pages' receivers behind.
        controller.pause().stop().destroy();
        // Cleared so tearDown does not pause the destroyed activity again.
        controller = null;
        assertEquals(receivers[0], Host.receivers("com.telvitia.payporte.ACTION_BROADCAST"));
        assertEquals(receivers[1], Host.receivers("com.telvitia.payporte.ACTION_UPDATE_CART"));
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        // Only a local cart is built; no one signs in during this test.
        addToCart();
        openCheckout();
        Host.await("the cart rows", () -> ((ListView) Host.fragment(checkout, CartFragment_.class).getView()
                .findViewById(R.id.cart_items)).getChildCount() == 2);
        proceed();
        assertEquals(AccountActivity_.class.getName(), Host.startedActivity().getComponent().getClassName());
        // Proceeding while signed out opens sign-in and leaves the pager on the cart page.
        assertEquals(0, page());
    }
}
