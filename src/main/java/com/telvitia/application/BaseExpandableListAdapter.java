/*
 * Base for expandable lists whose group items are of type T and child items of type K. Each row is
 * created from a layout resource the subclass supplies, converted to a JSONObject and bound field
 * by field. For both groups and children, the subclass supplies a mapper from property names to
 * view ids. From that mapper a ViewHolder of parallel id and property arrays is built once and
 * cached, one holder for groups and one for children. JSON conversion failures are swallowed, so a
 * row view is still returned.
 */
package com.telvitia.application;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvitia.adapter.arraylist.ExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExpandableListAdapter<T, K>
        extends ExpandableListAdapter {
    protected Context context;
    /**
     * Keyed by view type, but only type 0 is ever stored or read here.
     */
    protected HashMap<Integer, ViewHolder> parentViewHolder;
    protected HashMap<Integer, ViewHolder> childViewHolder;

    public BaseExpandableListAdapter(Context context) {
        super(context);
        this.context = context;
        childViewHolder = new HashMap<>();
        parentViewHolder = new HashMap<>();

    }

    protected Context getContext() {
        return context;
    }

    @Override
    public View getGroupView(
            int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        T group = (T) parentList.get(groupPosition);
        int resource = getParentResource(groupPosition);
        ViewHolder viewHolder =
                getParentViewHolder(groupPosition);
        View view = createView(convertView, parent, resource, viewHolder.getViewIds());
        // A JSONException leaves the row unbound or partly bound, and the view is still returned.
        try {
            JSONObject item = getJSONObject(group);
            bindView(item, view, getParentViewHolder(groupPosition));
        } catch (JSONException ignored) {
        }
        return view;
    }

    protected ViewHolder getParentViewHolder(int groupPosition) {
        // Always uses type 0, so the first mapper requested builds the holder for every group.
        // Mappers requested later are not read into the cache.
        buildParentViewHolder(0, getParentDataMapper(groupPosition));
        return parentViewHolder.get(0);
    }

    // Builds and caches the view holder for the given view type on first use
    protected void buildParentViewHolder(int type, HashMap<String, Integer> dataMapper) {

        // Builds the holder only once per type; after that, the mapper argument is ignored.
        if (parentViewHolder.get(type) == null) {
            int[] viewIds = new int[dataMapper.size()];
            String[] properties = new String[dataMapper.size()];
            int counter = 0;
            // Both arrays are filled in the same pass, so index i always pairs a property with its
            // view id even though HashMap order is unspecified. For example, {name→10, price→20}
            // could give properties [price, name] and ids [20, 10].
            for (Object key : dataMapper.keySet()) {
                properties[counter] = key.toString();
                // Unboxing throws NullPointerException if a key maps to null.
                viewIds[counter] = dataMapper.get(properties[counter]);
                counter++;
            }
            this.parentViewHolder.put(
                    type,
                    new ViewHolder(viewIds, properties));
        }
    }

    @Override
    public View getChildView(
            int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        List<K> group = (List<K>) childList.get(groupPosition);
        int resource = getChildResource(groupPosition, childPosition);
        ViewHolder viewHolder =
                getChildViewHolder(groupPosition, childPosition);
        View view = createView(convertView, parent, resource, viewHolder.getViewIds());
        // Only JSON conversion and binding failures are caught. A childPosition past the end of
        // the group's list throws IndexOutOfBoundsException.
        try {
            K child = group.get(childPosition);
            JSONObject item = getJSONObject(child);
            bindView(item, view, viewHolder);
        } catch (JSONException ignored) {
        }
        return view;
    }

    protected ViewHolder getChildViewHolder(int groupPosition, int childPosition) {
        // Uses the same single type-0 cache as groups, so the first child mapper requested serves
        // every child.
        buildChildViewHolder(0, getChildDataMapper(groupPosition, childPosition));
        return childViewHolder.get(0);
    }

    // Builds and caches the view holder for the given view type on first use
    protected void buildChildViewHolder(int type, HashMap<String, Integer> dataMapper) {
        if (childViewHolder.get(type) == null) {
            int[] viewIds = new int[dataMapper.size()];
            String[] properties = new String[dataMapper.size()];
            int counter = 0;
            for (Object key : dataMapper.keySet()) {
                properties[counter] = key.toString();
                viewIds[counter] = dataMapper.get(properties[counter]);
                counter++;
            }
            this.childViewHolder.put(
                    type,
                    new ViewHolder(viewIds, properties));
        }
    }

    /**
     * Layout resource used to build the group row at this position.
     */
    public abstract int getParentResource(int groupPosition);

    /**
     * Property names mapped to the view ids that show them in a group row.
     */
    public abstract HashMap<String, Integer> getParentDataMapper(int groupPosition);

    /**
     * Layout resource used to build the child row at this position.
     */
    public abstract int getChildResource(int groupPosition, int childPosition);

    /**
     * Property names mapped to the view ids that show them in a child row.
     */
    public abstract HashMap<String, Integer> getChildDataMapper(int groupPosition, int childPosition);
}
