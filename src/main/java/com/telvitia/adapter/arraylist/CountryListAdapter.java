/*
 * Presents country maps keyed "country_name" and "country_code" as spinner rows. Each row's text
 * view is tagged with the row's code and position. The context-only constructor seeds one
 * placeholder entry. changeHashMap sorts a new list by name, ignoring case, and installs it as
 * both countryList and the base items. onClickListener reads a clicked row's position tag into
 * currentPosition, which getCheckedIndex returns.
 */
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

public class CountryListAdapter extends ArrayAdapter<HashMap<String,String>> {
    List<HashMap<String,String>> countryList;
    /**
     * Stays -1 until onClickListener records a clicked position.
     */
    private int currentPosition=-1;
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view must contain a country_text view whose tag_id tag was set by
            // getView or getDropDownView. There it holds the autoboxed int position, which the
            // Integer cast reads back.
            TextView textView= (TextView) view.findViewById(R.id.country_text);
            currentPosition= (Integer)textView.getTag(R.string.tag_id);
            notifyDataSetChanged();
        }
    };

    public CountryListAdapter(Context context) {
        this(context,0);
    }

    CountryListAdapter(Context context, int resource) {
        super(context, resource);
        // The context-only path seeds countryList and the base items with one placeholder entry
        // whose name and code are both "Country", so the count is 1 before data arrives.
        setDefaultItemsToAdapter();
    }

    CountryListAdapter(Context context, int resource, List<HashMap<String, String>> countryList) {
        this(context, resource, 0, countryList);
    }

    /**
     * The list-taking constructors do not add the placeholder, so their count is the given list's
     * size.
     */
    CountryListAdapter(Context context, int resource, int textViewResourceId, List<HashMap<String, String>> countryList) {
        super(context, resource, textViewResourceId,  countryList);
        this.countryList = countryList;
    }

    private void setDefaultItemsToAdapter() {
        countryList=new ArrayList<>();
        HashMap<String,String> map=new HashMap<>();
        map.put("country_name","Country");
        map.put("country_code","Country");
        if (countryList != null) {
            countryList.add(map);
            // Adding the map to the base adapter too keeps its items in step with countryList, so
            // both hold exactly one entry.
            super.add(map);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View countryView=convertView;
        // getCount is 0 when countryList is null, so this check only guards calls made outside the
        // normal row range.
        if(countryList!=null) {
            // A new row is inflated on every call, so a recycled convertView is replaced rather
            // than reused.
            countryView = LayoutInflater.from(getContext()).inflate(R.layout.layout_country_list_item, null);
            TextView countryName = (TextView) countryView.findViewById(R.id.country_text);
            countryName.setText(countryList.get(position).get("country_name"));
            // The code travels on the view so a holder of the row can read it without the list.
            // tag_id carries the position that onClickListener reads.
            countryName.setTag(R.string.tag_code, countryList.get(position).get("country_code"));
            countryName.setTag(R.string.tag_id, position);
        }
        return countryView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View countryView=convertView;
        if(countryList!=null) {
            // Drop-down rows use the state-item layout but look up the same country_text id as an
            // AppTextView, so that layout must contain one with this id.
            countryView = LayoutInflater.from(getContext()).inflate(R.layout.layout_state_list_item, null);
            AppTextView countryName = (AppTextView) countryView.findViewById(R.id.country_text);
            countryName.setText(countryList.get(position).get("country_name"));
            countryName.setTag(R.string.tag_code, countryList.get(position).get("country_code"));
            countryName.setTag(R.string.tag_id, position);
        }
        return countryView;
    }
    public int getCount() {
        if(countryList==null)
            return 0;
        else
            return countryList.size();
    }
    public int getCheckedIndex(){
        return this.currentPosition;
    }

    public synchronized void changeHashMap(List<HashMap<String,String>> newCountryList){
        // The base items are cleared even when newCountryList is null. In that case countryList
        // keeps its old entries and the two stores differ.
        super.clear();
        if (newCountryList != null) {
            // The caller's list is sorted in place. For example, "brazil" and "Angola" end up
            // ordered Angola, brazil. Each map needs a non-null "country_name", or the comparison
            // throws.
            Collections.sort(newCountryList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> stringStringHashMap, HashMap<String, String> stringStringHashMap2) {
                    return stringStringHashMap.get("country_name").compareToIgnoreCase(stringStringHashMap2.get("country_name"));
                }
            });
            super.addAll(newCountryList);
            this.countryList = newCountryList;
        }
        // Redraws whether or not a new list was installed.
        notifyDataSetChanged();
    }
}
