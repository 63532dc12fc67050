/*
 * Backs an expandable shipping list in which every group row uses the shipping method layout and
 * parent mapper, while child rows in group 0 use the address layout and in group 1 the form
 * layout. getChildView builds a fresh child view, lets the form helper prepare form rows, and
 * binds the child's JSON data. It also checks the radio button of the one child chosen through
 * setSelectedChildView. Drawing that child caches the text of its user_json view, which
 * getSelectedJsonString returns, so the value appears only after the list redraws.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvitia.application.BaseExpandableListAdapter;
import com.telvitia.contract.ViewBindAdaptor;
import com.telvitia.helper.AddressViewHelper_;
import com.telvitia.payporte.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingListAdapter extends BaseExpandableListAdapter {

    private final int parentResource = R.layout.layout_shipping_method;
    /**
     * Indexed by group position, not child position: index 0 is the address row and index 1 the
     * form row.
     */
    private final int[] childResource = {R.layout.layout_shipping_address,
            R.layout.layout_shipping_form};

    private HashMap <String , Integer> childMapper;
    private HashMap <String , Integer> parentMapper;

    /**
     * -1 means nothing is selected. A child is checked only when both this and
     * selectedGroupPosition match its positions.
     */
    private int selectedChildPosition = -1;
    private int selectedGroupPosition = -1;
    private String selectedJsonString = null;

    private AddressViewHelper_ formHelper;

    public ShippingListAdapter(Context context){
        super(context);
        // Both mappers are fetched once here and shared by every group and child.
        childMapper = ViewBindAdaptor.shippingChildListAdaptor(context).getDataMapper();
        parentMapper = ViewBindAdaptor.shippingParentListAdaptor(context).getDataMapper();
    }

    @Override
    public int getParentResource(int groupPosition) {
        return parentResource;
    }

    @Override
    public HashMap<String, Integer> getParentDataMapper(int groupPosition) {
        return parentMapper;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        List group = (List) childList.get(groupPosition);
        int resource = getChildResource(groupPosition,childPosition);
        ExpandableListAdapter.ViewHolder viewHolder = getChildViewHolder(groupPosition,childPosition);
        // Passing null instead of convertView inflates a new view for every child, so the form
        // helper rebuilds form rows on each draw.
        View view = createView(null, parent, resource, viewHolder.getViewIds());
        if(resource == childResource[1] && getFormHelper() != null){
            getFormHelper().buildView(view);
        }
        try {
            JSONObject object = getJSONObject(childPosition, group);
            bindView(object, view, viewHolder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every row starts unchecked so that only the selected position ends up checked.
        View radioButton = view.findViewById(R.id.radio_address);
        if(radioButton != null){
            ((RadioButton)radioButton).setChecked(false);
        }
        // The selected child keeps its radio button checked and exposes its JSON data
        if(this.selectedChildPosition== childPosition && this.selectedGroupPosition == groupPosition) {
            TextView textView = (TextView) view.findViewById(R.id.user_json);
            // Updated only while the selected child is drawn; until then it keeps the last drawn
            // selection.
            this.selectedJsonString = String.valueOf(textView.getText());
            ((RadioButton)radioButton).setChecked(true);
        }
        return view;
    }

    private JSONObject getJSONObject(int childPosition, List group) throws JSONException {
        // Serializes the whole group through Gson and parses it back, then takes one element; a
        // position past the end or a non-object element throws JSONException, which getChildView
        // logs.
        JSONArray array = new JSONArray(new Gson().toJson(group));
        return array.getJSONObject(childPosition);
    }

    @Override
    public int getChildResource(int groupPosition, int childPosition) {
        // Only groups 0 and 1 have a child layout, so group 1 gives layout_shipping_form and any
        // other group index throws.
        return childResource[groupPosition];
    }

    @Override
    public HashMap<String, Integer> getChildDataMapper(int groupPosition, int childPosition) {
        return childMapper;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setSelectedChildView(int groupPosition, int childPosition){
        this.selectedChildPosition = childPosition;
        this.selectedGroupPosition = groupPosition;
        // The redraw makes getChildView move the check and refresh the cached JSON.
        notifyDataSetChanged();
    }

    public String getSelectedJsonString(){
        return this.selectedJsonString;
    }

    public AddressViewHelper_ getFormHelper() {
        return formHelper;
    }

    public void setFormHelper(AddressViewHelper_ formHelper) {
        this.formHelper = formHelper;
    }
}
