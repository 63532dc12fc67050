/*
 * Shows the cart rows whose product_qty is above zero, loaded by a CursorLoader from the cart
 * table, and sums their units and cost into the header and into Session. Each row's menu opens an
 * ArchMenuWindow whose buttons edit, view or delete that item, using the values in the row view's
 * tag. Delete writes quantity 0 and forces a reload, which drops the row. Edit opens
 * CartEditDialog, which writes the new quantity and stays on its progress view until an
 * ACTION_UPDATE_CART broadcast makes UpdateReceiver dismiss it and reload. As the checkout form,
 * the cart validates only when the list shows at least one row.
 */
package com.telvitia.fragment.checkout;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telvitia.activity.CheckOutActivity;
import com.telvitia.adapter.cursor.CartListAdapter;
import com.telvitia.application.BaseDialogFragment;
import com.telvitia.fragment.MainPageFragment;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.Constants;
import com.telvitia.payporte.R;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppTextView;
import com.telvitia.widget.ArchMenuWindow;
import com.telvitia.widget.CartItemMenuLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_cart)
public class CartFragment extends MainPageFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, CheckOutActivity.OnFormValidated,
        ArchMenuWindow.OnArchMenuClickListener{

    @ViewById(R.id.cart_items)
    protected ListView cartListView;

    @ViewById(R.id.cart_count)
    protected AppTextView cartCount;

    @ViewById(R.id.cart_total)
    protected AppTextView cartTotal;

    @ViewById(R.id.loader)
    protected View loaderView;

    /**
     * Replaced by a new window on each menu click that finds no window showing; the one built in
     * init serves only that first isShowing check.
     */
    private ArchMenuWindow archMenuWindow;

    private CartListAdapter cartListAdapter;

    /**
     * Groups thousands and keeps up to two decimal places, e.g. 1234567.5 becomes "1,234,567.5" in
     * an English locale.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    private CartEditDialog cartEditDialog;

    /**
     * Registered in init and unregistered in onDestroyView, so it is live only while the view
     * exists.
     */
    private UpdateReceiver updateReceiver;


    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return "Shopping Cart";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    @AfterViews
    protected void init() {

        // A single dialog instance is reused for every edit; the tag passed to show carries that
        // edit's values.
        cartEditDialog = new CartEditDialog();

        archMenuWindow = new ArchMenuWindow(getActivity());

        cartListAdapter = new CartListAdapter(getActivity());

        cartListAdapter.setCartFragment(this);

        cartListAdapter.setOnMenuClickListener(this);

        cartListView.setAdapter(cartListAdapter);

        // Loader id 0 is used throughout; deleteCartItem and UpdateReceiver rely on that same id.
        loadCartItems();

        updateReceiver = new UpdateReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_UPDATE_CART");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, statusIntentFilter);

    }

    private void loadCartItems(){
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Rows set to quantity 0 by delete or edit fall out of this query, which is how they
        // disappear from the list.
        String clause = "product_qty > 0";

       return new CursorLoader(getActivity(), ProviderUtil.CART_TABLE_CONTENT_URI, null, clause, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            // Both totals are sums over the cursor. For 2 units at 1500 and 1 at 300.5, quantity
            // is 3 and amount is 3300.5, shown as "3 item(s) / " and "Total Cost " plus the symbol
            // and "3,300.5".
            int quantity = 0;
            double amount = 0;

            if(data.moveToFirst()) {

                do {
                    int product_qty = data.getInt(data.getColumnIndex("product_qty"));

                    quantity += data.getInt(data.getColumnIndex("product_qty"));

                    double product_price = data.getDouble(data.getColumnIndex("product_price"));

                    amount += (product_qty * product_price);

                } while (data.moveToNext());

            }

            cartCount.setText(quantity+" item(s) / ");
            cartTotal.setText("Total Cost "+(Constants.NAIRA_UNICODE_SYMBOL + decimalFormat.format(amount)));

            // The adapter takes the same cursor after the totals loop, so it starts from wherever
            // the loop left the cursor position.
            cartListAdapter.changeCursor(data);

            // Stores the total unit count, e.g. 3 for the example above, not the number of
            // distinct rows.
            Session.setCartQty(quantity);

        if(quantity != 0) {
            // With items, the list is passed first only when the loader view is still visible;
            // otherwise the views are left as they are.
            if (loaderView.getVisibility() == View.VISIBLE)
                AnimationHelper.showProgress(getActivity(), cartListView, loaderView);

        }else if(quantity == 0)
            AnimationHelper.showProgress(getActivity(), loaderView, cartListView);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cartListAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {

        // Ignores clicks while a menu is open, so at most one menu window is shown by this method
        // at a time.
        if(!archMenuWindow.isShowing()) {

            // The tag is the row's HashMap of cart values; onMenuClick reads the same keys.
            HashMap tag = (HashMap) v.getTag();

            archMenuWindow = new ArchMenuWindow(getActivity());

            CartItemMenuLayout menuLayout = new CartItemMenuLayout(archMenuWindow);

            menuLayout.addChildViews(tag);

            // Placed at offset 0,0 relative to the clicked view's window.
            archMenuWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

            archMenuWindow.setOnArchMenuClickListener(this);

        }
    }

    @Override
    public boolean isValidated() {

        //Handle validation

        boolean result = true;

        // Counts the row views currently laid out, not the cursor rows, so an empty list fails
        // with a toast.
        if(cartListView.getChildCount() == 0){
            result = false;
            Notification.toast(getActivity(), "No Item in Cart");
        }


        return result;
    }

    @Override
    public String getPrimaryAction() {
        return "Checkout";
    }

    @Override
    public void handleTransferData(Object o) {

    }

    @Override
    public void onMenuClick(View v) {

        HashMap tag = (HashMap) v.getTag();

        //Attain tag values
        String cart_item_id = String.valueOf(tag.get("cart_id"));
        // Product id and quantity are parsed strictly; the maximum goes through maxQuantity, which
        // tolerates bad input.
        int product_id = Integer.parseInt( String.valueOf(tag.get("product_id")));

        int cart_quantity = Integer.parseInt(String.valueOf(tag.get("product_qty")));
        // A maximum that fails to parse becomes 5.
        int max_quantity = maxQuantity(String.valueOf(tag.get("product_max_qty")), 5);


        switch (v.getId()){

            case CartItemMenuLayout.editButtonId:

                // A stored maximum of 0, such as "0.0", is also treated as 5, so an edit always
                // allows at least 5 units.
                if(max_quantity==0)
                    max_quantity = 5;

                editCartItem(cart_item_id, cart_quantity, max_quantity);

                break;

            case CartItemMenuLayout.viewButtonId:

                viewCartItem(product_id);

                break;

            case CartItemMenuLayout.deleteButtonId:

                deleteCartItem(cart_item_id);

                break;
        }
    }

    private int maxQuantity(String qty, int def){

        try{
            // The maximum is stored as a REAL, so it reads as e.g. "10.0".
            return (int) Double.parseDouble(qty);
        }catch (Exception e){
            // Any parse failure, including a null stored as "null", falls back to def.
            return def;
        }

    }

    private void viewCartItem(int product_id) {

        ((CheckOutActivity)getActivity()).openProductDetails(product_id);

    }

    private void deleteCartItem(String cart_item_id){

        // Deletion only sets the quantity to 0; the row stays in the table and is dropped by the
        // product_qty > 0 filter on reload.
        ContentValues values = new ContentValues();

        values.put("product_qty", "0");

        Application.getAppContext().getContentResolver().update(
                ProviderUtil.CART_LIST_TABLE_CONTENT_URI,
                values,
                "cart_item_id = ?",
                new String[]{cart_item_id}
        );

        //Force the loader to reload the cart
        getLoaderManager().getLoader(0).onContentChanged();

    }

    private void editCartItem(String cart_item_id, int cart_qty, int max_qty){

       // Packs the values into the dialog tag: item "17" with quantity 2 and maximum 10 gives
       // "17;2;10", which getParams splits back.
       cartEditDialog.show(getFragmentManager(), cart_item_id+";"+cart_qty+";"+max_qty);

    }

    /**
     * Unregisters the receiver that init registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    private class UpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only an edit in progress is dismissed; the dialog cannot be cancelled by the user,
            // so this broadcast or its cancel button are the only ways it closes.
            if(cartEditDialog.isVisible()){
                cartEditDialog.dismiss();
                getLoaderManager().restartLoader(0, null, CartFragment.this);
            }

            // Reloads again whenever the fragment is visible, even if the branch above already
            // restarted the loader.
            if(isVisible())
                loadCartItems();
        }
    }

    public static class CartEditDialog extends BaseDialogFragment implements View.OnClickListener{

        private View contentView, formView, loaderView;

        private EditText quantityField;

        private Button applyButton, cancelButton;

        /**
         * Strings split from the dialog tag; maxQuantity comes from an int, so parseInt in
         * applyChanges accepts it.
         */
        private String id, quantity, maxQuantity;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Not cancelable, so back or an outside touch does not close it; only the cancel
            // button or UpdateReceiver dismiss it.
            setCancelable(false);
            contentView = inflater.inflate(R.layout.dialog_configuration, container, false);

            formView = contentView.findViewById(R.id.form_holder);
            loaderView = contentView.findViewById(R.id.loader);
            quantityField = (EditText) contentView.findViewById(R.id.product_quantity);
            applyButton = (Button) contentView.findViewById(R.id.btn_apply);
            cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);

            getParams();

            return contentView;
        }

        // The dialog tag holds "id;quantity;maxQuantity"
        private void getParams() {

            String[] tagStrings = String.valueOf(getTag()).split(";");

            id = tagStrings[0];
            // Indexes 0 to 2 require the tag to hold all three parts, as editCartItem builds it.
            quantity = tagStrings[1];
            maxQuantity = tagStrings[2];

            quantityField.setText(quantity);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    dismiss();
                    break;

                case R.id.btn_apply:
                    applyChanges();
                    break;
            }
        }

        @Override
        public void onResume() {
            // Re-reading on resume resets the field to the tagged quantity each time the dialog
            // comes back.
            getParams();
            super.onResume();
        }

        private void applyChanges(){

            String value = String.valueOf(quantityField.getText());

            // Empty or non-numeric input is refused like a quantity over the maximum. A quantity at
            // or below the maximum passes, including 0, which then hides the row like a delete.
            if (!value.matches("[0-9]{1,9}") || Integer.parseInt(maxQuantity) < Integer.parseInt(value))
                Notification.toast(getActivity(), "This quantity not available for this product");
            else {

                ContentValues values = new ContentValues();

                values.put("product_qty", value);

                //Transition to progress layout
                AnimationHelper.showProgress(getActivity(), loaderView, formView);

                // Writes through the cart list URI, keyed on cart_item_id, the same path
                // deleteCartItem uses.
                Application.getAppContext().getContentResolver().update(
                        ProviderUtil.CART_LIST_TABLE_CONTENT_URI,
                        values,
                        "cart_item_id = ?",
                        new String[]{id}
                );
            }
        }
    }
}
