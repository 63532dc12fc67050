/*
 * Runs the final checkout step: it lists cart rows with a positive quantity, shows the totals and
 * shipping address handed over by the previous step, and places a cash-on-delivery order when the
 * activity asks it to validate. init wires the adapter, starts the cart cursor loader, creates the
 * progress dialog and registers a local broadcast receiver. isValidated shows the spinner and
 * starts the order on a background thread, and the service's reply comes back as a broadcast that
 * the receiver routes by status code. On success the cart table is emptied and the activity goes
 * back. On failure only the dialog is dismissed.
 */
package com.telvitia.fragment.checkout;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvitia.activity.CheckOutActivity;
import com.telvitia.adapter.cursor.CartConfirmationAdapter;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.fragment.MainPageFragment;
import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.R;
import com.telvitia.service.CheckoutService;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_confirmation)
public class ConfirmationFragment extends MainPageFragment implements CheckOutActivity.OnFormValidated,
        LoaderManager.LoaderCallbacks<Cursor> {
    @ViewById(R.id.bought_items)
    protected ListView listView;
    @ViewById(R.id.shipping_address)
    protected AppTextView shippingAddress;
    @ViewById(R.id.standard_shipping)
    protected AppTextView shippingCost;
    @ViewById(R.id.grand_total)
    protected AppTextView grandTotal;
    /**
     * Created in setGlobalVariables and fed only by loader 10 through onLoadFinished and
     * onLoaderReset.
     */
    CartConfirmationAdapter cartConfirmationAdapter;
    /**
     * Registered in init and unregistered both after a successful order and in onDestroyView.
     */
    PlacedOrderReceiver placedOrderReceiver;
    ProgressDialog progressDialog;
    /**
     * Compared against the "com.telvitia.status.EXTENDED_DATA_STATUS" extra. The checkout steps all
     * listen on the same action, so these values must not clash with the other steps' codes (37,
     * 65, 200, 250, 1200).
     */
    public static final int ORDER_SUCCESSFUL = 53;
    public static final int ORDER_FAILED = 69;

    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return "Confirmation";
    }

    @Override
    @AfterViews
    protected void init() {
        // Must run before loadItems, because onLoadFinished calls changeCursor on the adapter and
        // would hit a null adapter otherwise.
        setGlobalVariables();
        loadItems();
        IntentFilter filter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");
        // Same action and category as the other checkout steps, so this receiver also sees their
        // broadcasts and relies on the status codes being distinct.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        placedOrderReceiver = new PlacedOrderReceiver();
        // Created before the receiver is registered, so either result handler finds a dialog to
        // dismiss.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(placedOrderReceiver, filter);
    }

    private void setGlobalVariables() {
        cartConfirmationAdapter = new CartConfirmationAdapter(getActivity());
        // Looks up the same id the annotation injects and attaches the adapter to it.
        listView = (ListView) getView().findViewById(R.id.bought_items);
        listView.setAdapter(cartConfirmationAdapter);
    }

    private void loadItems() {
        // Id 10 is the one onLoadFinished checks; initLoader reuses an existing loader with this
        // id instead of creating a new one.
        getLoaderManager().initLoader(10, null, this);
    }

    /**
     * Reads fee.v2.grand_total and fee.v2.shipping_hand from the transferred object. Any exception
     * inside the try, such as a non-numeric amount, is swallowed and stops the remaining updates;
     * for example a bad grand_total leaves shipping cost and address unchanged.
     */
    private void setTotalViews(JSONObject jsonObject) {
        jsonObject = JSONUtil.getJSONObjectFromJSONObject(jsonObject, "fee");
        jsonObject = JSONUtil.getJSONObjectFromJSONObject(jsonObject, "v2");
        try {
            grandTotal.setText(formatCurrency(JSONUtil.getStringFromJSONObject(jsonObject, "grand_total")));
            shippingCost.setText(formatCurrency(JSONUtil.getStringFromJSONObject(jsonObject, "shipping_hand")));
            // The address is stored in the session as JSON and parsed with Gson; a null result
            // leaves the address view as it was.
            AddressEntity addressEntity = new Gson().fromJson(Session.getSelectedShippingAddress(), AddressEntity.class);
            if (addressEntity != null) {
                // Bold name, a blank line, then phone with email, street with city, and state with
                // country on separate lines.
                String address = String.format("<strong>%s</strong><br/><br/>%s, %s<br/> %s, %s<br/>%s, %s", addressEntity.getName(),
                        addressEntity.getPhone(), addressEntity.getEmail(), addressEntity.getStreet(), addressEntity.getCity(),
                        addressEntity.getState_name(), addressEntity.getCountry_name());
                shippingAddress.setText(Html.fromHtml(address));
            }

        } catch (Exception e) {
        }
    }

    /**
     * A null amount is shown as a formatted zero; "1500.5" becomes 1500.5 before formatting, and a
     * non-numeric string throws NumberFormatException, which setTotalViews catches.
     */
    private String formatCurrency(String value) {
        if (value == null) {
            value = "0";
        }
        return StoreHelper.formatCurrency(Double.parseDouble(value));
    }

    private void onOrderProcessed(String message) {
        // A result that arrives while the fragment is not resumed is ignored, and the receiver
        // stays registered.
        if (isResumed()) {
            // Unregistered first so no later status reaches this fragment while it leaves; the
            // delete with no selection removes every cart row.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(placedOrderReceiver);
            getActivity().getContentResolver().delete(ProviderUtil.CART_TABLE_CONTENT_URI, null, null);
            getActivity().onBackPressed();
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses the progress and shows the failure message. The cart is kept, and the receiver
     * keeps listening for the next attempt.
     */
    private void onRequestFailed() {
        if (isResumed()) {
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.order_failure_message), Toast.LENGTH_LONG).show();
        }
    }

    @Background
    protected void addPaymentMethodInBackground() {
        CheckoutService.startActionPlaceOrder(getActivity(), getPaymentJSONObject());
    }

    /**
     * Fixed payload: payment_method CASHONDELIVERY and condition "1". The catch only logs.
     */
    private JSONObject getPaymentJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payment_method", "CASHONDELIVERY");
            jsonObject.put("condition", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void parsePaymentMethod(JSONObject jsonObject) {
        // Takes the first entry of the "message" array, shows it, then clears the checkout
        // session.
        String message = JSONUtil.getStringFromJSONArray(JSONUtil.getJSONArrayFromJSONObject(jsonObject, "message"), 0);
        Notification.toast(message);
        Session.clearCheckoutSession(getActivity());
    }

    @Override
    public boolean isValidated() {
        // Returns false so the activity stays on this step; leaving it happens in onOrderProcessed
        // through onBackPressed.
        showProgressDialog();
        addPaymentMethodInBackground();
        return false;
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(R.string.order_placment_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    public String getPrimaryAction() {
        return "Place Order";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows with zero quantity stay in the table but are not listed.
        String where = "product_qty > 0";
        return new CursorLoader(getActivity(), ProviderUtil.CART_TABLE_CONTENT_URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ignores any other loader id reported to this callback.
        if (loader.getId() == 10) {
            cartConfirmationAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter no longer holds the loader's data.
        cartConfirmationAdapter.changeCursor(null);
    }

    /**
     * Unregisters the receiver that init registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(placedOrderReceiver);
        super.onDestroyView();
    }

    @Override
    public void handleTransferData(Object object) {
        // The object must be a JSONObject; any other type throws ClassCastException here.
        setTotalViews((JSONObject) object);
    }

    private class PlacedOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 3 matches neither case, so broadcasts without the extra, and those
            // carrying other steps' codes, are ignored.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)) {
                case ORDER_SUCCESSFUL:
                    onOrderProcessed(intent.getStringExtra("com.telvitia.status.EXTENDED_DATA_EXTRA"));
                    break;
                case ORDER_FAILED:
                    onRequestFailed();
                    break;
            }
        }
    }
}
