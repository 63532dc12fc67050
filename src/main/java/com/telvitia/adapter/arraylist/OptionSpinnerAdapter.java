/*
 * Spinner adapter over JSON items, bound with the config data mapper. Drop-down rows ask for
 * layout slot 1, which is a resource added by setDropDownViewResource or otherwise the
 * constructor's layout.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telvitia.contract.ViewBindAdaptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionSpinnerAdapter extends JsonListViewAdapter {
    private HashMap<String, Integer> dataMapper;

    public OptionSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
        // dataMapper has to be assigned before setViewIdsAndProperties reads it through
        // getDataMapper.
        this.dataMapper = ViewBindAdaptor.configListAdaptor(context).getDataMapper();
        setViewIdsAndProperties();

    }

    @Override
    protected HashMap<String, Integer> getDataMapper() {
        return dataMapper;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Slot 1 resolves to the constructor's layout when no drop-down resource was added. A
        // recycled convertView is reused as-is, whatever layout it came from.
        View view = createView(convertView, parent, 1);
        bindView(position, view);
        return view;
    }

    /**
     * Converts the stored item on every bind instead of casting it, unless add already converted
     * it.
     */
    protected JSONObject getJSONObject(int position) throws JSONException {
        Object item = list.get(position);
        return item instanceof JSONObject ? (JSONObject) item : new JSONObject(new Gson().toJson(item));
    }
}
