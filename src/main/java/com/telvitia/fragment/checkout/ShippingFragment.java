/*
 * Runs the shipping-address step. It hosts either a saved-address list or a new-address form in a
 * child container, swaps them with two fading buttons, and drives ShippingService through a chain
 * of local broadcasts. When the service reports ADDRESS_SAVED, the fragment loads the stored
 * address with a one-off CursorLoader and sends it back through saveAddress.
 * SHIPPING_METHOD_FETCHED stores the returned methods in the session for the payment step and asks
 * the activity to advance. state marks that point, and the receiver lives only between onResume
 * and onPause, so broadcasts sent while paused are missed.
 */
package com.telvitia.fragment.checkout;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.telvitia.activity.CheckOutActivity;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.fragment.MainPageFragment;
import com.telvitia.fragment.address.AddressFragment_;
import com.telvitia.fragment.address.FormFragment_;
import com.telvitia.payporte.R;
import com.telvitia.provider.AddressProvider;
import com.telvitia.service.ShippingService;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_shipping)
public class ShippingFragment extends MainPageFragment implements CheckOutActivity.OnFormValidated,
        Loader.OnLoadCompleteListener<Cursor> {
    @ViewById(R.id.button_new_address_action)
    protected AppButton newAddressButton;
    @ViewById(R.id.button_view_address_action)
    protected AppButton addressButton;
    @ViewById(R.id.layout_container)
    protected FrameLayout container;
    @ViewById(R.id.layout_button_container)
    protected FrameLayout buttonContainer;
    @ViewById(R.id.layout_address_option)
    protected LinearLayout optionLayout;
    private FragmentManager fragmentManager;
    /**
     * Scratch rectangle reused by fadeIn and fadeOut so no Rect is allocated per animation.
     */
    private final Rect tmpRect = new Rect();
    /**
     * Both child fragments are created once and reused on every swap, so their state lasts as long
     * as this fragment.
     */
    private final FormFragment_ formFragment = new FormFragment_();
    private final AddressFragment_ addressFragment = new AddressFragment_();
    /**
     * Moves from ACTION_GET_SHIPPING_ADDRESS to ACTION_PROCESS_FINISHED when shipping methods
     * arrive, and back in isValidated.
     */
    private int state = ACTION_GET_SHIPPING_ADDRESS;
    public static final int ACTION_GET_SHIPPING_ADDRESS = 0;
    public static final int ACTION_PROCESS_FINISHED = 2;
    public static final int ADDRESS_PULLED = 200;
    public final static int SHIPPING_METHOD_FETCHED = 1200;
    public final static int ADDRESS_SAVED = 250;
    /**
     * Static, so it is shared by every instance; null means no receiver is currently registered.
     */
    private static AddressReceiver receiver = null;
    private IntentFilter filter;
    public static final int REQUEST_DONE = 933;
    public static final int FRAGMENT_NEW_ADDRESS = 0;
    public static final int FRAGMENT_SELECT_ADDRESS = 1;
    /**
     * Starts on the saved-address list, matching the child that init puts in the container.
     */
    private int currentFragment = FRAGMENT_SELECT_ADDRESS;
    private final static long ANIMATION_DURATION = 300;
    private final static AccelerateDecelerateInterpolator ANIMATION_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    @AfterViews
    @Override
    protected void init() {
        // Reset so a recreated view starts the address flow from the beginning.
        state = ACTION_GET_SHIPPING_ADDRESS;
        // The service's reply comes back as a broadcast handled by AddressReceiver.
        ShippingService.getAddress(getActivity());
        filter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Child manager so the swapped fragments are nested inside this fragment's own container.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_container, addressFragment);
        transaction.commit();
    }

    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return "Shipping";
    }

    /**
     * Form shown and not finished: submits the form and stays. Otherwise, before methods arrive:
     * runs selectAddress and stays. After SHIPPING_METHOD_FETCHED, state is 2, so the call resets
     * it to 0 and returns true.
     */
    @Override
    public boolean isValidated() {
        boolean isValidated = false;
        if (currentFragment == FRAGMENT_NEW_ADDRESS && state != ACTION_PROCESS_FINISHED) {
            formFragment.submit();
        } else if (state == ACTION_GET_SHIPPING_ADDRESS) {
            selectAddress();
        } else {
            state = ACTION_GET_SHIPPING_ADDRESS;
            isValidated = true;
        }
        return isValidated;
    }

    @Click(R.id.button_new_address_action)
    protected void addNewAddress() {
        // The guard keeps repeated taps from re-running the animations and the transaction.
        if (currentFragment != FRAGMENT_NEW_ADDRESS) {
            currentFragment = FRAGMENT_NEW_ADDRESS;
            fadeIn(addressButton, true);
            fadeOut(newAddressButton, true);
            showAddressForm();
            // Hides the keyboard using the window token of a view in this fragment.
            InputMethodManager keyboard = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(addressButton.getWindowToken(), 0);
        }
    }

    @Click(R.id.button_view_address_action)
    public void selectExistingAddress() {
        if (currentFragment != FRAGMENT_SELECT_ADDRESS) {
            currentFragment = FRAGMENT_SELECT_ADDRESS;
            fadeOut(addressButton, true);
            fadeIn(newAddressButton, true);
            showAddressView();
        }
    }

    @Override
    public String getPrimaryAction() {
        return "Payment Method";
    }

    @Override
    public void handleTransferData(Object object) {
    }

    public void showAddressView() {
        // replace rather than add, so only one child fragment sits in the container at a time.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_container, addressFragment);
        transaction.commit();
    }

    private void showAddressForm() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_container, formFragment);
        transaction.commit();
    }

    private void selectAddress() {
        String addressJson = null;
        if (addressJson == null) {
            // Without an address this prompt is shown and the step does not advance.
            Notification.toast(getActivity(), "Please Select a Shipping Address");
        } else {
            AddressEntity addressEntity = new Gson().fromJson(addressJson, AddressEntity.class);
            try {
                ShippingService.saveAddress(getActivity(), addressEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check stops a second registration on a later resume.
        if (receiver == null) {
            receiver = new AddressReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            // Cleared so the next onResume registers a fresh receiver.
            receiver = null;
        }
    }

    private void onProcessFinished(String extraData) {
        if (isResumed()) {
            state = ACTION_PROCESS_FINISHED;
            // The saved-address list has a view only while it is shown instead of the form.
            if (currentFragment == FRAGMENT_SELECT_ADDRESS) {
                addressFragment.hideLoader();
            }
            showButtonContainer();
            // PaymentFragment.setShippingMethod reads this value back to fill its spinner.
            Session.setShippingMethodExtra(extraData);
            ((CheckOutActivity) getActivity()).onNextClicked();
        }
    }

    private class AddressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 3 matches no case, so broadcasts from other steps are ignored.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)) {
                case ADDRESS_SAVED:
                    loadAddress();
                    break;
                case SHIPPING_METHOD_FETCHED:
                    onProcessFinished(intent.getStringExtra("com.telvitia.status.EXTENDED_DATA_EXTRA"));
                    break;
            }
        }
    }

    private void fadeIn(View view, boolean animated) {
        // Starts fully transparent but visible, then animates to opaque; passing false uses a zero
        // duration, so the change is immediate.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.getDrawingRect(tmpRect);
        buttonContainer.offsetDescendantRectToMyCoords(view, tmpRect);
        view.animate()
                .alpha(1.0f)
                .setDuration(animated ? ANIMATION_DURATION : 0)
                .setInterpolator(ANIMATION_INTERPOLATOR)
                .start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fadeOut(final View view, boolean animated) {
        view.getDrawingRect(tmpRect);
        buttonContainer.offsetDescendantRectToMyCoords(view, tmpRect);
        view.animate()
                .alpha(0.0f)
                .setDuration(animated ? ANIMATION_DURATION : 0)
                .setInterpolator(ANIMATION_INTERPOLATOR)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    public void hideButtonContainer() {
        // Animates only alpha; visibility is left unchanged.
        buttonContainer.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).start();
    }

    public void showButtonContainer() {
        buttonContainer.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Sends the first row of the loaded address back to saveAddress; an empty cursor sends
     * nothing, and results that arrive while the fragment is not resumed are ignored.
     */
    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        if (isResumed()) {
            try {
                if (data.moveToFirst()) {
                    ShippingService.saveAddress(getActivity(), new AddressEntity(data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAddress() {
        if (isResumed()) {
            // Loader id passed to the listener; onLoadComplete does not check it.
            final int TOKEN = 950;
            // A new loader is built on each call and started directly, outside the LoaderManager.
            Loader<Cursor> loader = new CursorLoader(getActivity(), AddressProvider.ADDRESS_BULK_CONTENT_URI, null, null, null, null);
            loader.registerListener(TOKEN, this);
            loader.startLoading();
        }
    }
}
