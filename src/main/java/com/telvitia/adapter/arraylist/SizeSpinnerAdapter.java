/*
 * Spinner adapter that shows each Integer size as text in the product detail spinner layout,
 * reusing a recycled row by keeping its text view in the row's tag.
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
 * The adapter used to populate the size spinner with the available sizes.
 * Override the getView method
 */
public class SizeSpinnerAdapter extends ArrayAdapter<Integer> {

    /**
     * The array the adapter was built with; getView reads the adapter's own list, which wraps it.
     */
    private Integer[] mSizes;

    public SizeSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SizeSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SizeSpinnerAdapter(Context context, int resource, Integer[] objects) {
        this(context,resource,0,objects);
    }

    /**
     * Only this constructor, and the three-argument array constructor that delegates here, record
     * the array in mSizes.
     */
    public SizeSpinnerAdapter(Context context, int resource, int textViewResourceId, Integer[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.mSizes = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View productDetailSpinner = convertView;
        AppTextView spinnerTextView;
        // A new row is inflated and its text view stored as the tag, so later reuse skips
        // findViewById.
        if (productDetailSpinner == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            productDetailSpinner = inflater.inflate(R.layout.layout_product_detail_spinner, parent, false);
            spinnerTextView = (AppTextView) productDetailSpinner.findViewById(R.id.productdetail_spinner_text);
            productDetailSpinner.setTag(spinnerTextView);
        } else {
            // Relies on every recycled row having been built by this method, so that its tag holds
            // the text view.
            spinnerTextView = (AppTextView) productDetailSpinner.getTag();
        }
        // Reads the item from the adapter's own list, so a stored size of 42 is shown as "42".
        spinnerTextView.setText(getItem(position).toString());
        return productDetailSpinner;
    }


}
