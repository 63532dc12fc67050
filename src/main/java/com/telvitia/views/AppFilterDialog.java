/*
 * A dialog that builds one spinner per filter attribute of a category and hands the chosen values
 * back to the product list fragment that opened it. show stores the category and fragment, then
 * restarts a loader on the fragment's LoaderManager. onCreateLoader queries the sort provider for
 * that category's rows. onLoadFinished clears the container and rebuilds the spinners through
 * setFilterList; each spinner is tagged with its attribute and stored in filterFieldHolder under
 * its insertion index. The positive button runs applyFilters, which maps each tag to its selected
 * label text, deletes the category's catalog rows, passes the map to the fragment and dismisses
 * the dialog.
 */
package com.telvitia.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvitia.adapter.arraylist.FilterSpinnerAdapter;
import com.telvitia.dataEntity.SortClass;
import com.telvitia.fragment.catalog.ProductListFragment;
import com.telvitia.payporte.R;
import com.telvitia.provider.SortProvider;
import com.telvitia.util.database.ProviderUtil;

import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFilterDialog extends AlertDialog implements DialogInterface,LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Keys are insertion indexes 0 to n-1. applyFilters walks them by index, so the keys must stay
     * contiguous from 0.
     */
    private WeakHashMap<Integer,Spinner> filterFieldHolder = new WeakHashMap<Integer,Spinner>();
    private String category_id;
    /**
     * This flag is static, so every instance of the dialog shares it. It is set when a loader is
     * created and cleared once a result has been handled, so onLoadFinished ignores any cursor
     * delivered while it is false.
     */
    private static boolean isLoaded = false;
    private LinearLayout container;
    private Fragment fragment;

    public AppFilterDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_filter_dialog);
        // The buttons come from the custom layout through the getButton override, so the layout
        // needs negative_button and positive_button ids. Both clicks go to this class's onClick.
        getButton(BUTTON_NEGATIVE).setOnClickListener(this);
        getButton(BUTTON_POSITIVE).setOnClickListener(this);
        container = (LinearLayout) findViewById(R.id.filter_content);

    }

    /**
     * Only the negative and positive ids resolve to a view; BUTTON_NEUTRAL and any other value
     * return null.
     */
    @Override
    public Button getButton(int whichButton) {
        return getAppropriateButton(whichButton);
    }


    private Button getAppropriateButton(int whichButton) {
        AppButton btn = null;
        switch (whichButton){
            case BUTTON_NEGATIVE :
                btn = (AppButton)findViewById(R.id.negative_button);
                break;

            case BUTTON_POSITIVE:
                btn = (AppButton)findViewById(R.id.positive_button);
                break;

            case BUTTON_NEUTRAL:
                break;
        }

       return btn;
    }

    @Override
    public void cancel() {
        super.cancel();
    }


    public void show(String category_id,Fragment fragment){
        this.fragment = fragment;
        this.category_id = category_id;
        // Loader id 6 belongs to the fragment's LoaderManager. restartLoader replaces a loader
        // left from an earlier show, so onCreateLoader runs with this category every time.
        fragment.getLoaderManager().restartLoader(6, null, this);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        isLoaded = true;
        // Only rows whose category_id equals the value passed to show are loaded.
        String whereCondition = "category_id = ?";
        String[] whereArgs = {category_id};
        Uri uri = SortProvider.TABLE_CONTENT_URI;
        return new CursorLoader(getContext(),uri,null,whereCondition,whereArgs,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data!=null && isLoaded) {
            // An empty cursor skips the rebuild, so earlier spinners stay on screen, but isLoaded
            // is still cleared below.
            if(data.moveToFirst()){
                container.removeAllViews();
                filterFieldHolder = null;
                // A fresh map restarts the keys at 0, so they match the newly built spinners.
                filterFieldHolder = new WeakHashMap<Integer, Spinner>();
                do {
                    final String attribute = data.getString(data.getColumnIndex("attribute"));
                    final String title = data.getString(data.getColumnIndex("title"));
                    final String filters_list = data.getString(data.getColumnIndex("filter"));
                    /*
                     SET FILTER LISTS TO SPINNERS
                     */
                    setFilterList(filters_list,title,attribute);

                } while (data.moveToNext());
            }
            isLoaded = false;
        }
    }

    /**
     * The first JSON element is copied into a header item labelled "Filter by " plus the title,
     * with a null value. Every element is then added as well, so an array of 3 gives 4 items with
     * the header at position 0. The spinner is added to the container and the map before parsing,
     * so malformed JSON or an empty array leaves a spinner with no items in place.
     */
    private void setFilterList(String filters_list, String title, String attribute) {
        FilterSpinnerAdapter adapter = new FilterSpinnerAdapter(getContext(), R.layout.layout_spinner_custom_dropdown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner filter_spinner = new Spinner(getContext());
        container.addView(filter_spinner);
        filter_spinner.setTag(attribute);
        // The key is the current size, so the third spinner gets key 2.
        filterFieldHolder.put(filterFieldHolder.size(),filter_spinner);
        filter_spinner.setAdapter(adapter);

        try{

            JSONArray filter_json_array = new JSONArray(filters_list);
            JSONObject sortDisplayTitle = filter_json_array.getJSONObject(0);
            SortClass sortItem = new Gson().fromJson(sortDisplayTitle.toString(), SortClass.class);
            sortItem.setLabel("Filter by "+title);
            sortItem.setValue(null);
            adapter.add(sortItem);

            // The loop starts at 0, so the first element appears twice: once as the header and
            // once as a selectable item.
            for(int i=0;i<filter_json_array.length();i++){
                JSONObject jsonObject = filter_json_array.getJSONObject(i);
                SortClass  sortClass = new Gson().fromJson(jsonObject.toString(), SortClass.class);
                adapter.add(sortClass);
            }

            adapter.notifyDataSetChanged();

        }catch(JSONException e){
            e.printStackTrace();
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.negative_button:
                dismiss();
                break;
            case R.id.positive_button:
                applyFilters();
                break;
        }
    }

    /**
     * Each entry is the spinner's tag mapped to the text of its selected item's spinner_item view.
     */
    private void applyFilters() {
        HashMap<String,String> filterMapper = new HashMap<String, String>();
        for(int i=0;i<filterFieldHolder.size();i++){
            Spinner spinner = filterFieldHolder.get(i);
            // A spinner without items has no selected view and adds nothing.
            if(spinner.getSelectedView() != null) {
                TextView label = (TextView)spinner.getSelectedView().findViewById(R.id.spinner_item);
                setFields(filterMapper,String.valueOf(spinner.getTag()),label);
            }
        }

      // The category's cached catalog rows are removed before the fragment starts a new request
      // with the filters. The cast below requires the fragment passed to show to be a
      // ProductListFragment.
      getContext().getContentResolver().delete(ProviderUtil.CATALOG_TABLE_CONTENT_URI, "category_id = ?", new String[]{category_id});
        ((ProductListFragment)fragment).startDataIntent(filterMapper);
        dismiss();
    }

    /**
     * Null or empty text adds nothing. A later spinner with the same tag overwrites the earlier
     * entry.
     */
    private void setFields(HashMap mapObject,String fieldName,TextView textField) {
        CharSequence fieldValue = textField.getText();
        if(fieldValue != null && !"".equals(fieldValue)){
            mapObject.put(fieldName,String.valueOf(fieldValue));
        }
    }

}
