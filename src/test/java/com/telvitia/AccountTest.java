/*
 * Robolectric tests of signing in, signing up and signing out, driven from the main screen's
 * toolbar profile item against the test store server that Host returns. Each test acts through the
 * real forms or the service, then checks toasts, the Session preferences, the profile item's
 * title, the requests the store received and the rows in the address provider. Host also supplies
 * the waits, the started intent and the fragment lookups.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.telvitia.activity.AccountActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.fragment.account.SignInFragment_;
import com.telvitia.fragment.account.SignUpFragment_;
import com.telvitia.payporte.R;
import com.telvitia.provider.AddressProvider;
import com.telvitia.service.AuthenticationService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.sessions.Session;

import connector.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StoreServer store;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        // setup runs the activity through create, start and resume, so the toolbar menu exists
        // before accountItem reads it.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    private String accountItem() {
        // The profile item's title shows the state: Login when signed out, Logout when signed in.
        return ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_profile).getTitle().toString();
    }

    private AccountActivity_ openAccount() {
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // The menu click only records the started intent; the test then builds the account screen
        // from that intent itself.
        Intent account = Host.startedActivity();
        assertEquals(AccountActivity_.class.getName(), account.getComponent().getClassName());
        return Robolectric.buildActivity(AccountActivity_.class, account).setup().get();
    }

    private void type(android.view.View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void signIn(AccountActivity_ account, String email, String password) {
        // The fields are looked up again on every call, so repeated attempts reuse and overwrite
        // one form.
        android.view.View form = Host.fragment(account, SignInFragment_.class).getView();
        type(form, R.id.login_email, email);
        type(form, R.id.login_password, password);
        form.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void signInRefusesBadInputAndWrongPasswordThenSignsIn() {
        assertEquals("Login", accountItem());
        AccountActivity_ account = openAccount();

        signIn(account, "not an email", "secret1");
        Host.awaitToast("Invalid email address");
        signIn(account, "ada@example.com", "");
        Host.awaitToast("Password field empty");
        signIn(account, "ada@example.com", "wrong");
        Host.awaitToast("Invalid login or password.");
        // Lets 200 ms pass so that a screen closing late would still fail the next checks.
        Host.run(200);
        assertFalse(account.isFinishing());
        assertFalse(Session.isUserLoggedIn());

        signIn(account, "ada@example.com", "secret1");
        Host.await("the screen to close", account::isFinishing);
        Host.awaitToast("You are now logged in");
        assertTrue(Session.isUserLoggedIn());
        assertEquals("ada@example.com", Session.getUserEmail());
        assertEquals("Logout", accountItem());
        // A successful sign in pulls the cart once and stores the customer's two saved addresses
        // locally.
        Host.await("the cart pulled", () -> store.calls("customer/get_cart/").size() == 1);
        Host.await("the saved addresses", () -> rows(AddressProvider.ADDRESS_BULK_CONTENT_URI) == 2);
    }

    @Test
    public void createAccountOpensSignUpWhichRefusesAUsedEmailThenSignsUpAndPushesTheCart() {
        ContentValues row = new ContentValues();
        // A cart row made before signing up, which the new account should receive.
        row.put("cart_item_id", 7);
        row.put("product_id", 140);
        row.put("product_name", "Wooden Building Blocks");
        row.put("product_price", 5000);
        row.put("product_qty", 1);
        main.getContentResolver().bulkInsert(ProviderUtil.CART_LIST_BULK_CONTENT_URI, new ContentValues[]{row});
        AccountActivity_ account = openAccount();

        Host.fragment(account, SignInFragment_.class).getView().findViewById(R.id.create_account_button).performClick();
        // The create-account button moves the pager to its second page, the sign-up form.
        assertEquals(1, ((ViewPager) account.findViewById(R.id.content_fragment)).getCurrentItem());
        android.view.View form = Host.fragment(account, SignUpFragment_.class).getView();
        type(form, R.id.sign_up_first_name, "Chidi");
        type(form, R.id.sign_up_last_name, "Okeke");
        // This email already has an account in the store, so the first attempt is refused and the
        // screen stays open.
        type(form, R.id.sign_up_email, "ada@example.com");
        type(form, R.id.sign_up_password, "pass123");
        form.findViewById(R.id.signup_button).performClick();
        Host.awaitToast("There is already an account with this email address.");
        assertFalse(account.isFinishing());

        type(form, R.id.sign_up_email, "chidi@example.com");
        form.findViewById(R.id.signup_button).performClick();
        Host.await("the screen to close", account::isFinishing);
        assertEquals("chidi@example.com", Session.getUserEmail());
        Host.await("the cart pushed", () -> store.cart("chidi@example.com").size() == 1);
        // The pushed item is product 140 from the local row.
        assertEquals(140, store.cart("chidi@example.com").get(0).get("product_id").getAsInt());
    }

    @Test
    public void signOutEndsTheSessionAndForgetsTheAddresses() {
        // Signs in through the service, bypassing the form, and waits for the stored id.
        AuthenticationService.signInUser(RuntimeEnvironment.getApplication(), "ada@example.com", "secret1");
        Host.await("the sign in", Session::isUserLoggedIn);
        ContentValues address = new ContentValues();
        address.put("name", "Ada Obi");
        main.getContentResolver().bulkInsert(AddressProvider.ADDRESS_BULK_CONTENT_URI, new ContentValues[]{address});
        assertEquals(1, rows(AddressProvider.ADDRESS_BULK_CONTENT_URI));
        // While signed in, the same menu item signs out.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Host.await("the sign out", () -> !Session.isUserLoggedIn());
        assertEquals(1, store.calls("customer/sign_out/").size());
        Host.awaitToast("You are now logged out");
        assertEquals("Login", accountItem());
        // Signing out also deletes the locally stored addresses.
        assertEquals(0, rows(AddressProvider.ADDRESS_BULK_CONTENT_URI));
    }

    private int rows(android.net.Uri uri) {
        // Try-with-resources closes the cursor after counting.
        try (Cursor cursor = main.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
