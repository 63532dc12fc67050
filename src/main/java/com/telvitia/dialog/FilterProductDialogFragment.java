/*
 * Shows a dialog of filter spinners for one category and, on Apply, passes the chosen values to
 * the host product list. show displays the dialog and starts loader 6 on the host fragment, which
 * queries SortProvider rows for the category; each row becomes one spinner whose items come from
 * that row's filter JSON. Apply reads each spinner's selected text keyed by its attribute tag,
 * deletes the category's catalog rows and calls startDataIntent on the host. A static isLoaded
 * flag lets only the cursor from a newly created loader rebuild the spinners.
 */
package com.telvitia.dialog;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvitia.adapter.arraylist.FilterSpinnerAdapter;
import com.telvitia.application.BaseDialogFragment;
import com.telvitia.dataEntity.SortClass;
import com.telvitia.fragment.catalog.ProductListFragment;
import com.telvitia.payporte.R;
import com.telvitia.provider.SortProvider;
import com.telvitia.util.database.ProviderUtil;

import java.util.HashMap;
import java.util.WeakHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.layout_filter_dialog)
public class FilterProductDialogFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @ViewById(R.id.filter_content)
    protected LinearLayout container;
    /**
     * Spinners keyed by insertion index 0, 1, 2 and so on, which applyFilters walks in the same
     * order.
     */
    private WeakHashMap<Integer, Spinner> filterFieldHolder;
    /**
     * Static, so shared by every instance of this dialog; set in onCreateLoader and cleared once a
     * cursor has been handled.
     */
    private static boolean isLoaded = false;
    /**
     * Host fragment given to show; the loader, the activity and startDataIntent all go through it,
     * so show must run first.
     */
    private Fragment fragment;
    private String category_id;

    @AfterViews
    protected void init() {
        // Starts empty, so Apply before the filters arrive gives an empty filter map.
        filterFieldHolder = new WeakHashMap<>();
    }


    @Click(R.id.btn_cancel)
    protected void onCancel() {
        this.dismiss();
    }

    @Click(R.id.btn_apply)
    protected void onApply() {
        applyFilters();
    }

    @Override
    public void onPause() {
        // The dialog is not kept across a pause.
        dismiss();
        super.onPause();
    }


    /**
     * Starts loader 6 on the host fragment, which onDestroy destroys by the same id. The host must
     * be a ProductListFragment for applyFilters. The dialog is shown first, so its views exist when
     * the filters arrive.
     */
    public void show(Fragment fragment, String tag, String category_id) {
        this.fragment = fragment;
        this.category_id = category_id;
        super.show(fragment.getFragmentManager(), tag);
        fragment.getLoaderManager().initLoader(6, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Marks the next onLoadFinished as coming from this new loader; a cursor redelivered while
        // the flag is false is ignored.
        isLoaded = true;
        String[] whereArgs = new String[]{category_id};
        Uri root = SortProvider.TABLE_CONTENT_URI;
        // Selects SortProvider rows whose category_id equals the one given to show, in the
        // provider's default order.
        return new CursorLoader(fragment.getActivity(), root, null, "category_id = ?", whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && isLoaded) {
            if (cursor.moveToFirst()) {
                // Clears old spinners and starts a fresh holder so a second load does not double
                // them.
                container.removeAllViews();
                filterFieldHolder = null;
                filterFieldHolder = new WeakHashMap<>();
                do {
                    // Each row gives the attribute used as the filter key, the title for the
                    // heading and the JSON list of choices.
                    String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
                    String label = cursor.getString(cursor.getColumnIndex("title"));
                    setFilterList(cursor.getString(cursor.getColumnIndex("filter")), label, attribute);
                } while (cursor.moveToNext());
            }
            // Cleared even for an empty cursor, so later deliveries are skipped until a new loader
            // is created.
            isLoaded = false;
        }
    }

    private void setFilterList(String filterData, String label, String attribute) {

        FilterSpinnerAdapter filterAdapter = new FilterSpinnerAdapter(fragment.getActivity(), R.layout.layout_spinner_custom_dropdown);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner filter = new Spinner(fragment.getActivity());
        // Added and registered before the JSON is parsed, so a row with bad JSON still leaves an
        // empty spinner that applyFilters skips.
        container.addView(filter);
        filter.setTag(attribute);
        // The key equals the count before insert, so keys run from 0 to n-1 without gaps.
        filterFieldHolder.put(filterFieldHolder.size(), filter);
        filter.setAdapter(filterAdapter);
        try {
            JSONArray arr = new JSONArray(filterData);
            // An empty array throws here and is caught below, leaving the spinner without items.
            JSONObject obj = arr.getJSONObject(0);
            SortClass heading = new Gson().fromJson(obj.toString(), SortClass.class);
            // The heading is a copy of the first entry with a new label and null value, placed
            // before all entries; three entries give four items.
            heading.setLabel("Filter by " + label);
            heading.setValue(null);
            filterAdapter.add(heading);
            // Starts at 0, so the first entry is both the heading's source and a choice.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject filterObject = arr.getJSONObject(i);
                filterAdapter.add(new Gson().fromJson(filterObject.toString(), SortClass.class));
            }
            filterAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void applyFilters() {
        HashMap<String, String> filter = new HashMap<>();
        // Walks keys 0 to size-1, the order setFilterList used.
        for (int i = 0; i < filterFieldHolder.size(); i++) {
            Spinner spinner = filterFieldHolder.get(i);
            // A spinner without items has no selected view and adds nothing.
            if (spinner.getSelectedView() != null) {
                TextView textView = (TextView) spinner.getSelectedView().findViewById(R.id.spinner_item);
                // The spinner's tag, set to the row's attribute, becomes the map key.
                setFields(filter, String.valueOf(spinner.getTag()), textView);
            }
        }
        // Removes this category's catalog rows before the host starts its filtered request; the
        // host must be a ProductListFragment for the cast below.
        fragment.getActivity().getContentResolver().delete(ProviderUtil.CATALOG_TABLE_CONTENT_URI, "category_id = ?", new String[]{category_id});
        ((ProductListFragment) fragment).startDataIntent(filter);
        this.dismiss();
    }

    private void setFields(HashMap fields, String attribute, TextView textView) {
        CharSequence value = textView.getText();
        // Empty text leaves that attribute out of the map.
        if (value != null && !"".equals(value)) {
            fields.put(attribute, String.valueOf(value));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the loader started in show, so it relies on show having set fragment.
        fragment.getLoaderManager().destroyLoader(6);
    }
}
