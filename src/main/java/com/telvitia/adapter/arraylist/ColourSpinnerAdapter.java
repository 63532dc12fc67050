/*
 * Supplies spinner rows for colour strings. A view is inflated only when none is recycled, and its
 * text view is cached in the view's tag so later binds skip findViewById.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

/**
 * Spinner adapter for colour names; each row's text comes from the base adapter's items.
 */
public class ColourSpinnerAdapter extends ArrayAdapter<String> {
    private String[] mColours;
    /**
     * With these two constructors the adapter starts with no items, so rows exist only after items
     * are added through the base adapter.
     */
    public ColourSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ColourSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ColourSpinnerAdapter(Context context, int resource, String[] objects) {
        this(context, resource, 0, objects);
    }

    /**
     * Only constructors that take an array set mColours; the base adapter's items wrap it.
     */
    public ColourSpinnerAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        mColours = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppTextView mainSpinnerTextView;
        if(convertView==null){
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view to it yet.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_detail_spinner, parent, false);
            mainSpinnerTextView= (AppTextView) convertView.findViewById(R.id.productdetail_spinner_text);
            // The else branch relies on this tag: any convertView handed back must be one created
            // here, or the cast fails.
            convertView.setTag(mainSpinnerTextView);
        }
        else{
            mainSpinnerTextView= (AppTextView) convertView.getTag();
        }
        // getItem reads the base adapter's items, so text appears for any constructor, including
        // those that leave mColours null.
        mainSpinnerTextView.setText(getItem(position));
        return convertView;
    }
}
