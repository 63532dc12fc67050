/*
 * Fills a spinner with sort options read from a string array resource. Each option pairs the array
 * text as its label with its index as its value, and rows are built and bound through the
 * inherited list view code using the basic list mapper.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvitia.contract.ViewBindAdaptor;

import java.util.HashMap;

public class SortSpinnerAdapter extends JsonListViewAdapter {

    private HashMap<String, Integer> dataMapper;

    public SortSpinnerAdapter(Context context, int resource, int arrayId) {
        super(context, resource);
        this.resource = resource;
        this.dataMapper = ViewBindAdaptor.basicListAdaptor(context).getDataMapper();
        setViewIdsAndProperties();
        // Items are added last, after the resource, the mapper and the view ids are in place.
        addAllToList(context.getResources().getTextArray(arrayId));
    }

    private void addAllToList(CharSequence[] array) {
        for(int i = 0; i < array.length ; i ++){
            // The value is the index as text: for an array holding Price then Name, the options
            // are (Price, "0") and (Name, "1").
            SortOptions sortOptions = new SortOptions(String.valueOf(array[i]),String.valueOf(i));
            add(sortOptions);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are created and then bound by position through the inherited helpers.
        convertView = createView(convertView, parent, 1);
        bindView(position, convertView);
        return convertView;
    }

    @Override
    protected HashMap<String, Integer> getDataMapper() {
        return this.dataMapper;
    }

    private class SortOptions{

        private SortOptions(String label, String value){
            setLabel(label);
            setValue(value);
        }

        private String value;
        private String label;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
