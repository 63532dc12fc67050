/*
 * Drives a new-address form inside a given root view. buildView wires the submit button, starts an
 * asynchronous CursorLoader over LocationProvider's countries, and binds the country spinner.
 * onLoadComplete then fills the country adapter, caches each country's state JSON in states and
 * selects a starting entry. Each country selection, through onItemSelected, records countryCode
 * and rebuilds the state list, cross-fading between the state spinner and a free-text state field.
 * Submitting validates the root's visible direct children, sends the collected values to
 * ShippingService.createAddress and then calls the optional OnFormSubmit hook.
 */
package com.telvitia.helper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvitia.adapter.arraylist.CountryListAdapter;
import com.telvitia.adapter.arraylist.StateListAdapter;
import com.telvitia.payporte.R;
import com.telvitia.provider.LocationProvider;
import com.telvitia.service.ShippingService;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppButton;
import com.telvitia.views.AppEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reusable helper that builds the new-address form: loads countries and
 * their states into spinners, validates the fields and submits the address.
 */
public class AddressViewHelper implements Loader.OnLoadCompleteListener<Cursor>, AdapterView.OnItemSelectedListener {
    private final Context context;
    private Spinner countrySpinner;
    private View rootView;
    private AppEditText stateEditable;
    private Spinner statesSpinner;
    /**
     * Maps each country name to its state JSON array. A country for which JSONUtil.getJSONArray
     * gives null has no entry, and a repeated country name keeps the last row's array.
     */
    private HashMap<String, JSONArray> states;
    private StateListAdapter stateAdapter;
    private CountryListAdapter countryListAdapter;
    private View invalidView;
    private OnFormSubmit submitInterceptor;
    /**
     * Code of the currently selected country. onItemSelected sets it, and it is attached to each
     * address that passes validation.
     */
    private String countryCode;

    /**
     * The constructor is protected, so instances come from AddressViewHelper_.getInstance_.
     */
    protected AddressViewHelper(Context context) {
        this.context = context;
        this.states = new HashMap<>();
        this.stateAdapter = new StateListAdapter(context);
        this.countryListAdapter = new CountryListAdapter(context);
    }

    public void buildView(View view) {
        this.rootView = view;

        addNewAddressListener(view);

        // The load completes asynchronously. onLoadComplete uses countrySpinner, which
        // populateCountrySpinner assigns right after this call.
        loadCountry();

        populateCountrySpinner(view);



    }




    private void loadCountry() {
        Loader<Cursor> cursorLoader = new CursorLoader(getContext(), LocationProvider.LOCATION_CONTENT_URI, null, null, null, null);
        // The listener is registered directly on the loader, not through a LoaderManager, so this
        // helper resets the loader itself once results arrive.
        cursorLoader.registerListener(900, this);
        cursorLoader.startLoading();
    }

    private void populateCountrySpinner(View view) {
        countrySpinner = (Spinner) view.findViewById(R.id.address_country);
        stateEditable = (AppEditText) view.findViewById(R.id.address_state);

        countrySpinner.setAdapter(countryListAdapter);

        countrySpinner.setOnItemSelectedListener(this);
    }

    private void addNewAddressListener(final View view) {
        AppButton actionButton = (AppButton) view.findViewById(R.id.button_new_address_action);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> valueHash = new HashMap<String, String>();
                invalidView = null;

                String value;
                // Only direct children of the root are checked, so the root must be a ViewGroup
                // and nested fields are not validated. An INVISIBLE view still counts; only GONE
                // views, such as the hidden state field, are skipped.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                    View nextChild = ((ViewGroup) view).getChildAt(i);
                    boolean isVisible = nextChild.getVisibility() != View.GONE;


                    if (nextChild instanceof AppEditText && isVisible) {

                        AppEditText currentSelected = (AppEditText) nextChild;

                        value = String.valueOf(currentSelected.getText());

                        if (value != null)
                            value = value.trim();

                        // The first empty field stops the walk. Values collected before it are
                        // dropped, because nothing is sent.
                        if (value == null || value.equals("")) {
                            invalidView = currentSelected;
                            break;
                        }
                        // Each field's tag becomes its key in the submitted map, so every visible
                        // AppEditText and Spinner child needs a tag.
                        valueHash.put(((AppEditText) nextChild).getTag().toString(), value);
                    }


                    if (nextChild instanceof Spinner && isVisible) {

                        Spinner currentSelected = (Spinner) nextChild;
                        // Any visible Spinner child must show an item layout containing a TextView
                        // with id country_text; that view's text is the submitted value.
                        TextView countryText = (TextView) currentSelected.getSelectedView()
                                .findViewById(R.id.country_text);
                        value = String.valueOf(countryText.getText());

                        if (value != null)
                            value = value.trim();

                        if (value == null || value.equals("")) {
                            invalidView = currentSelected;
                            break;
                        }
                        valueHash.put(((Spinner) nextChild).getTag().toString(), value);
                    }
                }

                if (invalidView != null) {
                    invalidView.requestFocus();
                    if (invalidView instanceof EditText) {
                        ((EditText) invalidView).setError("Value cannot be empty");
                    }

                    if (invalidView instanceof Spinner) {
                    }


                } else {
                    // These values are added only after validation. countryCode comes from the
                    // last onItemSelected call, and the e-mail comes from the current Session.
                    valueHash.put("country_code", countryCode);
                    valueHash.put("user_email", Session.getUserEmail());

                    ShippingService.createAddress(getContext(), valueHash);

                    // The hook runs after createAddress is called, and only when every visible
                    // field was filled.
                    if (submitInterceptor != null) {
                        submitInterceptor.submit();
                    }

                }

            }
        });
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor leaves the country list unchanged.
        if (data != null && data.moveToFirst()){
            HashMap<String, String> country;
            List<HashMap<String, String>> countries = new ArrayList<>();
            String countryName;
            String stateJsonString;
            JSONArray stateJSONArray;

            do {
                country = new HashMap<String, String>();

                // Without a country_name column, the whole result is dropped and the loader is
                // reset.
                if (data.getColumnIndex("country_name") == -1) {
                    loader.reset();
                    return;
                }

                countryName = data.getString(data.getColumnIndex("country_name"));
                country.put("country_name", countryName);
                country.put("country_code", data.getString(data.getColumnIndex("country_code")));

                stateJsonString = data.getString(data.getColumnIndex("states"));
                stateJSONArray = JSONUtil.getJSONArray(stateJsonString);
                if (stateJSONArray != null) {
                    states.put(countryName, stateJSONArray);
                }

                countries.add(country);
            } while (data.moveToNext());

            countryListAdapter.changeHashMap(countries);
            // Selecting a position fires onItemSelected, which sets countryCode and the state list
            // for the preselected country.
            countrySpinner.setSelection(157);
        }
        // The countries are read once per form build; resetting the loader closes its cursor.
        loader.reset();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With no item view, the selection is ignored and countryCode keeps its previous value.
        if (view != null) {
            TextView countryText = (TextView) countrySpinner.getSelectedView()
                    .findViewById(R.id.country_text);
            // The code is stored on the country TextView as a tag under R.string.tag_code. The
            // visible text serves as the key into states.
            countryCode = String.valueOf(countryText.getTag(R.string.tag_code));
            populateStateSpinner(String.valueOf(countryText.getText()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // another interface callback
    }

    private void populateStateSpinner(String countryName) {


        statesSpinner = (Spinner) rootView.findViewById(R.id.spinner_address_state);

        // A country with no entry in states passes null, which yields an empty list and shows the
        // free-text state field.
        stateAdapter.changeHashMap(getListOfStates(states.get(countryName)));
        statesSpinner.setAdapter(stateAdapter);


    }

    private List<HashMap<String, String>> getListOfStates(JSONArray data) {
        List<HashMap<String, String>> stateList =
                new ArrayList<>();
        if (data != null) {
            // The view is switched before the list is built, based on array length alone. A
            // country with 3 states shows the spinner; an empty array shows the text field.
            toggleStateView(data.length());
            for (int n = 0, length = data.length(); n < length; n++) {
                JSONObject stateObject = JSONUtil
                        .getJSONObjectFromJSONArray(
                                data, n);
                HashMap<String, String> stateHash = new HashMap<>();
                String stateName = JSONUtil.getStringFromJSONObject(stateObject, "state_name");
                stateHash.put("state_name", stateName);
                stateHash.put("state_code", JSONUtil.getStringFromJSONObject(stateObject, "state_code"));
                stateList.add(stateHash);
            }
        } else {
            toggleStateView(0);
        }
        return stateList;

    }

    /**
     * A count of 0 fades in the free-text state field and fades out the spinner; any other count
     * does the reverse. The hidden view ends as GONE, so the submit walk skips it.
     */
    private void toggleStateView(int state) {
        switch (state) {
            case 0:
                AnimationHelper.showProgress(getContext(), stateEditable, statesSpinner);
                break;
            default:
                AnimationHelper.showProgress(getContext(), statesSpinner, stateEditable);
                break;
        }

    }

    public OnFormSubmit getSubmitInterceptor() {
        return submitInterceptor;
    }

    public void setSubmitInterceptor(OnFormSubmit submitInterceptor) {
        this.submitInterceptor = submitInterceptor;
    }

    /**
     * Called after a valid address has been handed to ShippingService.
     */
    public interface OnFormSubmit {
        public void submit();
    }
}
