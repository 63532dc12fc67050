/*
 * Lists trend rows from the trend content provider, with a pop-up arch menu on each item to view
 * or share a trend. Creating the view and each pull-to-refresh ask TrendService to fetch trends
 * into the trend URI. A local broadcast with status 7 then makes the running loader reload, and
 * status 9 shows an error. The refresh spinner is turned on one second after setup. loaderTimeout
 * forces it off ten seconds after setup, a refresh or a resume, and a non-empty load result turns
 * it off sooner. Row taps and the menu's view button both open a product list through
 * MainActivity. The share button builds text from the trend entity table and sends it through a
 * chooser.
 */
package com.telvitia.fragment.activity;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvitia.activity.MainActivity;
import com.telvitia.adapter.cursor.TrendListAdapter;
import com.telvitia.payporte.Constants;
import com.telvitia.payporte.R;
import com.telvitia.service.TrendService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.views.AppListView;
import com.telvitia.widget.ArchMenuWindow;
import com.telvitia.widget.ItemMenuLayout;
import com.telvitia.widget.SwipeRefreshFragment;

import java.util.HashMap;

public class TrendListFragment extends SwipeRefreshFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ArchMenuWindow.OnArchMenuClickListener{

    /**
     * Loader id shared by initLoader, getLoader, onCreateLoader and destroyLoader.
     */
    private static final int TREND_LOADER = 200;
    private TrendListAdapter listViewAdapter;
    /**
     * Replaced by a new window each time a menu opens. The instance created in onCreateView lets
     * the isShowing check work on the first click.
     */
    private ArchMenuWindow archMenuWindow;
    private TrendStateReceiver receiver;
    private AppListView listView;


    @Override
    public String getFragmentTitle() {
        return "Top Trends";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getTrends();
        archMenuWindow = new ArchMenuWindow(getActivity());
        setOnRefreshListener(this);
        return view;
    }

    @Override
    public View getRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_trend,null);
    }

    private void getTrends() {
        String contentUri = String.valueOf(ProviderUtil.TREND_TABLE_CONTENT_URI);
        TrendService.getTrends(getActivity(), contentUri);
    }


    public void loadData(){
        if(isResumed()){
            setRefreshing(false);
            // The resumed guard means initLoader in onActivityCreated has already run, so
            // getLoader finds the loader. onContentChanged then makes it query again instead of
            // creating a new loader.
            getLoaderManager().getLoader(TREND_LOADER).onContentChanged();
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
        registerIntents();
        getComponentViews();
        setComponentViews();
        getLoaderManager().initLoader(TREND_LOADER,null,this);
    }

    private void registerIntents() {
        receiver = new TrendStateReceiver();
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,statusIntentFilter);
    }

    private void getComponentViews() {
        listView = (AppListView)getListView();
        listViewAdapter = new TrendListAdapter(getActivity());
        // The adapter's share buttons call this fragment's onClick, which opens the arch menu.
        listViewAdapter.setOnShareButtonClicked(this);

    }

    private void setComponentViews() {
        setListAdapter(listViewAdapter);
        listView.setOnItemClickListener(this);
        // One second after setup the spinner is shown, and a ten-second timer is armed to hide it
        // even if no data arrives.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                loaderTimeout();
            }
        }, 1000);
    }

    // stops the refresh indicator if no data arrives in time
    private void loaderTimeout(){
        // Timers are never cancelled, so several can be pending after resumes and refreshes, and
        // the earliest one to fire hides the spinner.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        },10000);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the cursor positioned at the tapped row, so its category and name
        // columns give the product list's id and title.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int categoryId = cursor.getInt(cursor.getColumnIndex("category"));
        String productListTitle = cursor.getString(cursor.getColumnIndex("name"));
        showTrendProducts(categoryId,productListTitle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id returns null. The query has no selection, so every trend row is loaded.
        return id == TREND_LOADER ? new CursorLoader(getActivity(),ProviderUtil.TREND_TABLE_CONTENT_URI,null,
                null,null,null):null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every result reaches the adapter, since the loader closes the cursor it replaces. Only a
        // cursor with at least one row stops the indicator.
        if(data != null && data.moveToFirst()){
            if(data.getCount() != 0){
                setRefreshing(false);
            }
        }
        listViewAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        listViewAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a menu is already showing, so only one menu is open at a time.
        if(!archMenuWindow.isShowing()){
            // Only views tagged with a trend id under action_bar open a menu. The category and
            // title are read from the action_list and action_bar_title tags, and an untagged view
            // is ignored.
            if(v.getTag(R.id.action_bar) != null) {
                int id = (Integer) v.getTag(R.id.action_bar);
                int category = (Integer) v.getTag(R.id.action_list);
                String title = (String) v.getTag(R.id.action_bar_title);
                archMenuWindow = new ArchMenuWindow(getActivity());
                ItemMenuLayout itemMenuLayout = new ItemMenuLayout(archMenuWindow);
                itemMenuLayout.addChildViews(String.valueOf(id), String.valueOf(category),title);
                archMenuWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                archMenuWindow.setOnArchMenuClickListener(this);
            }
        }
    }

    @Override
    public void onMenuClick(View button) {
        // The button's tag must be a HashMap with the keys title, categoryId and id. A missing
        // numeric key becomes the string "null", and parseInt then throws.
        HashMap trendMap = (HashMap) button.getTag();
        String title = String.valueOf(trendMap.get("title"));
        int id = Integer.parseInt(String.valueOf(trendMap.get("categoryId")));
        int trendId = Integer.parseInt(String.valueOf(trendMap.get("id")));
        switch (button.getId()){
            case ItemMenuLayout.shareButtonId:
                shareTrend(getProductDetails(trendId));
                break;
            case ItemMenuLayout.viewButtonId:
                showTrendProducts(id,title);
                break;
            default:
                break;

        }
    }

    private void showTrendProducts(int id,String title) {
        ((MainActivity)getActivity()).startListFragment(title,id);
    }

    private String getProductDetails(int id) {
        String stringId = String.valueOf(id);
        Cursor cursor = getActivity().getContentResolver().query(ProviderUtil.TREND_ENTITY_TABLE_CONTENT_URI,
                null,"trend_id = ?",
                new String[]{stringId},null);
        String details;
        // A fallback message is used when the trend has no entity row or the cursor lacks a name
        // column.
        if(cursor.getCount() == 0){
            details = "You can find cool products on ShopZone. Logon to http://www.shopzone.example to get started.";
        }else{
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex("name");
            if(nameIndex < 0){
                details = "You can find cool products on ShopZone. Logon to http://www.shopzone.example to get started.";
            }else{
                String name = cursor.getString(nameIndex);
                String from = cursor.getString(cursor.getColumnIndex("min_price"));
                String url = cursor.getString(cursor.getColumnIndex("image_url"));
                // For example, name "Shoes" and min_price "2000" produce text that reads "from
                // ₦2000 and above", followed by the image URL, with the symbol taken from
                // Constants.
                details = String.format("You can find %s on ShopZone from %s%s and above. simply follow the link to get started %s.",
                        name, Constants.NAIRA_UNICODE_SYMBOL,from,url);
            }
        }
        // The cursor is closed after both branches, before the text is returned.
        cursor.close();
        return details;
    }



    /**
     * Sends the text as plain text through a system chooser, so the user picks the receiving app.
     */
    private void shareTrend(String entry) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, entry);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share with/via"));
    }

    private class TrendStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 3 is the fallback when the extra is absent, and it falls through to the
            // ignored default.
            switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)){
                case 7:
                    loadData();
                    break;
                case 9:
                    errorLoadingData();
                    break;
                default:
                    break;
            }
        }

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
        // The loader is destroyed with the fragment itself, not with its view, so it survives a
        // view being recreated.
        getLoaderManager().destroyLoader(TREND_LOADER);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh re-requests the trends and arms its own ten-second timeout, because the
        // service may never answer.
        getTrends();
        loaderTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume arms another timeout, so a spinner left running while the fragment was
        // paused still stops.
        loaderTimeout();
    }
}
