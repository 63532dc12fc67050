/*
 * Renders each product map as a confirmation card showing its name, quantity and price. The maps
 * are held both in productList, which getView, getCount and getHashMap read, and in the base
 * adapter. changeHashMap swaps both and then redraws. The context-only constructor leaves
 * productList null, so the count is 0 until data arrives.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

import java.util.HashMap;
import java.util.List;

public class ConfirmationListAdapter extends ArrayAdapter<HashMap<String, String>> {
    List<HashMap<String, String>> productList;
    private int currentPosition = -1;

    public ConfirmationListAdapter(Context context) {
        this(context, 0);
    }

    ConfirmationListAdapter(Context context, int resource) {
        super(context, resource);
    }

    ConfirmationListAdapter(Context context, int resource, List<HashMap<String, String>> productList) {
        this(context, resource, 0, productList);
    }

    ConfirmationListAdapter(Context context, int resource, int textViewResourceId, List<HashMap<String, String>> productList) {
        super(context, resource, textViewResourceId, productList);
        this.productList = productList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh card is inflated on every call and convertView is ignored, so no row view is
        // reused.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirmation_item_card, null);
        AppTextView productName = (AppTextView) itemView.findViewById(R.id.cart_product_name);
        // HashMap.get returns null when a map lacks the key, so a product without that entry gets
        // null text.
        productName.setText((productList.get(position).get("product_name")));
        AppTextView productQty = (AppTextView) itemView.findViewById(R.id.cart_product_qty);
        productQty.setText((productList.get(position).get("product_qty")));
        AppTextView productPrice = (AppTextView) itemView.findViewById(R.id.cart_product_price);
        productPrice.setText((productList.get(position).get("product_price")));
        return itemView;
    }

    public int getCount() {
        if (productList == null)
            return 0;
        else
            return productList.size();
    }

    /**
     * Unlike AddressListAdapter.getHashMap there is no empty check: productList must be set and
     * position must be within 0..size-1.
     */
    public HashMap<String, String> getHashMap(int position) {
        return productList.get(position);
    }

    public synchronized void changeHashMap(List<HashMap<String, String>> newProductList) {
        // Clearing comes first, so the base items hold only the new list. Reassigning productList
        // keeps getCount and getView on the same data.
        super.clear();
        super.addAll(newProductList);
        this.productList = newProductList;
        notifyDataSetChanged();
    }
}
