/*
 * Lets the user pick a shipping method from the list kept in the session, sends the choice to
 * ShippingService, and moves checkout on once the service broadcasts a result. The step has two
 * states: in the first, isValidated sends the selection and returns false. On
 * SHIPPING_METHOD_SAVED the receiver sets status to ACTION_DONE, passes the first returned JSON
 * object to the activity and calls onNextClicked, so a later isValidated returns true.
 * SHIPPING_METHOD_NOT_SAVED restores the content and shows an error, leaving status unchanged so
 * the user can retry.
 */
package com.telvitia.fragment.checkout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telvitia.activity.CheckOutActivity;
import com.telvitia.adapter.arraylist.ShippingMethodListAdapter;
import com.telvitia.fragment.MainPageFragment;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.helper.ParserHelper;
import com.telvitia.payporte.R;
import com.telvitia.service.ShippingService;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.sessions.Session;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_payment)
public class PaymentFragment extends MainPageFragment implements CheckOutActivity.OnFormValidated {
    @ViewById(R.id.spinner_shipping_method)
    protected Spinner shippingMethodSpinner;
    @ViewById(R.id.coupon_code_text)
    protected EditText couponCodeText;
    @ViewById(R.id.cash_on_delivery)
    protected LinearLayout cashOnDeliveryCheckBox;
    @ViewById(R.id.scrollview_content)
    protected View contentView;
    @ViewById(R.id.loader)
    protected View loaderView;
    private ShippingMethodListAdapter shippingMethodAdapter;
    private static final int ACTION_SAVE_SHIPPING_METHOD = 1;
    private static final int ACTION_DONE = 3;
    /**
     * Starts at ACTION_SAVE_SHIPPING_METHOD; only onProcessFinished changes it, to ACTION_DONE.
     */
    private int status = ACTION_SAVE_SHIPPING_METHOD;
    /**
     * Shares the broadcast action with the other steps, so these codes must not clash with theirs.
     */
    public static final int SHIPPING_METHOD_SAVED = 37;
    public static final int SHIPPING_METHOD_NOT_SAVED = 65;
    /**
     * Created with the fragment, registered in init, unregistered in onProcessFinished and
     * onDestroyView.
     */
    private UpdateReceiver receiver = new UpdateReceiver();

    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return "Payment";
    }

    @Override
    @AfterViews
    protected void init() {
        IntentFilter filter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        shippingMethodAdapter = new ShippingMethodListAdapter(getActivity());
        // The adapter starts empty; setShippingMethod fills it.
        shippingMethodSpinner.setAdapter(shippingMethodAdapter);
    }

    /**
     * Reads the shipping-method JSON that ShippingFragment stored in the session and replaces the
     * spinner's items; it does nothing when the fragment is not resumed or nothing is stored.
     */
    public void setShippingMethod() {
        if (isResumed() && Session.getShippingMethodExtra() != null) {
            JSONArray jsonArray = JSONUtil.getJSONArray(Session.getShippingMethodExtra());
            List<HashMap<String, String>> shippingMethods = ParserHelper.getListOfShippingMethods(jsonArray);
            shippingMethodAdapter.changeHashMap(shippingMethods);
        }
    }

    /**
     * Copies only s_method_id and s_method_code; a key missing from the map gives null, and
     * JSONObject.put with null leaves that key out.
     */
    private JSONObject getShippingMethodJSONObject(HashMap<String, String> shippingMethod) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_method_id", shippingMethod.get("s_method_id"));
            jsonObject.put("s_method_code", shippingMethod.get("s_method_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public boolean isValidated() {
        boolean proceed = true;
        switch (status) {
            case ACTION_SAVE_SHIPPING_METHOD:
                // Shows the loader in place of the content; the result handlers call the same
                // helper with the views swapped to restore the content.
                AnimationHelper.showProgress(getActivity(), loaderView, contentView);
                int selectedPosition = shippingMethodSpinner.getSelectedItemPosition();
                HashMap<String, String> shippingMethod = shippingMethodAdapter.getItem(selectedPosition);
                JSONObject jsonObject = getShippingMethodJSONObject(shippingMethod);
                ShippingService.saveShippingMethod(getActivity(), jsonObject);
                // Keeps the activity on this step until the service's broadcast arrives.
                proceed = false;
                break;
            // Reached after onProcessFinished, so the activity may advance.
            case ACTION_DONE:
                break;
        }
        return proceed;
    }

    /**
     * Unregisters the receiver that init registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public String getPrimaryAction() {
        return "Confirmation";
    }

    @Override
    public void handleTransferData(Object object) {
    }

    /**
     * extraData is expected to be a JSON array whose first element is passed on; if parsing throws
     * JSONException, for example on an empty array where get(0) fails, null is passed instead.
     */
    private void onProcessFinished(String extraData) {
        if (isResumed()) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            JSONObject jsonObject = null;
            try {
                JSONArray jsonArray = new JSONArray(extraData);
                jsonObject = (JSONObject) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before onNextClicked so the isValidated call that follows returns true.
            status = ACTION_DONE;
            AnimationHelper.showProgress(getActivity(), contentView, loaderView);
            ((CheckOutActivity) getActivity()).setFragmentTransferData(jsonObject);
            ((CheckOutActivity) getActivity()).onNextClicked();
        }
    }

    private void onRequestFailed() {
        if (isResumed()) {
            AnimationHelper.showProgress(getActivity(), contentView, loaderView);
            Notification.toast(getActivity(), getResources().getString(R.string.order_error_string));
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 3 matches no case, so broadcasts from other steps are ignored.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)) {
                case SHIPPING_METHOD_SAVED:
                    onProcessFinished(intent.getStringExtra("com.telvitia.status.EXTENDED_DATA_EXTRA"));
                    break;
                case SHIPPING_METHOD_NOT_SAVED:
                    onRequestFailed();
                    break;
            }
        }
    }
}
