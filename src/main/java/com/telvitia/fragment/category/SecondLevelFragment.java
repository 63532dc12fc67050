/*
 * Lists the child categories of one category id, read by a CursorLoader from the category table
 * where parent_id equals that id. When online, init and changeContent start
 * CategoryNavigationService with the id, and a local broadcast whose status extra equals the
 * current id restarts the loader so newly stored rows appear. When offline, the loader is started
 * once the activity is created and shows the rows already stored. changeContent lets the host
 * activity switch to another id without recreating the fragment, and tapping a row broadcasts that
 * row's tagged data.
 */
package com.telvitia.fragment.category;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.telvitia.activity.MainActivity;
import com.telvitia.adapter.cursor.CategoryListAdapter;
import com.telvitia.adapter.cursor.SubCategoryListAdapter;
import com.telvitia.application.BaseFragment;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.helper.BroadcastNotifier;
import com.telvitia.payporte.R;
import com.telvitia.service.CategoryNavigationService;
import com.telvitia.util.connectivity.InternetConnectivity;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.views.AppListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category_list)
public class SecondLevelFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, MainActivity.OnFragmentContentChanged {

    /**
     * Loader id within the loader manager it is registered with; onDetach destroys this same id
     * through the activity's loader manager.
     */
    private static final int SUB_CATEGORY_LOADER = 300;

    /**
     * Key under which the category id travels as an int, in fragment arguments, in change bundles
     * and in the service intent.
     */
    public static final String EXTRA_STRING_KEY = "com.telvitia.extra.EXTRA_STRING_KEY";

    private BroadcastReceiver broadcastReceiver;


    private LoaderManager loaderManager;

    @ViewById(R.id.sub_category_list)
    protected AppListView listView;

    @ViewById(R.id.loader)
    protected View loaderView;

    private SubCategoryListAdapter listAdapter;


    private Intent serviceIntent;


    /**
     * Parent id used by the query; it stays 0 when neither the arguments nor a change bundle
     * supply one, so rows with parent_id 0 are then listed.
     */
    private int categoryId = 0;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loaderManager = getLoaderManager();

        // The load starts here only when offline; when online the first load waits for the service
        // broadcast that the receiver answers with onContentChanged.
        if(!InternetConnectivity.isConnected(getActivity()))
        loaderManager.initLoader(SUB_CATEGORY_LOADER, null, this);
    }

    @Override
    @AfterViews
    protected void init() {

        registerIntents();

        // getInt yields 0 when the key is absent, which keeps the default id.
        if (getArguments() != null)
            categoryId = getArguments().getInt(EXTRA_STRING_KEY);

        listAdapter = new SubCategoryListAdapter(getActivity());

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(this);

        // Runs after categoryId is read so the service is asked for the same category the loader
        // will later query.
        startIntent();
    }

    private void registerIntents(){

        broadcastReceiver = new BroadcastReceiver();

        IntentFilter statusIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");

        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, statusIntentFilter);

    }

    private void startIntent(){

        if(InternetConnectivity.isConnected(getActivity())){

            serviceIntent = new Intent(getActivity(), CategoryNavigationService.class);

            serviceIntent = serviceIntent.putExtra(EXTRA_STRING_KEY, categoryId);

            getActivity().startService(serviceIntent);

        }
    }

    private void onContentChanged(){

        // restartLoader drops the previous query and calls onCreateLoader again, so it picks up
        // the current categoryId; the activity check skips this once the fragment is no longer
        // attached.
        if(getActivity() != null)
        loaderManager.restartLoader(SUB_CATEGORY_LOADER, null, this);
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
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = ProviderUtil.CATEGORY_TABLE_CONTENT_URI;

        // The id is bound as a selection argument: for categoryId 12 the query is parent_id = ?
        // with "12".
        return new CursorLoader(getActivity(), uri, null, "parent_id = ?",
                new String[]{String.valueOf(categoryId)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (listAdapter != null) {

            // Every finished load replaces the cursor, so a category change shows the new rows.
            listAdapter.changeCursor(data);

            // Passes the list first, the reverse of the order changeContent uses when a reload
            // begins.
            AnimationHelper.showProgress(getActivity(), listView, loaderView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (listAdapter != null)
            listAdapter.changeCursor(null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row view's tag under CategoryListAdapter.CATEGORY_JSON_DATA, so every row view
        // the adapter builds must carry that tag.
        BroadcastNotifier.broadcastSubCategoryIntent(getActivity(), view.getTag(CategoryListAdapter.CATEGORY_JSON_DATA), 1);
    }

    /**
     * Unregisters the receiver that init registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getActivity().getSupportLoaderManager().destroyLoader(SUB_CATEGORY_LOADER);
        super.onDetach();
    }

    @Override
    public void changeContent(Bundle bundle) {
        // Called with the loader view first before the new id is fetched and queried;
        // onLoadFinished later reverses the order.
        AnimationHelper.showProgress(getActivity(), loaderView, listView);

        // A null bundle keeps the current id, so the call then just refreshes the same category.
        if(bundle != null)
            categoryId = bundle.getInt(EXTRA_STRING_KEY);

        startIntent();
        onContentChanged();
    }

    private class BroadcastReceiver extends android.content.BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the status extra reads as 3, so it reloads only when categoryId
            // happens to be 3; any other status reloads only the fragment showing that id.
            int status = intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3);

            if(status == categoryId)
                onContentChanged();
        }
    }
}
