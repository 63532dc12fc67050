/*
 * Collects a new shipping address and sends it with ShippingService.createAddress. A CursorLoader
 * over LocationProvider fills the country spinner and parses each country's states JSON into a map
 * keyed by country name. Selecting a country looks up that map to fill the state spinner, or shows
 * the free-text state field when the country has no states. submit hides the keyboard and reads
 * every visible field and spinner into valueHash under each view's tag. If any visible text field
 * is empty, the request is not sent and that field is flagged. valueHash persists across submits,
 * so a key written earlier stays until overwritten.
 */
package com.telvitia.fragment.address;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvitia.adapter.arraylist.CountryListAdapter;
import com.telvitia.adapter.arraylist.StateListAdapter;
import com.telvitia.application.BaseFragment;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.payporte.R;
import com.telvitia.provider.LocationProvider;
import com.telvitia.service.ShippingService;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_form)
public class FormFragment extends BaseFragment implements Loader.OnLoadCompleteListener<Cursor>,
        AdapterView.OnItemSelectedListener{

    @ViewById(R.id.address_full_name)
    protected AppEditText fullName;
    @ViewById(R.id.address_city)
    protected AppEditText city;
    @ViewById(R.id.address_street)
    protected AppEditText street;
    @ViewById(R.id.address_phone)
    protected AppEditText phoneNumber;
    @ViewById(R.id.address_state)
    protected AppEditText stateText;
    @ViewById(R.id.address_country)
    protected Spinner country;
    @ViewById(R.id.spinner_address_state)
    protected Spinner stateSpinner;
    @ViewById(R.id.loader)
    protected View loaderView;
    @ViewById(R.id.form_container)
    protected View containerView;

    /**
     * Country name to its states array; only countries whose states column parsed to a JSONArray
     * are present.
     */
    private HashMap<String, JSONArray> states;

    private CountryListAdapter countryListAdapter;
    private StateListAdapter stateAdapter;
    /**
     * Set by isValidField when a visible field is empty; submit sends nothing while it is
     * non-null.
     */
    private AppEditText invalidView;

    private String countryCode;
    private String stateCode;
    /**
     * Request parameters keyed by each field's view tag, plus the codes and email added in submit.
     */
    private HashMap<String, String> valueHash;
    private CursorLoader countryLoader;


    @Override
    @AfterViews
    protected void init() {
        // The loader delivers its result later through onLoadComplete, after the map and adapters
        // below exist.
        loadCountry();
        states = new HashMap<>();
        valueHash = new HashMap<>();
        stateAdapter = new StateListAdapter(getActivity());
        countryListAdapter = new CountryListAdapter(getActivity());
        country.setAdapter(countryListAdapter);
        country.setOnItemSelectedListener(this);
        if(getArguments() != null) {
        }
    }

    private void loadCountry() {
        countryLoader = new CursorLoader(getActivity(),
                LocationProvider.LOCATION_CONTENT_URI, null, null, null, null);
        // This loader is started directly rather than through LoaderManager, so only this listener
        // receives its result, and onDestroyView stops it. The id is only passed back to the
        // listener.
        countryLoader.registerListener(900, this);
        countryLoader.startLoading();
    }

    @Override
    public void onDestroyView() {
        // Unregistering and resetting stops the loader, so no result arrives after the views are
        // gone.
        countryLoader.unregisterListener(this);
        countryLoader.reset();
        super.onDestroyView();
    }

    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    public void submit() {
        // Cleared first so only failures from this call block the request.
        invalidView = null;
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(fullName.getWindowToken(), 0);
        // Fields are checked bottom to top and each empty one overwrites invalidView, so the last
        // empty field checked gets focus; with both phone and full name empty, full name is
        // flagged.
        isValidField(phoneNumber);
        isValidField(stateText);
        isValidField(city);
        isValidField(street);
        isValidField(fullName);
        // Spinner values are not validated; an empty selection simply adds nothing.
        putSpinnerField(country);
        putSpinnerField(stateSpinner);
        if(invalidView == null) {
            // Countries without states leave the state spinner empty
            View selectedState = stateSpinner.getSelectedView();
            if (selectedState != null) {
                TextView stateTextView = (TextView) selectedState
                        .findViewById(R.id.country_text);
                // The state code comes from the tag on the selected row's text view, not from the
                // displayed name.
                String stateCode = String.valueOf(stateTextView.getTag(R.string.tag_code));
                valueHash.put("state_code", stateCode);
            }
            valueHash.put("country_code", countryCode);
            valueHash.put("zip", "0234");
            valueHash.put("user_email", Session.getUserEmail());

            ShippingService.createAddress(getActivity(), valueHash);
            // The progress view replaces the form; nothing in this class swaps it back.
            AnimationHelper.showProgress(getActivity(), loaderView,
                    containerView);
        } else {
            invalidView.requestFocus();
            invalidView.setError("Value cannot be empty");
        }
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        if(data != null && data.moveToFirst()) {
            List<HashMap<String, String>>countries = new ArrayList<>();
            do {
                HashMap<String, String> country = new HashMap<>();
                // A cursor without this column is dropped entirely, leaving the country list
                // unchanged.
                if(data.getColumnIndex("country_name") == -1) return;
                String countryName = data.getString(data.getColumnIndex("country_name"));
                country.put("country_name", countryName);
                country.put("country_code", data.getString(data.getColumnIndex("country_code")));
                String stateJsonString = data.getString(data.getColumnIndex("states"));
                JSONArray stateJSONArray = JSONUtil.getJSONArray(stateJsonString);
                // Countries with missing or unparseable states JSON get no map entry, so selecting
                // one shows the free-text state field.
                if(stateJSONArray != null)
                states.put(countryName, stateJSONArray);
                countries.add(country);
            }while (data.moveToNext());
            countryListAdapter.changeHashMap(countries);
            // Setting the selection makes onItemSelected run, which fills the state spinner for
            // that country.
            this.country.setSelection(157);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view is null when no row is laid out yet; then nothing is read.
        if(view !=null) {
            TextView textView = (TextView) country.getSelectedView().findViewById(R.id.country_text);
            this.countryCode = String.valueOf(textView.getTag(R.string.tag_code));
            // The displayed country name is the key into states, so it must match the country_name
            // stored in onLoadComplete.
            populateStateSpinner(String.valueOf(textView.getText()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void populateStateSpinner(String name) {
        stateSpinner = (Spinner)getView().findViewById(R.id.spinner_address_state);
        stateAdapter.changeHashMap(getListOfStates(states.get(name)));
        // Setting the adapter again resets the state selection to the first entry of the new
        // country.
        stateSpinner.setAdapter(stateAdapter);
    }

    private List<HashMap<String, String>> getListOfStates(JSONArray data) {
        List<HashMap<String, String>> stateList = new ArrayList<>();
        if(data != null) {
            // With zero states the free-text field shows, otherwise the spinner.
            toggleStateView(data.length());
            int n = data.length();
            for(int i = 0; i < n; i++) {
                JSONObject stateObject = JSONUtil.getJSONObjectFromJSONArray(data, i);
                HashMap<String, String> stateHash = new HashMap<>();
                String stateName = JSONUtil.getStringFromJSONObject(stateObject, "state_name");
                stateHash.put("state_name", stateName);
                stateHash.put("state_code", JSONUtil.getStringFromJSONObject(stateObject, "state_code"));
                stateList.add(stateHash);
            }
        } else {
            // A country without a states entry takes its state as free text too.
            toggleStateView(0);
        }
        return stateList;
    }

    /**
     * Takes a state count: zero shows the free-text field and hides the spinner, any other value
     * does the reverse.
     */
    private void toggleStateView(int state) {
        switch (state) {
            case 0:
               AnimationHelper.showProgress(getActivity(), stateText, stateSpinner);
                break;
            default:
                AnimationHelper.showProgress(getActivity(), stateSpinner, stateText);
                break;
        }
    }
    private boolean isValidField(AppEditText editText) {
        boolean isValidField = false;
        // Hidden fields are skipped, so they neither fail validation nor add a value.
        if(editText.getVisibility() != View.GONE) {
            String editTextValue = String.valueOf(editText.getText());
            if(editTextValue != null) {
                editTextValue = editTextValue.trim();
            }
            if(editTextValue == null || editTextValue.equals("")) {
                invalidView = editText;
            } else {
                // The view's tag must be set in the layout; it becomes the parameter name in
                // valueHash.
                String tag = editText.getTag().toString();
                valueHash.put(tag, editTextValue);
                isValidField = true;
            }
        }
        // Callers in submit ignore this result and rely on invalidView instead.
        return isValidField;
    }

    private void putSpinnerField(Spinner spinner) {
        // A hidden spinner, such as the state spinner when the free-text field is showing,
        // contributes nothing.
        if(spinner.getVisibility() != View.GONE ) {
            if(spinner.getSelectedView() != null) {
                TextView textView = (TextView) spinner.getSelectedView().findViewById(R.id.country_text);
                String textValue = String.valueOf(textView.getText());
                if (textValue != null) {
                    textValue = textValue.trim();
                }
                if (textValue != null && !textValue.equals("")) {
                    String tag = spinner.getTag().toString();
                    valueHash.put(tag, textValue);
                }
            }
        }
    }
    
}
