package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A Customized ArrayAdapter used to display the shipping methods in a drop-down list.
 */
public class ShippingMethodListAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * This list, not ArrayAdapter's own storage, drives getView, getDropDownView and getCount.
     * Every entry needs "s_method_title" and "s_method_code".
     */
    List<HashMap<String, String>> shippingMethodList;

    private int currentPosition = -1;

    /**
     * This constructor creates a new ArrayAdapter with the current context
     * and a new view resource.
     * @param context Based context
     * @param textViewResourceId Used as the view resource
     */
    ShippingMethodListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // Only this constructor seeds the single "None" placeholder, in shippingMethodList and in
        // the parent ArrayAdapter's own list.
        setDefaultItemsToAdapter();
    }

    /**
     * This constructor creates a new ArrayAdapter with the current context and a list of child items.
     * @param context Based context
     * @param resource Used as the view resource
     * @param textViewResourceId Id of the TextView within the resource
     * @param objects Used to populate the TextView when in the progress of creating the view list
     */
    ShippingMethodListAdapter(Context context, int resource, int textViewResourceId, List<HashMap<String, String>> objects) {
        super(context, resource, textViewResourceId, objects);
        this.shippingMethodList = objects;
    }

    /**
     * This constructor creates a new ArrayAdapter with the current context and fills the list
     * with the default item only.
     *     @param context The context where the View associated with this adapter is running
     */
    public ShippingMethodListAdapter(Context context) {
        // Resource 0 is passed because row layouts are fixed inside getView and getDropDownView.
        this(context, 0);
    }

    /**
     * Creates a new Arraylist filled with the default list of shipping methods that includes only one item with
     * the placeholder "None".
     */
    private void setDefaultItemsToAdapter() {
        this.shippingMethodList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> defaultMethod = new HashMap<String, String>();
        defaultMethod.put("s_method_title", "None");
        defaultMethod.put("s_method_code", "None");
        if(this.shippingMethodList != null){
            this.shippingMethodList.add(defaultMethod);
            super.add(defaultMethod);
        }
    }

    /**
     * This constructor creates a new ArrayAdapter with the current context, a new view resource,
     * and a list of child items.
     * @param context Based context
     * @param resource Used as the view resource
     * @param objects Used to populate the TextView when in the progress of creating the view list
     */
    ShippingMethodListAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
        this(context, resource, 0, objects);
    }

    /**
     * Returns the view of an individual item on the list.
     * @param position Position of the item in the list
     * @param convertView View being used
     * @param parent Parent ViewGroup
     * @return Returns the item view.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if(this.shippingMethodList != null){
            // A fresh row is inflated on every call whenever the list exists, so convertView is
            // never reused.
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_country_list_item, null);
            TextView methodText = (TextView)view.findViewById(R.id.country_text);

            methodText.setText(this.shippingMethodList.get(position).get("s_method_title"));
            // The code and position are stored as tags so that a click handler can read them back
            // from the row's text view.
            methodText.setTag(R.string.tag_code,this.shippingMethodList.get(position).get("s_method_code"));
            methodText.setTag(R.string.tag_id,position);
        }
        return view;
    }

    /**
     * Returns the drop-down view of an individual item on the list.
     * @param position Position of the item in the list
     * @param convertView View being used
     * @param parent Parent ViewGroup
     * @return Returns the item view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(this.shippingMethodList != null){
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_state_list_item, null);
            AppTextView methodText = (AppTextView)view.findViewById(R.id.country_text);

            methodText.setText(this.shippingMethodList.get(position).get("s_method_title"));
            methodText.setTag(R.string.tag_code,this.shippingMethodList.get(position).get("s_method_code"));
            methodText.setTag(R.string.tag_id,position);
        }
        return view;
    }

    /**
     * Returns the number of items in the list
     * @return Number of items in shippingMethodList, or 0 if there is no list
     */
    @Override
    public int getCount() {
        return this.shippingMethodList == null ? 0 : this.shippingMethodList.size();
    }

    /**
     * Returns the position of the checked item.
     * @return position, or -1 if none is checked.
     */
    public int getCheckedIndex(){
        return this.currentPosition;
    }

    /**
     * Removes all elements from the list and then adds the new elements passed into the method,
     * sorted by their title.
     * @param newHashMaps The new hashmaps list
     */
    public synchronized void changeHashMap(List<HashMap<String, String>> newHashMaps){
        // The steps run clear, sort, then addAll, so ArrayAdapter's storage and shippingMethodList
        // end up holding the same sorted entries.
        super.clear();

        // Sorts the caller's list in place. Every entry must have "s_method_title", or compare
        // throws NullPointerException. Case is ignored, so "economy" sorts before "Express".
        Collections.sort(newHashMaps, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
                return object1.get("s_method_title").compareToIgnoreCase(object2.get("s_method_title"));
            }
        });
        super.addAll(newHashMaps);
        // The caller's list object is kept as is, so later changes the caller makes to it show up
        // here. After the first call the "None" placeholder is gone.
        this.shippingMethodList = newHashMaps;
        this.notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Reads the tag_id tag set when the row was built. The cast needs that tag to be an
            // Integer, and the result is what getCheckedIndex returns.
            currentPosition = (Integer)v.findViewById(R.id.country_text).getTag(R.string.tag_id);
            ShippingMethodListAdapter.this.notifyDataSetChanged();
        }
    };
}
