/*
 * Lists the logged-in user's saved addresses from AddressProvider and saves the tapped one as the
 * shipping address through ShippingService. init attaches the adapter and starts the cursor loader
 * with the progress view shown, and onLoadFinished swaps the new cursor in and brings the list
 * back. A local broadcast receiver, active only between onResume and onPause, forces the loader to
 * reload when a status extra reports addresses received or cleared. Tapping a row assumes the
 * parent fragment is a ShippingFragment.
 */
package com.telvitia.fragment.address;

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
import android.view.View;
import android.widget.AdapterView;

import com.telvitia.adapter.cursor.AddressListAdapter;
import com.telvitia.application.BaseFragment;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.fragment.checkout.ShippingFragment;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.provider.AddressProvider;
import com.telvitia.service.ShippingService;
import com.telvitia.util.graphics.UIUtil;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_address)
public class AddressFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private boolean isLoaded;
    private AddressListAdapter listAdapter;
    @ViewById(R.id.list_address)
    protected  AppListView addressList;
    @ViewById(R.id.loader)
    protected View loaderView;

    /**
     * Loader id passed to initLoader and getLoader; the same id must be used in both so loadData
     * finds the loader started in init.
     */
    public static final int ADDRESS_LOADER = 340;
    /**
     * Status values read from the broadcast's extended-data extra by AddressReceiver.
     */
    public static final int ADDRESS_RECEIVED = 800;
    public static final int ADDRESS_CLEARED = 900;

    private AddressReceiver receiver = new AddressReceiver();

    IntentFilter statusIntentFilter;

    @AfterViews
    @Override
    public void init() {
        listAdapter = new AddressListAdapter(getActivity());
        addressList.setAdapter(listAdapter);
        addressList.setOnItemClickListener(this);
        // initLoader reuses an existing loader with this id if one is already running, so the
        // cursor can arrive without a fresh query.
        getLoaderManager().initLoader(ADDRESS_LOADER, null, this);
        UIUtil.changeEdgeEffect(getActivity(), addressList, R.color.payporte_native);
        // The first view passed is the one shown and the second hidden, so the progress view
        // covers the list until onLoadFinished swaps them back.
        AnimationHelper.showProgress(getActivity(), loaderView,
                addressList);
        // Built here because init runs before onResume, which registers the receiver with this
        // filter.
        statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means broadcasts sent while paused are
        // never seen, so a reload on resume depends on the loader itself.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                statusIntentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public Toolbar getToolBar() {
        return null;
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new CursorLoader(getActivity(),
                AddressProvider.ADDRESS_BULK_CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader,
                               final Cursor data) {
        // A logged-out user gets an empty list, and the progress view shown in init stays visible.
        if (!Session.isUserLoggedIn()) {
            listAdapter.changeCursor(null);
        } else {
            if (listAdapter.getCount() == 0) {
            }
            listAdapter.changeCursor(data);
            AnimationHelper.showProgress(getActivity(), addressList, loaderView);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        listAdapter.changeCursor(null);
    }

    public void hideLoader() {
        AnimationHelper.showProgress(
                Application.getAppContext(), addressList, loaderView);
    }

    /**
     * Rows are read as cursor positions, so the AddressEntity is built from the row at the tapped
     * position.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        ((ShippingFragment)getParentFragment()).hideButtonContainer();
        // A row without a tag is ignored. The adapter's cursor is moved to the row tapped.
        Object tag = view.getTag();
        if (tag != null) {
            Cursor data = (Cursor) parent.getItemAtPosition(position);
            AddressEntity addressEntity = new AddressEntity(data);
            try {
                // On a JSONException only the stack trace is printed and the progress view is not
                // shown.
                ShippingService.saveAddress(getActivity(), addressEntity);
                AnimationHelper.showProgress(getActivity(), loaderView,
                        addressList);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    private void loadData() {
        // Skipped when not resumed; the receiver is unregistered then anyway, so this mainly
        // guards a late delivery.
        if (isResumed()) {
            isLoaded = true;
            // onContentChanged on a started loader makes it query the provider again, which ends
            // in another onLoadFinished call.
            getLoaderManager().getLoader(ADDRESS_LOADER)
                    .onContentChanged();
            AnimationHelper.showProgress(getActivity(), loaderView,
                    addressList);
        }
    }

    private void clearData() {
        if (isResumed()) {
            listAdapter.changeCursor(null);
        }
    }

    public class AddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra yields 3, which matches no case and is ignored.
            int status = intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS",
                    3);
            switch (status) {
                case ADDRESS_RECEIVED:
                // A cleared status also reloads from the provider rather than clearing the adapter
                // directly.
                case ADDRESS_CLEARED:
                    loadData();
                    break;
            }
        }
    }
}
