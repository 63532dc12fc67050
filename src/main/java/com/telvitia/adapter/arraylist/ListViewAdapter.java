/*
 * Base for list adapters that keep their own item list instead of ArrayAdapter's storage. Every
 * mutator edits list under a private lock and then calls notifyDataSetChanged, and getCount,
 * getItem and getPosition read that same list. Subclasses supply getDataMapper, a map from
 * property name to view id, which setViewIdsAndProperties flattens into the index-aligned arrays
 * viewIds and properties.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class ListViewAdapter<T> extends ArrayAdapter<T> {
    protected final WeakHashMap<Integer, JSONObject> jsonHolder;
    protected Context context;
    protected int[] viewIds;
    protected String[] properties;
    protected List<T> list;
    protected LayoutInflater inflater;
    /**
     * The layout given to the constructor, kept here because JsonListViewAdapter falls back to it.
     */
    protected int resource;
    private final Object lock = new Object();

    protected ListViewAdapter(Context context, int resource) {
        // The base adapter is given no items. Count and items are served from list by the
        // overrides below.
        super(context, resource);
        this.resource = resource;
        this.context = context;
        this.list = new ArrayList<T>();
        this.jsonHolder = new WeakHashMap<Integer, JSONObject>();
        setInflater();
    }

    private void setInflater() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(T object) {
        synchronized (lock) {
            list.add(object);
        }

        // Notifying outside the lock keeps redraw callbacks from running while it is held.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            list.addAll(collection);
        }

        notifyDataSetChanged();
    }

    public void addAll(T... items) {
        synchronized (lock) {
            Collections.addAll(list, items);
        }

        notifyDataSetChanged();
    }

    public void insert(T object, int index) {
        synchronized (lock) {
            list.add(index, object);
        }

        notifyDataSetChanged();
    }


    public void remove(T object) {
        synchronized (lock) {
            list.remove(object);
        }

        notifyDataSetChanged();
    }

    public void removeAll() {
        synchronized (lock) {
            list = null;
            // Replaces the list object rather than emptying it, so a reference taken earlier still
            // holds the old items.
            list = new ArrayList<T>();
        }

        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            list.clear();
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public int getPosition(T item) {
        return list.indexOf(item);
    }

    protected abstract HashMap<String, Integer> getDataMapper();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    protected void setViewIdsAndProperties() {
        // A null mapper leaves viewIds and properties null.
        if (getDataMapper() != null) {
            int counter = 0;
            viewIds = new int[getDataMapper().size()];
            properties = new String[getDataMapper().size()];

            // HashMap's key order is unspecified, but one pass fills both arrays, so viewIds[i]
            // always pairs with properties[i]. For example, {"name"->A, "price"->B} gives
            // properties [name, price] with viewIds [A, B], or both reversed.
            Iterator<String> iterator = getDataMapper().keySet().iterator();
            while (iterator.hasNext()) {
                properties[counter] = iterator.next().toString();
                // The Integer is unboxed, so every value in the mapper must be non-null.
                viewIds[counter] = getDataMapper().get(properties[counter]);

                counter++;
            }
        }
    }
}
