/*
 * Lists cart items read-only for order confirmation: newView inflates each item card once and
 * caches its three text views in a ViewHolder tag. bindView then reuses that holder to write the
 * current cursor row's name, formatted price and quantity.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

public class CartConfirmationAdapter extends CursorAdapter{

    public CartConfirmationAdapter(Context context){
        this(context,null);
    }

    /**
     * Automatic requery is always off, and the cursor may be null until one is swapped in.
     */
    public CartConfirmationAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_confirmation_item_card, null);
        AppTextView cartProductName = (AppTextView) view.findViewById(R.id.cart_product_name);
        AppTextView cartProductQty = (AppTextView) view.findViewById(R.id.cart_product_qty);
        AppTextView cartProductPrice = (AppTextView) view.findViewById(R.id.cart_product_price);
        ViewHolder viewHolder = new ViewHolder(cartProductName,cartProductQty,cartProductPrice);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Relies on newView having set a ViewHolder tag; a view inflated anywhere else would fail this
     * cast.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
       ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.getProductName().setText(cursor.getString(cursor.getColumnIndex("product_name")));
        // The price column is read as a double and passed through StoreHelper.formatCurrency,
        // while the quantity is shown as the stored string.
        viewHolder.getProductPrice().setText(StoreHelper.formatCurrency(cursor.getDouble(cursor.getColumnIndex("product_price"))));
        viewHolder.getProductQuantity().setText(cursor.getString(cursor.getColumnIndex("product_qty")));
    }

    /**
     * Holds the three text views found once per inflated card, so binding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        private AppTextView productName;
        private AppTextView productQuantity;
        private AppTextView productPrice;

        ViewHolder(AppTextView productName, AppTextView productQuantity, AppTextView productPrice) {
            this.productName = productName;
            this.productQuantity = productQuantity;
            this.productPrice = productPrice;
        }

        public AppTextView getProductName() {
            return productName;
        }

        public AppTextView getProductQuantity() {
            return productQuantity;
        }

        public AppTextView getProductPrice() {
            return productPrice;
        }
    }
}
