/*
 * Robolectric tests of the address screen, opened after signing in through the service. The tests
 * pick countries on the country spinner and check that a country with states replaces the
 * free-text state field with a state spinner, and that a country without states brings the field
 * back. One test fills the form and saves it, checking the missing-name refusal and the fields the
 * store received.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telvitia.activity.AddressActivity_;
import com.telvitia.payporte.R;
import com.telvitia.service.AuthenticationService;
import com.telvitia.util.sessions.Session;

import connector.StoreServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private StoreServer store;
    private AddressActivity_ screen;

    @Before
    public void setUp() throws Exception {
        store = Host.store();
        // Setup signs in first and waits for the stored id before the screen is built.
        AuthenticationService.signInUser(RuntimeEnvironment.getApplication(), "ada@example.com", "secret1");
        Host.await("the sign in", Session::isUserLoggedIn);
        screen = Robolectric.buildActivity(AddressActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressActivity_.class)).setup().get();
    }

    private Spinner spinner(int id) {
        return (Spinner) screen.findViewById(id);
    }

    private static int position(Spinner countries, String name) {
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            // Adapter items are maps whose country_name entry holds the shown name.
            if (name.equals(((Map<?, ?>) countries.getAdapter().getItem(i)).get("country_name"))) {
                return i;
            }
        }
        // Failing with the name makes a missing country clear, instead of selecting a wrong
        // position.
        throw new AssertionError(name + " not listed");
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String shown(int id) {
        // Joins the texts found under the view, so a container reads as its children's text run
        // together.
        return String.join("", Host.texts(screen.findViewById(id)));
    }

    @Test
    public void anAddressIsPickedFilledAndSaved() {
        // Waits for all 248 countries the store serves, so the position lookup sees the full list.
        Host.await("the countries", () -> spinner(R.id.address_country_spinner).getAdapter().getCount() == 248);
        spinner(R.id.address_country_spinner).setSelection(position(spinner(R.id.address_country_spinner), "Ghana"));
        Host.await("a country without states", () -> shown(R.id.address_country).equals("Ghana"));
        // Ghana has no states, so the text field shows and the state button stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.address_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.address_state_button).getVisibility());

        spinner(R.id.address_country_spinner).setSelection(position(spinner(R.id.address_country_spinner), "Nigeria"));
        // Waiting on both the shown country and the count of 37 keeps a stale state list from
        // passing.
        Host.await("Nigeria's states", () -> shown(R.id.address_country).equals("Nigeria")
                && spinner(R.id.address_state_spinner).getAdapter().getCount() == 37);
        assertEquals(View.GONE, screen.findViewById(R.id.address_state).getVisibility());
        // Position 24 in Nigeria's state list is Lagos, as the next wait confirms.
        spinner(R.id.address_state_spinner).setSelection(24);
        Host.await("the state", () -> shown(R.id.address_state_button).equals("Lagos"));

        type(R.id.address_street, "7 Marina");
        type(R.id.address_city, "Lagos Island");
        type(R.id.address_zip_code, "101001");
        type(R.id.address_phone, "08030000000");
        screen.findViewById(R.id.save_button).performClick();
        // The missing name is refused at once, with no request to the store.
        assertEquals("Name required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.calls("customer/save_address/").size());

        type(R.id.address_full_name, "Ada Obi");
        screen.findViewById(R.id.save_button).performClick();
        Host.await("the saved address", screen::isFinishing);
        assertEquals("The address has been saved.", ShadowToast.getTextOfLatestToast());
        // Index 2 is the third address, because the customer already had two.
        JsonObject saved = store.addresses("ada@example.com").get(2).getAsJsonObject();
        assertEquals("7 Marina", saved.get("street").getAsString());
        assertEquals("Lagos", saved.get("state_name").getAsString());
        // The country code comes from the Nigeria selection and the state name from the state
        // spinner.
        assertEquals("NG", saved.get("country_code").getAsString());
        assertEquals("101001", saved.get("zip").getAsString());
    }

    @Test
    public void aCountryWithoutStatesAfterOneWithStatesTakesItsStateAsText() {
        Host.await("the countries", () -> spinner(R.id.address_country_spinner).getAdapter().getCount() == 248);
        spinner(R.id.address_country_spinner).setSelection(position(spinner(R.id.address_country_spinner), "Nigeria"));
        Host.await("Nigeria's states", () -> spinner(R.id.address_state_spinner).getAdapter().getCount() == 37);
        assertEquals(View.GONE, screen.findViewById(R.id.address_state).getVisibility());

        // Going from a country with states back to one without must restore the free-text state
        // field.
        spinner(R.id.address_country_spinner).setSelection(position(spinner(R.id.address_country_spinner), "Ghana"));
        Host.await("a country without states", () -> shown(R.id.address_country).equals("Ghana"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.address_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.address_state_button).getVisibility());
    }

    @Test
    public void backClosesTheScreen() {
        screen.findViewById(R.id.back_button).performClick();
        // Back finishes the screen at once, with no wait needed.
        assertTrue(screen.isFinishing());
    }
}
