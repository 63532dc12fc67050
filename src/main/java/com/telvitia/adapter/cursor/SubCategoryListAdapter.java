/*
 * Binds sub-category rows from a cursor into a one-line layout that shows the category name.
 * newView inflates the row and stores a ViewHolder under the CategoryListAdapter.LAYOUT_ID tag
 * key. bindView reads that holder back and sets the name. It also stores the row's id, name and
 * child count as a JSON string under CategoryListAdapter.CATEGORY_JSON_DATA and sets the view id
 * to the category id.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;
import com.squareup.picasso.Callback;

import java.util.HashMap;

import org.json.JSONObject;

public class SubCategoryListAdapter  extends CursorAdapter implements Callback {

    private Context context;
    /**
     * Reused by every bindView call; all three keys are overwritten each time and the map is
     * serialized at once, so no value carries over from another row.
     */
    private HashMap<String, String> jsonData;


    public SubCategoryListAdapter(Context context) {
        this(context, null, false);
    }

    public SubCategoryListAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
        jsonData = new HashMap<String, String>();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return createView(inflater);
    }

    private View createView(LayoutInflater inflater) {
        View layoutView = inflater.inflate(R.layout.layout_sub_category_list_item, null);

        View nameTextView = layoutView.findViewById(R.id.category_name);

        ViewHolder holder = new ViewHolder(nameTextView);
        layoutView.setTag(CategoryListAdapter.LAYOUT_ID, holder);

        return layoutView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag(CategoryListAdapter.LAYOUT_ID);

        holder.getTextView().setText(cursor.getString(cursor.getColumnIndex("category_name")));

        // Example: category_id "12", category_name "Shoes" and child_count "3" give
        // {"id":"12","name":"Shoes","count":"3"}; HashMap fixes no key order.
        jsonData.put("id", cursor.getString(cursor.getColumnIndex("category_id")));
        jsonData.put("name", cursor.getString(cursor.getColumnIndex("category_name")));
        jsonData.put("count", cursor.getString(cursor.getColumnIndex("child_count")));
        view.setTag(CategoryListAdapter.CATEGORY_JSON_DATA, new JSONObject(jsonData).toString());
        // category_id must hold a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        view.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    /**
     * Keeps the name view in its own field by overriding the parent holder's accessors, so the
     * constructor's setTextView call stores it here.
     */
    private class ViewHolder extends CategoryListAdapter.ViewHolder {
        private AppTextView nameTextView;

        public ViewHolder() {
        }

        private ViewHolder(View name) {
            setTextView((AppTextView) name);
        }
        @Override
        public AppTextView getTextView() {
            return nameTextView;
        }
        @Override
        public void setTextView(AppTextView textView) {
            this.nameTextView = textView;
        }
    }
}
