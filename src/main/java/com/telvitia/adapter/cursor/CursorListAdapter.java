package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitia.dataEntity.ListViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Generic cursor adapter. Subclasses map column names to view ids, and each bound view is filled
 * from the matching column according to its widget type.
 */
public abstract class CursorListAdapter extends CursorAdapter{


    protected Context context;
    /**
     * Holds only the cursor given at construction. Later swaps reach the base class, not this
     * field.
     */
    protected Cursor cursor;
    protected LayoutInflater inflater;



    public CursorListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.cursor = c;
        this.context = context;
        setInflater();
    }

    /**
     * retrieve layout inflater instance
     */
    private void setInflater() {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = getItemViewType(cursor.getPosition());
        int res = getViewResourceId(viewType);
        ListViewHolder listViewHolder = getViewHolder(viewType);
        View newView = inflater.inflate(res, parent, false);
        // The view list follows the holder's viewIds order, so bindView pairs entry i with
        // properties[i].
        setDataHolder(newView, listViewHolder.getViewIds());
        return newView;
    }


    // Wrap View Holders into the View Tag
    private void setDataHolder(View newView, int[] viewIds) {
        ArrayList<View> dataHolder;

       dataHolder = new ArrayList<>();

        for (int i = 0; i < viewIds.length; i++) {
            View view = newView.findViewById(viewIds[i]);

            dataHolder.add(view);
        }

        newView.setTag(dataHolder);
    }



    // Retrieve views components and create View Type
    protected HashMap<Integer, ListViewHolder> setViewHolder(int type) {
        int counter = 0;
        int[] viewIds;
        String[] properties;
        Iterator iterator;
        HashMap<Integer, ListViewHolder> viewHolder;

         viewIds = new int[getDataMapper().size()];
         properties = new String[getDataMapper().size()];
        iterator = getDataMapper().keySet().iterator();
         viewHolder = new HashMap<>();

        // Walks the mapper once, filling both arrays in the same step. Names and ids therefore
        // stay paired even though HashMap order is unspecified.
        while (iterator.hasNext()) {
            properties[counter] = iterator.next().toString();
            viewIds[counter] = getDataMapper().get(properties[counter]);
            counter++;
        }
        // The returned map holds only this one type.
        viewHolder.put(type, new ListViewHolder(viewIds, properties));
        return viewHolder;
    }


    // Loop and Hook data object to view components
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int counter, count, index;
        List<View> dataHolder;
            View v;
        count = getViewHolder(getItemViewType(cursor.getPosition())).getViewIds().length;
        dataHolder = (List<View>) view.getTag();

        for (counter = 0; counter < count; counter++) {
            v = dataHolder.get(counter);
            index = cursor.getColumnIndex(getViewHolder(getItemViewType(cursor.getPosition())).getProperties()[counter]);
            // Views missing from the layout and columns missing from the cursor are skipped.
            if (v != null && index > -1) {
                // Values arrive as strings, so image views go through setViewImage and never the
                // Integer path.
                setViews(v , cursor.getString(index));
            }
        }
    }


    // Set Views;
    protected void setViews(View view, Object data){

        // Null data leaves the view untouched. A view of any other kind throws.
        if(data != null){

            // Order matters: CheckBox and other CompoundButtons are TextViews, so they get text
            // here and never reach the Checkable branch.
            if(view instanceof TextView)
                setTextView(view, data);

            else if(view instanceof ImageView)
                setImageView(view, data);

            else if(view instanceof Checkable)
                setCheckable(view, data);

            else{
                throw new IllegalStateException();
            }
        }
    }


    // Set view image
    protected void setImageView( View view, Object data){
        if(!(data instanceof Integer)){
            setViewImage(view, data.toString());
        }else{
            setImageView(view, (Integer) data);
        }
    }


    // Set checkable view
    protected void setCheckable( final View v, Object data){
        if(!(data instanceof Boolean)){
            throw new IllegalStateException(v.getClass().getName()+" should be bound to a Boolean");
        }

        ((Checkable)v).setChecked((Boolean)data);
    }


    // Resolve image source type
    public void setViewImage(View view, String value){
        // A numeric string is taken as a drawable resource id; any other text is parsed as a URI.
        try {
            ((ImageView) view).setImageResource(Integer.parseInt(value));
        }catch(NumberFormatException e){
            ((ImageView)view).setImageURI(Uri.parse(value));
        }
    }


    // Set TextView
    public void setTextView(View view, Object data){
        ((TextView)view).setText(data.toString());
    }


    // Set image from resource
    public void setImageView(View view, Integer value){
        ((ImageView)view).setImageResource(value);
    }



    @Override
    public int getViewTypeCount(){
        // ListView reads this when the adapter is set, so the type map must already be filled.
        // Item types must lie in 0..size-1.
        return getViewTypes().size();
    }

    /*
    * Each member of the HashMap is stored as follows,
    * Map<key, resource ID>,
    * where the key is a string literal representing a data object,
    * the resource ID being equivalent primary key of string literal.
    */
    public abstract HashMap<String, Integer> getDataMapper();

    /*
    * Each member of the ListViewHolder is stored as follows,
    * Map<key, viewObjects>,
    * where key is a unique integer representing any item type,
    * value is the array of int resource ID and string literal.
    */
    public abstract ListViewHolder getViewHolder(int  viewType);


    /*
    * Retrieve a view resource ID
    * according to it's ID in the view type collection
    */
    public abstract int getViewResourceId(int  viewType);


    /*
    * Returns the unique item/resources types in each adapter instance.
    * Each member of the HashMap is stored as follows,
    * Map<key, resourcesID>
    */
    public abstract HashMap<Integer, Integer> getViewTypes();
}
