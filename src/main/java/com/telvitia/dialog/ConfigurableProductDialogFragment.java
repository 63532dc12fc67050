/*
 * Shows a modal dialog with one spinner per option group of a configurable product and adds the
 * product to the cart with the chosen values. show stores the product id, context and options
 * JSON; init, run once the views exist, groups the JSON by option_type_id into spinners and
 * registers a local receiver for the cart update action. Apply collects each spinner's selected
 * JSON text, shows the loader and calls CartService.addToCart; the receiver then reports the
 * status to the host activity and dismisses. Pausing dismisses the dialog, and onDestroyView
 * unregisters the receiver.
 */
package com.telvitia.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvitia.activity.ProductDetailActivity;
import com.telvitia.adapter.arraylist.OptionSpinnerAdapter;
import com.telvitia.application.BaseDialogFragment;
import com.telvitia.dataEntity.ConfigurableProduct;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.payporte.R;
import com.telvitia.service.CartService;
import com.telvitia.views.AppEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.dialog_configuration)
public class ConfigurableProductDialogFragment extends BaseDialogFragment {

    @ViewById(R.id.form_holder)
    protected View formHolderView;

    @ViewById(R.id.loader)
    protected View loaderView;

    @ViewById(R.id.config_container)
    protected LinearLayout container;

    @ViewById(R.id.product_quantity)
    protected AppEditText editText;

    /**
     * Context given to show; spinners and adapters are built with it rather than with
     * getActivity().
     */
    private Context context;

    private FragmentActivity fragmentActivity;

    /**
     * Maps each option_type_id, as a string, to the ConfigurableProduct values in that group.
     */
    private HashMap<String, List> optionIds;

    private String productId;

    /**
     * Group keys in first-seen order, since the HashMap keeps none; spinner i shows the group of
     * key i.
     */
    private List optionKeys;

    /**
     * Raw options JSON array given to show and parsed in init.
     */
    private String jsonOptions;

    private CartUpdateReceiver cartReceiver;

    @AfterViews
    protected void init() {
        this.setCancelable(false); // Not to cancel the dialog with touch outside.
        // Drops spinners from an earlier view so groups are not added twice.
        container.removeAllViews();
        // Without options JSON no spinners are built; a malformed array is only logged and leaves
        // no spinners, because addOptions runs only after the whole array parses.
        if (jsonOptions != null)
            try {
                bindViews(jsonOptions);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // Listens for the locally broadcast cart update action; the matching unregister is in
        // onDestroyView.
        cartReceiver = new CartUpdateReceiver();
        IntentFilter cartIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_UPDATE_CART");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartReceiver, cartIntentFilter);
    }


    @Click(R.id.btn_cancel)
    protected void onCancel() {
        this.dismiss();
    }

    @Click(R.id.btn_apply)
    protected void onApply() {
        // A null or "0" product id makes Apply do nothing and leaves the dialog open.
        if (productId != null && !"0".equalsIgnoreCase(productId)) {
            List options = getOptions();
            // Quantity is passed as the raw field text, with no numeric check here.
            String quantity = String.valueOf(editText.getText());
            // Swaps the form for the loader; the dialog stays open until the receiver gets the
            // cart update.
            AnimationHelper.showProgress(getActivity(), loaderView, formHolderView);
            CartService.addToCart(getActivity(), String.valueOf(productId), quantity, options);
        }
    }

    private List getOptions() {
        List options = new ArrayList();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child is a Spinner, because addOptions is the only code that adds to the
            // container.
            Spinner spinner = (Spinner) container.getChildAt(i);
            // Reads the product_json view inside the selected item's layout; container order
            // follows optionKeys, so options come back in group order.
            TextView textView = (TextView) spinner.getSelectedView().findViewById(R.id.product_json);
            setFields(options, textView);
        }
        return options;
    }

    private void setFields(List fields, TextView textView) {
        CharSequence value = textView.getText();
        // Empty or missing text adds nothing, so the list can be shorter than the number of
        // spinners.
        if (value != null && !"".equals(value)) {
            fields.add(String.valueOf(value));
        }
    }

    public void show(FragmentActivity activity, String productId, String tag, Context context, String jsonOptions) {
        this.context = context;
        this.productId = productId;
        this.fragmentActivity = activity;
        // show() only schedules the fragment transaction, so jsonOptions set on the next line is
        // in place before init runs.
        this.show(activity.getSupportFragmentManager(), tag);
        this.jsonOptions = jsonOptions;
    }

    private void bindViews(String options) throws JSONException {
        optionIds = new HashMap<>();
        optionKeys = new ArrayList();
        // Throws JSONException if the text is not a JSON array or an entry lacks option_type_id.
        JSONArray arr = new JSONArray(options);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            // Example: entries with option_type_id 5, 7, 5 give keys ["5", "7"], two values in
            // group 5 and one in group 7, hence two spinners.
            String key = String.valueOf(obj.get("option_type_id"));
            if (optionIds.get(key) == null) {
                optionKeys.add(key);
                optionIds.put(key, new ArrayList());
            }
            optionIds.get(key).add(getConfigurableProduct(obj.toString()));
        }
        addOptions();
    }

    private ConfigurableProduct getConfigurableProduct(String json) {
        ConfigurableProduct product = new Gson().fromJson(json, ConfigurableProduct.class);
        // Keeps the entry's own JSON text next to the parsed fields.
        product.setJsonString(json);
        return product;
    }

    private void addOptions() throws JSONException {
        // optionIds and optionKeys grow together in bindViews, so their sizes match and index i
        // names one group.
        for (int i = 0; i < optionIds.size(); i++) {
            String key = String.valueOf(optionKeys.get(i));
            Spinner spinner = new Spinner(context);
            OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(context, R.layout.layout_spinner_config);
            optionSpinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_config_dropdown);
            spinner.setAdapter(optionSpinnerAdapter);
            Object[] optionHolder = optionIds.get(key).toArray();
            optionSpinnerAdapter.addAll(optionHolder);
            optionSpinnerAdapter.notifyDataSetChanged();
            // With no container the spinner is built but not shown, and getOptions then finds no
            // options.
            if (container != null)
                container.addView(spinner);
        }
    }


    private class CartUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts while not resumed; the host activity must be a
            // ProductDetailActivity for the cast below.
            if (isResumed()) {
                // Falls back to 3 when the broadcast carries no status extra.
                int status = intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3);
                ((ProductDetailActivity) getActivity()).showNetworkResponse(status);
                dismiss();
            }
        }
    }

    /**
     * Unregisters the receiver that init registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The dialog is not kept across a pause; once paused, a later cart update is ignored
        // because isResumed is false.
        dismiss();
        super.onPause();
    }
}
