/*
 * Spinner adapter over JSON items, with view-id and property pairs from the basic data mapper.
 * Main rows and drop-down rows both use the constructor's layout.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvitia.contract.ViewBindAdaptor;

import java.util.HashMap;

public class FilterSpinnerAdapter extends JsonListViewAdapter {
    private HashMap<String, Integer> dataMapper;

    public FilterSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
        // dataMapper must be set before setViewIdsAndProperties, which reads it through
        // getDataMapper. The superclass constructor runs before this assignment, so it cannot
        // build the arrays itself.
        this.dataMapper = ViewBindAdaptor.basicListAdaptor(context).getDataMapper();
        setViewIdsAndProperties();

    }

    @Override
    protected HashMap<String, Integer> getDataMapper() {
        return dataMapper;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Index 0 makes getItemViewType return viewTypes' first entry, which is the constructor's
        // layout.
        View view = createView(convertView, parent, 0);
        bindView(position, view);
        return view;
    }
}
