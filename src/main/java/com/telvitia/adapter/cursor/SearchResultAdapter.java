/*
 * Shows search results as one-line platform list rows; built with no cursor and no auto-requery,
 * it lists nothing until a cursor is passed in through changeCursor or swapCursor.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * One row per product found, showing its name.
 */
public class SearchResultAdapter extends CursorAdapter {

    public SearchResultAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * The cursor must carry a product_name column; its text fills the row's single text view.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(cursor.getString(cursor.getColumnIndex("product_name")));
    }
}
