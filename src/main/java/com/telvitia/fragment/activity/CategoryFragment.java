/*
 * Lists the categories whose parent_id is 3 from the category content provider, and opens their
 * sub-categories in overlay views or a product list. Creating the view starts
 * CategoryNavigationService, and a pull-to-refresh starts it again. Its results arrive as local
 * broadcasts on the shared action, and the inner receiver handles them: status 8 restarts the
 * loader, 10 stops the spinner and shows an error toast, and 18 opens a sub-category. Tapping a
 * row only broadcasts the row's data through BroadcastNotifier. The opening itself happens only
 * when a status-18 broadcast reaches the receiver while the fragment is resumed.
 */
package com.telvitia.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvitia.activity.MainActivity;
import com.telvitia.adapter.cursor.CategoryListAdapter;
import com.telvitia.fragment.category.SecondLevelFragment_;
import com.telvitia.fragment.category.ThirdListFragment_;
import com.telvitia.helper.BroadcastNotifier;
import com.telvitia.payporte.R;
import com.telvitia.service.CategoryNavigationService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.views.AppListView;
import com.telvitia.widget.SubLevelCategoryView;
import com.telvitia.widget.SwipeRefreshFragment;

public class CategoryFragment extends SwipeRefreshFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Loader id used by initLoader, restartLoader, onCreateLoader and destroyLoader. It is static
     * but not final, so reassigning it would change the id for every instance.
     */
    public static int CATEGORY_LOADER = 400;
    /**
     * Extra keys that openSubCategory reads. ID and CHILD_COUNT must hold numeric strings because
     * they are parsed with Integer.parseInt, while LEVEL is an int extra that defaults to 0.
     */
    public static final String EXTRA_SUB_CATEGORY_ID = "com.telvitia.EXTRA_SUB_CATEGORY_ID";
    public static final String EXTRA_SUB_CATEGORY_LEVEL = "com.telvitia.EXTRA_SUB_CATEGORY_LEVEL";
    public static final String EXTRA_SUB_CATEGORY_TITLE = "com.telvitia.EXTRA_SUB_CATEGORY_TITLE";
    public static final String EXTRA_SUB_CATEGORY_CHILD_COUNT = "com.telvitia.EXTRA_SUB_CATEGORY_CHILD_COUNT";
    private CategoryStateReceiver receiver;
    private CategoryListAdapter listAdapter;
    private AppListView listView;
    private View categoryHolder;
    private SubLevelCategoryView secondLevelCategoryView;
    private SubLevelCategoryView thirdLevelCategoryView;
    private View navigation;
    private Intent serviceIntent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Built before the first start so that onRefresh can reuse the same intent to restart the
        // service.
        serviceIntent = new Intent(getActivity(), CategoryNavigationService.class);
        startCategoryPullService();
        setOnRefreshListener(this);
        return view;
    }

    @Override
    public View getRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_category,null);
    }

    private void startCategoryPullService() {
        getActivity().startService(serviceIntent);
    }

    public void loadData(){
        // Broadcasts that arrive while the fragment is paused are dropped, so the list then shows
        // only what the initial loader query returned.
        if(isResumed()){
            setRefreshing(false);
            // Restarting rather than init forces a fresh query, so rows that the service wrote
            // since the last load become visible.
            getLoaderManager().restartLoader(CATEGORY_LOADER,null,this);
        } 
    }

    private void toastNotification(String message){
        if(getActivity() != null){
            Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
        }
    }

    private void errorLoadingData(){
        setRefreshing(false);
        toastNotification("Error communicating to server!");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before the loader starts. The two sub-level views are built
        // last, and they exist before openSubCategory can use them because that method runs only
        // once the fragment is resumed.
        registerIntents();
        getComponentViews();
        setComponentViews();
        getLoaderManager().initLoader(CATEGORY_LOADER,null,this);
        // The holder and the activity's navigation tabs are handed to SubLevelCategoryView.show
        // whenever a sub-level opens.
        categoryHolder = getView().findViewById(R.id.category_holder);
        navigation = getActivity().findViewById(R.id.navigation_tabs);
        int res = R.layout.layout_sub_category_view;
        int subLevelRes = R.layout.layout_third_level_category_view;
        secondLevelCategoryView = new SubLevelCategoryView((ActionBarActivity)getActivity(),res);
        thirdLevelCategoryView = new SubLevelCategoryView((ActionBarActivity)getActivity(),subLevelRes);
    }

    private void registerIntents() {
        receiver = new CategoryStateReceiver();
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,statusIntentFilter);
    }

    private void getComponentViews() {
        listView = (AppListView)getListView();
        listAdapter = new CategoryListAdapter(getActivity());
        // Shows the spinner one second after setup. Only a non-empty load result, status 8 or
        // status 10 turns it off again.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        },1000);
    }

    private void setComponentViews() {
        setListAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public String getFragmentTitle() {
        return "Categories";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if(id == CATEGORY_LOADER){
            Uri uri = ProviderUtil.CATEGORY_TABLE_CONTENT_URI;
                // top-level categories are the children of category 3
                loader =  new CursorLoader(getActivity(),uri,null,"parent_id = ?",
                        new String[]{"3"},null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty or null cursor leaves the spinner running, so it keeps showing until the
        // service reports back.
        if(data != null && data.getCount() != 0){
            setRefreshing(false);
        }
        // CursorAdapter.changeCursor closes the previous cursor, so no old cursor is kept open
        // here.
        listAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        listAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the category data that the adapter stored in the row's tag, with 0 as the level
        // argument.
        BroadcastNotifier.broadcastSubCategoryIntent(getActivity(),view.getTag(CategoryListAdapter.CATEGORY_JSON_DATA)
                ,0);
    }

    private void openSubCategory(Intent intent){
        if(isResumed()){
            // Only the third-level view is closed before opening, so an open second-level view
            // stays underneath a new third-level one.
            dismissSubViews();
            // A null or non-numeric extra throws NumberFormatException, and nothing here catches
            // it.
            int id = Integer.parseInt(intent.getStringExtra(EXTRA_SUB_CATEGORY_ID));
            int level = intent.getIntExtra(EXTRA_SUB_CATEGORY_LEVEL,0);
            String title = intent.getStringExtra(EXTRA_SUB_CATEGORY_TITLE);
            int count = Integer.parseInt(intent.getStringExtra(EXTRA_SUB_CATEGORY_CHILD_COUNT));
            // A child count of 0 opens the product list and skips the sub-views. For example,
            // count "0" calls startListFragment(title, id), while count "4" at level 0 shows
            // SecondLevelFragment_ in category_fragment_host.
            boolean isList = openProductList(id,count,title);
            if(!isList){
                // Level 0 opens the second-level list. Any other level opens the third-level list
                // in the second host container.
                if(level == 0){
                    SecondLevelFragment_ listFragment = new SecondLevelFragment_();
                    secondLevelCategoryView.show(listFragment,"SecondLevelFragment",title,categoryHolder,navigation,id,R.id.category_fragment_host);
                }else{
                    ThirdListFragment_ listFragment = new ThirdListFragment_();
                    thirdLevelCategoryView.show(listFragment,"ThirdListFragment",title,categoryHolder,navigation,id,R.id.category_fragment_host_2);
                }
            }
        }
    }

    /**
     * Returns true only when the category has no children, after handing its id and title to
     * MainActivity. It assumes the host activity is a MainActivity.
     */
    private boolean openProductList(int id,int count,String title){
        boolean started = false;
        if(count == 0){
            ((MainActivity)getActivity()).startListFragment(title,id);
            started = true;
        }

        return started;
    }


    private void dismissSubViews() {
        if(thirdLevelCategoryView.isVisible()){
            thirdLevelCategoryView.dismiss();
        }
    }

    private class CategoryStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The fallback status 3 matches no case, so a broadcast without the extra is ignored.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)){
                case 8:
                    loadData();
                    break;
                case 10:
                    errorLoadingData();
                    break;
                case 18:
                    openSubCategory(intent);
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the receiver that onActivityCreated registered for this view.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Both sub-level views reset their offsets here, because they are built again in the next
        // onActivityCreated.
        secondLevelCategoryView.resetOffset();
        thirdLevelCategoryView.resetOffset();
        getActivity().getSupportLoaderManager().destroyLoader(CATEGORY_LOADER);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refreshing only restarts the service. The spinner stops when the service's status 8 or
        // 10 broadcast arrives.
        startCategoryPullService();
    }
}
