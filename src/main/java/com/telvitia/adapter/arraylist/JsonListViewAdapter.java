/*
 * Extends ListViewAdapter so that items are used as org.json objects. add converts each item
 * through Gson, and binding copies each property of an item's JSON into the sub-view paired with
 * it in viewIds and properties. Layout resources sit in viewTypes: the first is the constructor's
 * resource, and later ones come from setDropDownViewResource. createView picks among them by the
 * index it is given. Subclasses must run setViewIdsAndProperties before any view is created.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonListViewAdapter extends ListViewAdapter {
    private Gson gson = new Gson();
    /**
     * An index into this list is the selector passed to createView, and entry 0 is the
     * constructor's layout.
     */
    protected List viewTypes = new ArrayList();

    protected JsonListViewAdapter(Context context, int resource) {
        super(context, resource);
        viewTypes.add(resource);
    }

    public void add(Object object) {
        // If conversion fails, getJsonObject returns null and null is what gets stored.
        super.add(getJsonObject(object));
    }

    /**
     * An object with fields id=3 and name="Red" becomes {"id":3,"name":"Red"}. A plain String
     * serialises to a JSON string, not an object, so the JSONObject constructor throws and null is
     * returned.
     */
    private JSONObject getJsonObject(Object item) {
        JSONObject object = null;
        try {
            object = new JSONObject(gson.toJson(item));
        } catch (JSONException e) {
        }

        return object;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createView(convertView, parent, 0);
        bindView(position, view);
        return view;
    }

    /**
     * The position parameter is used as an index into viewTypes, not as an item position. getView
     * passes 0.
     */
    protected View createView(View convertView, ViewGroup parent, int position) {

        if (convertView == null) {
            // getItemViewType returns a layout resource id here, not a small type index.
            convertView = inflater
                    .inflate(getItemViewType(position), parent, false);

            setDataHolder(convertView);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Indices past the end fall back to resource. With viewTypes [R1], index 1 gives resource
        // unless setDropDownViewResource has appended R2, in which case it gives R2.
        if (viewTypes.size() <= position) {
            return resource;
        } else {
            return (int) viewTypes.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        // Appends rather than replaces, so repeated calls add more entries, and only the first
        // added one is reachable at index 1.
        viewTypes.add(resource);
    }

    private void setDataHolder(View convertView) {
        List<View> dataHolder = new ArrayList<View>();

        // viewIds must already be set by setViewIdsAndProperties, or this loop has no array to
        // read.
        for (int i = 0; i < viewIds.length; i++) {
            dataHolder.add(convertView.findViewById(viewIds[i]));
        }
        convertView.setTag(dataHolder);
    }

    protected void bindView(int position, View view) {
        for (int counter = 0; counter < viewIds.length; counter++) {
            try {
                // A JSONException, from a missing key or a failed conversion, skips only that one
                // sub-view. The others are still bound.
                setViews((View) ((List) view.getTag()).get(counter), getJSONObject(position).get(properties[counter]));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Items that came in through addAll or insert, which skip add's conversion, are converted here.
     */
    protected JSONObject getJSONObject(int position) throws JSONException {
        Object item = list.get(position);
        return item instanceof JSONObject ? (JSONObject) item : new JSONObject(gson.toJson(item));
    }

    /**
     * add stores converted objects, so an item is found by its converted content.
     */
    @Override
    public int getPosition(Object item) {
        String json = String.valueOf(getJsonObject(item));
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item || json.equals(String.valueOf(list.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void remove(Object object) {
        int position = getPosition(object);
        if (position >= 0) {
            // Passes the stored element itself, so the list's remove matches the converted copy
            // rather than the caller's original object.
            super.remove(list.get(position));
        }
    }

    protected void setViews(View view, Object data) {
        // Unlike ExpandableListAdapter, TextView is tested first, so a CheckBox gets text instead
        // of a checked state. Views of other types are silently left unbound.
        if (view instanceof TextView) {
            setTextView(view, data);
        } else if (view instanceof ImageView) {
            setImageView(view, data);
        } else if (view instanceof Checkable) {
            setCheckable(view, data);
        }
    }

    protected void setImageView(View view, Object data) {
        if (data instanceof Integer) {
            setImageView(view, (Integer) data);
        } else {
            setViewImage(view, data.toString());
        }
    }

    protected void setCheckable(View v, Object data) {
        if (data instanceof Boolean) {
            ((Checkable) v).setChecked((Boolean) data);
        } else {
            throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean");
        }
    }

    /**
     * Replaces the image contained by a view. *
     */
    public void setViewImage(View v, String value) {
        try {
            ((ImageView) v).setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            ((ImageView) v).setImageURI(Uri.parse(value));
        }
    }

    /**
     * Replaces the text of a view. *
     */
    public void setTextView(View v, Object data) {
        ((TextView) v).setText(data.toString());
    }

    /**
     * Replaces the image with image-id in a view. *
     */
    public void setImageView(View v, Integer value) {
        ((ImageView) v).setImageResource((value));
    }
}
