/*
 * Shows shipping addresses from a cursor as cards: newView inflates an address card layout, and
 * bindView fills its four text fields from the current row, joining pairs of columns into one line
 * each.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.telvitia.fragment.checkout.CartFragment;
import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

public class AddressListAdapter extends CursorAdapter{

    private Context context;
    private CartFragment cartFragment;

    public AddressListAdapter(Context context){
        this(context,null,false);
    }

    /**
     * The cursor may be null here, in which case rows appear only after one is given through
     * changeCursor or swapCursor; autoReQuery is passed straight to CursorAdapter.
     */
    public AddressListAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.layout_address_card, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        AppTextView shippingName = (AppTextView) view.findViewById(R.id.shipping_name);
        AppTextView shippingContact = (AppTextView) view.findViewById(R.id.shipping_contact);
        AppTextView shippingAddress = (AppTextView) view.findViewById(R.id.shipping_address);
        AppTextView shippingRegion = (AppTextView) view.findViewById(R.id.shipping_region);

        // Each pair is joined with ", ", so a phone "P" and an email "E" give "P, E"; string
        // concatenation turns a null column into the text "null".
        String contacts = cursor.getString(cursor.getColumnIndex("phone")) + ", " +
                                    cursor.getString(cursor.getColumnIndex("email"));

        String address = cursor.getString(cursor.getColumnIndex("street")) + ", " +
                cursor.getString(cursor.getColumnIndex("city"));

        String region = cursor.getString(cursor.getColumnIndex("state_name")) + ", " +
                                    cursor.getString(cursor.getColumnIndex("country_name"));

        shippingName.setText(cursor.getString(cursor.getColumnIndex("name")));
        shippingContact.setText(contacts);
        shippingAddress.setText(address);
        shippingRegion.setText(region);

        // The tag keeps the cursor object itself, not a copy of the row, so the position it points
        // at follows later binds.
        view.setTag(cursor);
    }
}
