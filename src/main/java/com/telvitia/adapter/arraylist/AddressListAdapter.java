/*
 * Shows each address map as a row inflated from the shipping-address layout, and keeps one checked
 * position. The maps live in two places: addressList, which getCount and getHashMap read, and the
 * base adapter's items. changeHashMap replaces both and then redraws. setCheckedIndex stores a
 * position, and getView compares each row's position against it.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.telvitia.payporte.R;

import java.util.HashMap;
import java.util.List;

public class AddressListAdapter extends ArrayAdapter<HashMap<String,String>> {
    List<HashMap<String, String>> addressList;
    /**
     * -1 means no row is checked. setCheckedIndex overwrites it and getCheckedIndex returns it
     * unchanged.
     */
    private int currentPosition = -1;
    AdapterView.OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Passes resource 0 and no list, so addressList stays null and getCount returns 0 until
     * changeHashMap supplies data.
     */
    public AddressListAdapter(Context context) {
        this(context, 0);
    }

    AddressListAdapter(Context context, int resource) {
        super(context, resource);
    }

    AddressListAdapter(Context context, int resource, List<HashMap<String,String>> addressList) {
        this(context, resource, 0, addressList);
    }

    AddressListAdapter(Context context, int resource, int textViewResourceId, List<HashMap<String,String>> addressList) {
        super(context, resource, textViewResourceId, addressList);
        this.addressList = addressList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. With a null root, the
        // layout's own root layout params are not applied.
        View addressView = LayoutInflater.from(getContext()).inflate(R.layout.layout_shipping_address, null);
        addressView.setOnClickListener(onClickListener);

        if (position == currentPosition) {

        }
        return addressView;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    /**
     * The count comes from addressList, not from the base items, so the two must be kept in step,
     * as changeHashMap does.
     */
    public int getCount() {
        if (addressList == null)
            return 0;
        else
            return addressList.size();
    }

    public void setCheckedIndex(int position) {
        currentPosition = position;
        // Redrawing makes getView run again, so each row is compared with the new currentPosition.
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return currentPosition;
    }
    /**
     * Returns null for an empty or missing list; otherwise position must be within range.
     */
    public HashMap<String,String> getHashMap(int position) {
        if (addressList == null || addressList.size() == 0)
            return null;
        else
            return addressList.get(position);
    }
    /**
     * The base items are cleared before the new maps are added, so old and new entries never mix.
     * addressList is then pointed at the same list, so getCount and getHashMap agree with the base
     * adapter.
     */
    public synchronized void changeHashMap(List<HashMap<String,String>> newAddressList){
        super.clear();
        super.addAll(newAddressList);
        this.addressList=newAddressList;
        notifyDataSetChanged();
    }
}
