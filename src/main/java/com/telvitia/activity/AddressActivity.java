/*
 * Runs an address entry form. After the views are bound, it asks the
 * "checkout/get_allowed_countries/" endpoint for the allowed countries, fills the country spinner
 * with them, and stores each country's state array in stateHash under the country name. Choosing a
 * country rebuilds the state spinner from that map. toggleStateView then shows the state button
 * when the country has states, or a free-text state field when it has none. The two buttons open
 * their spinners and display what was chosen. Saving reads every field, checks them in a fixed
 * order, and posts a JSON body to "customer/save_address/". A SUCCESS reply shows the server
 * message and closes the screen.
 */
package com.telvitia.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.adapter.arraylist.CountryListAdapter;
import com.telvitia.adapter.arraylist.StateListAdapter;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppButton;
import com.telvitia.views.AppEditText;
import com.telvitia.views.AppSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(value = R.layout.activity_address)
public class AddressActivity extends Activity {

    @ViewById(R.id.address_full_name)
    protected AppEditText fullName;

    @ViewById(R.id.address_street)
    protected AppEditText street;

    @ViewById(R.id.address_city)
    protected AppEditText city;

    @ViewById(R.id.address_state)
    protected AppEditText stateEditText;

    @ViewById(R.id.address_state_spinner)
    protected AppSpinner stateSpinner;

    @ViewById(R.id.address_state_button)
    protected AppButton stateButton;

    @ViewById(R.id.address_zip_code)
    protected AppEditText zipCode;

    @ViewById(R.id.address_phone)
    protected AppEditText phone;

    @ViewById(R.id.address_country_spinner)
    protected AppSpinner countrySpinner;

    @ViewById(R.id.address_country)
    protected AppButton countryButton;

    private CountryListAdapter adapter;
    private StateListAdapter stateAdapter;
    /**
     * Taken from the selected country row's tag and sent as "country_code" on save. It stays null
     * until a country has been selected.
     */
    private String countryCode;
    private static final int COUNTRY_RETRIES = 3;
    /**
     * This counter is never reset, so the checks in errorListener allow three retries per activity
     * instance. Counts 0, 1 and 2 pass and 3 stops, so at most four country requests are made in
     * all.
     */
    private int countryRetries;
    /**
     * Maps a country name to its raw "states" array. Only countries whose parsed states array is
     * non-null get an entry.
     */
    HashMap<String, JSONArray> stateHash;


    @AfterViews
    protected void init() {
        setGlobalVariables();
        getCountriesInBackground();
    }

    /**
     * Reassigns the injected views by the same ids. The adapters are created and attached here,
     * before the country request is queued, so the response listener always has adapters to fill.
     */
    private void setGlobalVariables() {
        fullName = (AppEditText) findViewById(R.id.address_full_name);
        street = (AppEditText) findViewById(R.id.address_street);
        city = (AppEditText) findViewById(R.id.address_city);
        stateEditText = (AppEditText) findViewById(R.id.address_state);
        stateSpinner = (AppSpinner) findViewById(R.id.address_state_spinner);
        stateButton = (AppButton) findViewById(R.id.address_state_button);
        zipCode = (AppEditText) findViewById(R.id.address_zip_code);
        phone = (AppEditText) findViewById(R.id.address_phone);
        countrySpinner = (AppSpinner) findViewById(R.id.address_country_spinner);
        countryButton = (AppButton) findViewById(R.id.address_country);
        adapter = new CountryListAdapter(this);
        stateAdapter = new StateListAdapter(this);
        countrySpinner.setAdapter(adapter);
        stateSpinner.setAdapter(stateAdapter);
        stateHash = new HashMap<>();
    }

    /**
     * Runs off the UI thread and only queues the request; responseListener and errorListener
     * handle the result.
     */
    @Background
    protected void getCountriesInBackground() {
        ConnectorRequest connectorRequest = new ConnectorRequest("checkout/get_allowed_countries/", responseListener, errorListener, true);
        Application.getINSTANCE().getRequestQueue().add(connectorRequest);
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("the user address :-  ", response);
            JSONObject responseObject = JSONUtil.getJSONObject(response);
            String status = JSONUtil.getStringFromJSONObject(responseObject, "status");
            // The status comparison ignores case. Any other status shows the first entry of the
            // "message" array and leaves the spinner unchanged.
            if (status.equalsIgnoreCase("SUCCESS")) {
                JSONArray dataArray = JSONUtil.getJSONArrayFromJSONObject(responseObject, "data");
                List<HashMap<String, String>> countries = getListOfCountries(dataArray);
                adapter.changeHashMap(countries);
                // The first row is selected without animation, and the selection listener is
                // attached only now, once the adapter holds the countries.
                countrySpinner.setSelection(0, false);
                countrySpinner.setOnItemSelectedListener(onSelectedListener);
            } else {
                JSONArray messageArray = JSONUtil.getJSONArrayFromJSONObject(responseObject, "message");
                String messageValue = JSONUtil.getStringFromJSONArray(messageArray, 0);
                Notification.toast(messageValue);
            }

        }
    };

    /**
     * Shows the chosen country, clears the previous state and rebuilds the state list from
     * stateHash. A country with no entry gets an empty list and the free text field.
     */
    private AdapterView.OnItemSelectedListener onSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // A null row view is skipped, so nothing updates for that selection event.
            if (view != null) {
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.country_text);
                String countryTitle = (String) checkedTextView.getText();
                countryCode = (String) checkedTextView.getTag(R.string.tag_code);
                countryButton.setText(countryTitle);
                // Clears any state chosen for the previous country. While the button is visible,
                // getStateText then returns "" and validation fails until a new state is picked.
                stateButton.setText("");
                // Looked up by the displayed title, which must match the "country_name" key that
                // getListOfCountries used to fill stateHash.
                JSONArray stateArray = stateHash.get(countryTitle);
                List<HashMap<String, String>> states = new ArrayList<>();
                if (stateArray != null) {
                    states = getListOfStates(stateArray);
                } else {
                    // A country with no stored array goes straight to the free-text field. A
                    // stored but empty array reaches the same result through getListOfStates,
                    // which calls toggleStateView(0).
                    toggleStateView(0);
                }
                stateAdapter.changeHashMap(states);
                // The state listener is attached after the state adapter is refilled.
                stateSpinner.setOnItemSelectedListener(onStateSelectedListener);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private AdapterView.OnItemSelectedListener onStateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (view != null) {
                // State rows are read through the same R.id.country_text view id as country rows.
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.country_text);
                String stateTitle = (String) checkedTextView.getText();
                stateButton.setText(stateTitle);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Besides building the list, this switches the state input by the array length. Each entry
     * becomes a map holding only "state_name" and "state_code".
     */
    private List<HashMap<String, String>> getListOfStates(JSONArray dataArray) {
        List<HashMap<String, String>> states = new ArrayList<>();
        toggleStateView(dataArray.length());
        Log.d("rstate count", dataArray.length() + "");
        int size = dataArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject stateObject = JSONUtil.getJSONObjectFromJSONArray(dataArray, i);
            HashMap<String, String> stateData = new HashMap<String, String>();
            String stateName = JSONUtil.getStringFromJSONObject(stateObject, "state_name");
            stateData.put("state_name", stateName);
            String stateCode = JSONUtil.getStringFromJSONObject(stateObject, "state_code");
            stateData.put("state_code", stateCode);
            states.add(stateData);

        }
        return states;

    }

    /**
     * A count of 0 shows the free-text field; any other count shows the spinner button.
     * getStateText chooses which one to read from based on this visibility.
     */
    private void toggleStateView(int stateCount) {
        switch (stateCount) {
            case 0:
                stateEditText.setVisibility(View.VISIBLE);
                stateButton.setVisibility(View.GONE);
                break;
            default:
                stateEditText.setVisibility(View.GONE);
                stateButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Also fills stateHash as a side effect. If two entries share a country name, the later
     * entry's states array replaces the earlier one in the map, while both rows still appear in
     * the list.
     */
    private List<HashMap<String, String>> getListOfCountries(JSONArray dataArray) {
        List<HashMap<String, String>> countries = new ArrayList<>();
        int size = dataArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject countryObject = JSONUtil.getJSONObjectFromJSONArray(dataArray, i);
            HashMap<String, String> countryData = new HashMap<String, String>();
            String countryTitle = JSONUtil.getStringFromJSONObject(countryObject, "country_name");
            countryData.put("country_name", countryTitle);
            // This local variable shadows the countryCode field, so parsing never changes the
            // selected code.
            String countryCode = JSONUtil.getStringFromJSONObject(countryObject, "country_code");
            countryData.put("country_code", countryCode);
            JSONArray stateJSONArray = JSONUtil.getJSONArrayFromJSONObject(countryObject, "states");
            if (stateJSONArray != null) {
                stateHash.put(countryTitle, stateJSONArray);
            }
            countries.add(countryData);
        }
        return countries;
    }

    /**
     * Every failure toasts and, while the screen is open, issues the same request again, up to
     * COUNTRY_RETRIES times.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Notification.toast("Unable to retrieve country");
            // The post-increment compares the old count. The isFinishing check stops retries once
            // the screen is closing.
            if (!isFinishing() && countryRetries++ < COUNTRY_RETRIES) {
                getCountriesInBackground();
            }
        }
    };

    @UiThread
    protected void populateCountrySpinnerAdapter() {
    }

    /**
     * The button only opens the spinner's popup; the chosen text is written back by
     * onStateSelectedListener.
     */
    @Click(R.id.address_state_button)
    protected void stateButtonClicked() {
        stateSpinner.performClick();
    }

    /**
     * Opens the country popup; onSelectedListener then updates this button's label and the state
     * input.
     */
    @Click(R.id.address_country)
    protected void countryButtonClicked() {
        countrySpinner.performClick();
    }

    @Click(R.id.back_button)
    protected void backButtonClicked() {
        finish();
    }

    @Click(R.id.save_button)
    protected void saveAddressClicked() {
        String fullNameText = fullName.getText().toString();
        String streetText = street.getText().toString();
        String cityText = city.getText().toString();
        String stateText = getStateText();
        String zipCodeText = zipCode.getText().toString();
        // The country is read from the button label, not from the spinner, so it holds whatever
        // onSelectedListener last wrote there.
        String countryText = countryButton.getText().toString();
        String phoneText = phone.getText().toString();
        if (isAddressFormValid(fullNameText, streetText, cityText, stateText, zipCodeText, countryText, phoneText)) {
            saveAddressInBackground(fullNameText, streetText, cityText, stateText, zipCodeText, countryText, phoneText);
        }

    }

    /**
     * Reads the free-text field when it is visible and the button label otherwise, matching what
     * toggleStateView last showed.
     */
    private String getStateText() {
        if (stateEditText.getVisibility() == View.VISIBLE) {
            return stateEditText.getText().toString();
        } else {
            return stateButton.getText().toString();
        }
    }

    /**
     * Fields are checked in order, and the first failure shows a single message and returns false,
     * so each tap reports at most one problem. Phone is checked before country. A state or country
     * equal to "State" or "Country", ignoring case, is rejected like an empty value.
     */
    private boolean isAddressFormValid(String fullNameText, String streetText, String cityText, String stateText, String zipCodeText, String countryText, String phoneText) {
        boolean isValid = false;
        if (fullNameText.isEmpty()) {
            Notification.toast("Name required");
        } else if (streetText.isEmpty()) {
            Notification.toast("Street required");
        } else if (cityText.isEmpty()) {
            Notification.toast("City required");
        } else if (stateText.isEmpty() || stateText.equalsIgnoreCase("State")) {
            Notification.toast("State required");
        } else if (zipCodeText.isEmpty()) {
            Notification.toast("Zip required");
        } else if (phoneText.isEmpty()) {
            Notification.toast("Phone required");
        } else if (countryText.isEmpty() || countryText.equalsIgnoreCase("Country")) {
            Notification.toast("Country required");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Runs off the UI thread. It builds the body, attaches it with setParams and queues the
     * request.
     */
    @Background
    protected void saveAddressInBackground(String fullNameText, String streetText, String cityText, String stateText, String zipCodeText, String countryText, String phoneText) {
        JSONObject addressObject = getJSONObject(fullNameText, streetText, cityText, stateText, zipCodeText, countryText, phoneText);
        ConnectorRequest connectorRequest = new ConnectorRequest("customer/save_address/", saveResponseListener, saveErrorListener, true);
        connectorRequest.setParams(addressObject);
        Application.getINSTANCE().getRequestQueue().add(connectorRequest);
    }

    /**
     * Adds the signed-in user's email from Session and the selected countryCode to the form
     * values. If a put throws, the stack trace is printed and the object is returned with the keys
     * added so far.
     */
    private JSONObject getJSONObject(String fullNameText, String streetText, String cityText, String stateText, String zipCodeText, String countryText, String phoneText) {
        JSONObject addressDetails = new JSONObject();
        try {
            addressDetails.put("name", fullNameText);
            addressDetails.put("user_email", Session.getUserEmail());
            addressDetails.put("street", streetText);
            addressDetails.put("city", cityText);
            addressDetails.put("state_name", stateText);
            addressDetails.put("zip", zipCodeText);
            addressDetails.put("country_name", countryText);
            addressDetails.put("country_code", countryCode);
            addressDetails.put("phone", phoneText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addressDetails;
    }


    private Response.Listener<String> saveResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("the user address :-  ", response);
            JSONObject responseObject = JSONUtil.getJSONObject(response);
            String status = JSONUtil.getStringFromJSONObject(responseObject, "status");
            // Only a SUCCESS status closes the screen. Any other status shows the message and
            // leaves the form open for another try.
            if (status.equalsIgnoreCase("SUCCESS")) {
                JSONArray messageArray = JSONUtil.getJSONArrayFromJSONObject(responseObject, "message");
                String messageValue = JSONUtil.getStringFromJSONArray(messageArray, 0);
                Notification.toast(messageValue);
                finish();
            } else {
                JSONArray messageArray = JSONUtil.getJSONArrayFromJSONObject(responseObject, "message");
                String messageValue = JSONUtil.getStringFromJSONArray(messageArray, 0);
                Notification.toast(messageValue);
            }

        }
    };

    /**
     * A failed save only shows a message; unlike the country request, it is not retried.
     */
    private Response.ErrorListener saveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Notification.toast("Network error, try again");
        }
    };
}
