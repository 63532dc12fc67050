/*
 * Shows the products of one category, or of a keyword search, from the local catalog table in a
 * grid that switches between one column and several. startDataIntent asks CatalogService for a
 * page of products, starting at the current adapter count or at zero on a restart. A
 * CatalogStateReceiver, registered only between onResume and onPause, reacts to catalog update
 * broadcasts by starting or refreshing a CursorLoader over that table. onLoadFinished then swaps
 * the cursor into the adapter and chooses between the grid and the empty view. Paging is driven by
 * the shared loadingMore flag: the touch listener attaches the scroll listener, which detaches
 * itself and asks for the next page once the last row is on screen.
 */
package com.telvitia.fragment.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.telvitia.activity.MainActivity;
import com.telvitia.adapter.arraylist.SortSpinnerAdapter;
import com.telvitia.adapter.cursor.ProductsAdapter;
import com.telvitia.application.BaseFragment;
import com.telvitia.dialog.FilterProductDialogFragment_;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.service.CatalogService;
import com.telvitia.util.connectivity.InternetConnectivity;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.graphics.UIUtil;
import com.telvitia.views.AppTextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Besides the grid, this class also handles the toggle button, the sort spinner and the loader
 * callbacks. MainActivity reaches it through changeContent, which lets the same instance switch to
 * another category or keyword.
 */
@EFragment(R.layout.fragment_product_list)
public class ProductListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        MainActivity.OnFragmentContentChanged, AdapterView.OnItemSelectedListener {
    /**
     * Static one-element array shared by every instance. onCreateLoader writes the category id
     * into it just before building a loader.
     */
    private static final String[] SELECTOR = new String[1];
    /**
     * The same selection serves the loader query and the delete on a restart, so both always cover
     * exactly one category's rows.
     */
    private static final String PRODUCT_TABLE_SELECTION = "category_id = ?";
    /**
     * The stored value is a string and is parsed as an int by isLimitReached. A non-numeric value
     * would throw NumberFormatException there.
     */
    private static final String PREFERENCE_CATALOG_PRODUCT_LIMIT = "com.telvitia.payporte.PREFERENCE_CATALOG_PRODUCT_LIMIT";
    /**
     * The fragment uses a single loader id, so initLoader, getLoader and destroyLoader all act on
     * the same loader.
     */
    private static final int CATALOG_LOADER = 0;
    private String categoryTitle;
    @ViewById(R.id.product_list_tool_bar)
    protected Toolbar toolbar;
    @ViewById(R.id.layout_empty)
    protected View emptyView;
    @ViewById(R.id.loader)
    protected View loaderView;
    @ViewById(R.id.list_toggle_button)
    protected ImageButton gridToggle;
    @ViewById(R.id.sort_options)
    protected Spinner sortOptions;
    private int offset;
    private int categoryId;
    /**
     * Starts true so that scrolling cannot ask for a second page before the first load finishes.
     * onLoadFinished clears it and the scroll listener sets it again.
     */
    private boolean loadingMore = true;
    /**
     * Set by loadData after it refreshes the loader while resumed. onResume uses it to fetch the
     * next page, onLoadFinished uses it to choose the empty view, and changeContent clears it.
     */
    private boolean isRequestSent = false;
    private String searchKeyword;
    /**
     * Holds the keyword as it was when the fragment last paused or changed content. changeContent
     * compares the new keyword against it.
     */
    private String previousKeyword = "";
    private ProductsAdapter productAdapter;
    private GridViewWithHeaderAndFooter gridView;
    private CatalogStateReceiver receiver;
    private FilterProductDialogFragment_ dialog;
    /**
     * A null filter means no filter. It is passed as given to CatalogService.getProducts and
     * replaced by startDataIntent(HashMap).
     */
    public HashMap<String, String> filter;
    private ScrollListener scrollListener = new ScrollListener();
    private TouchListener touchListener = new TouchListener();
    private LinearLayout loadingView;
    /**
     * Holds the text of the chosen spinner item, which is sent as the sort key, or null once
     * nothing is selected.
     */
    public String sortOption;

    @Override
    @AfterViews
    protected void init() {
        // Values must be read from the arguments before the components are built, because the
        // loader and the requests both use categoryId. Offline, the loader starts here so cached
        // rows can show. Online, it is started later by the receiver.
        super.init();
        initializeValues();
        initializeComponents();
        if (!InternetConnectivity.isConnected(getActivity())) {
            initializeLoader();
        }
        setHasOptionsMenu(true);
        AnimationHelper.showProgress(getActivity(), loaderView, emptyView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume because onDestroy clears it.
        changeTitle(categoryTitle);
        registerIntents();

        // When a broadcast refreshed the list during an earlier resume, the next page is requested
        // again on return.
        if (isRequestSent) {
            startDataIntent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the keyword here lets changeContent tell whether a new search differs from the
        // one last shown.
        previousKeyword = searchKeyword;
        unregisterIntents();
    }

    @Override
    public Toolbar getToolBar() {
        return toolbar;
    }

    private void initializeValues() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The default is -1. The value -1234567890 selects keyword search in startDataIntent.
            categoryId = bundle.getInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", -1);
            categoryTitle = bundle.getString("com.telvitia.payporte.CATEGORY_TITLE", "");
            searchKeyword = bundle.getString("keyword", "");
            // A new category or keyword starts without the previous list's filter.
            filter = null;

            setCategoryTitle(bundle.getString("com.telvitia.payporte.CATEGORY_TITLE", ""));
        }
    }

    public void startDataIntent() {
        // Clears the flag before fetching, so each refresh triggers this at most once per resume.
        // The fetch continues from the rows already shown.
        isRequestSent = false;
        startDataIntent(false);
    }

    /**
     * Offline, this does nothing. Nothing is returned; the list changes only when
     * CatalogStateReceiver later gets a status broadcast and the loader reruns.
     */
    public void startDataIntent(boolean restart) {
        if (InternetConnectivity.isConnected(getActivity())) {
            String categoryId = String.valueOf(this.categoryId);
            // The next page starts after the products already listed. A restart forces 0 and
            // deletes this category's cached rows, so old pages do not mix with the fresh first
            // page.
            int offset = productAdapter.getCount();

            if (restart) {
                offset = 0;
                getActivity().getContentResolver().delete(ProviderUtil.CATALOG_TABLE_CONTENT_URI, ProductListFragment.PRODUCT_TABLE_SELECTION, new String[]{categoryId});
                AnimationHelper.showProgress(getActivity(), loaderView, gridView);
            }
            // special category id used for keyword search
            if (categoryId.equalsIgnoreCase(String.valueOf(-1234567890))) {
                // Search sends only the keyword and offset; sortOption and filter are ignored. For
                // example, with 20 rows shown and no restart, the offset sent is "20".
                CatalogService.searchProduct(searchKeyword, String.valueOf(offset));
            } else {
                CatalogService.getProducts(categoryId, String.valueOf(offset), CatalogService.Dimension.SMALL, sortOption, filter);
            }
        }
    }

    /**
     * The raw map replaces the current filter, and the list restarts from its first page. Passing
     * null removes the filter.
     */
    public void startDataIntent(HashMap filter) {
        this.filter = filter;
        startDataIntent(true);
    }

    private void initializeComponents() {
        View view = getView();
        if (view != null) {
            gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.product_list_grid_view);
        }

        dialog = new FilterProductDialogFragment_();
        loadingView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_loading, null);
        // The footer stays hidden until the scroll listener asks for more, and onLoadFinished
        // hides it again.
        loadingView.setVisibility(View.GONE);
        gridView.addFooterView(loadingView);
        // The grid starts as a one-column list, and toggleGridColumnCount reads this count to
        // decide which layout to switch to.
        gridView.setNumColumns(1);
        productAdapter = new ProductsAdapter(getActivity());
        gridView.setAdapter(productAdapter);
        gridView.setVerticalScrollBarEnabled(false);
        UIUtil.changeEdgeEffect(getActivity(), gridView, R.color.payporte_native);
        gridToggle.setOnClickListener(this);

        setViewListeners();
        setSortOptions();

        sortOptions.setOnItemSelectedListener(this);

        //add back arrow
        getActionBarActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_light);
    }

    private void setSortOptions() {
        SortSpinnerAdapter spinnerAdapter = new SortSpinnerAdapter(getActivity(), R.layout.layout_spinner_custom_view, R.array.productlist_sort_options);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_sort_dropdown);

        sortOptions.setAdapter(spinnerAdapter);
    }

    private void setViewListeners() {
        gridView.setOnItemClickListener(this);
        // The touch listener only attaches the scroll listener, so paging cannot start before the
        // user first touches the grid.
        gridView.setOnTouchListener(touchListener);
    }

    private void initializeLoader() {
        // initLoader reuses an existing loader with this id instead of creating one. A loader
        // whose category must change has to be destroyed first, as changeContent does.
        getLoaderManager().initLoader(CATALOG_LOADER, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_product_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    /*
    |--------------------------------------------------------------------------
    | Menu/Action buttons listeners
    |--------------------------------------------------------------------------
    |
    | Here you can put all the methods that responds on user menu clicks
    |
    */

    @OptionsItem(R.id.action_filter)
    protected void onFilterButtonClicked() {
        // The filter dialog gets the category id as a string. The chosen filter comes back through
        // startDataIntent(HashMap).
        dialog.show(this, "", String.valueOf(categoryId));
    }

    @OptionsItem(android.R.id.home)
    protected void backButton() {
        ((MainActivity) getActivity()).backButton();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each loader is given a clone of the array, so a later write made for another fragment
        // cannot change this query's argument.
        ProductListFragment.SELECTOR[0] = String.valueOf(categoryId);
        // Each loader keeps its own copy, since the static array changes with the next fragment.
        return new CursorLoader(getActivity(),
                ProviderUtil.CATALOG_TABLE_CONTENT_URI, null, PRODUCT_TABLE_SELECTION, SELECTOR.clone(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        offset += data.getCount();
        productAdapter.changeCursor(data);
        loadingView.setVisibility(View.GONE);
        loadingMore = false;

        if (data.getCount() > 0) {
            AnimationHelper.showProgress(getActivity(), gridView, loaderView);
        } else if (isRequestSent || data.getCount() == 0) {
            AnimationHelper.showProgress(getActivity(), emptyView, loaderView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        productAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.list_toggle_button:
                toggleGridColumnCount((ImageButton) v);
                break;
            default:
                break;
        }
    }

    private void toggleGridColumnCount(ImageButton button) {
        // Stopping the scroll first keeps a running fling from acting on the grid while its
        // columns change.
        stopListViewScroll();

        // Decides if we need to show grid or list
        int nCols = gridView.getNumColumns();

        if (nCols > 1) {
            gridView.setNumColumns(1);
            button.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
        } else {
            // Passing zero specs means an unspecified measure, which gives a width to divide. For
            // example, a width of 1080 and an image size of 240 give a scale of 360 and 3 columns,
            // while a width of 500 gives 1, which is raised to 2.
            gridView.measure(0, 0);
            int gridViewWidth = gridView.getMeasuredWidth();
            float scale = getResources().getDimensionPixelSize(R.dimen.pss_product_list_image_size) * 1.5F;
            int colNum = (int) Math.floor(gridViewWidth / scale);
            gridView.setNumColumns(colNum == 1 ? 2 : colNum);
            button.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
        }

        // Setting the adapter again makes the grid rebuild its cells for the new column count.
        gridView.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }

    private void stopListViewScroll() {
        // A synthetic DOWN then UP at (0,0) is enough to stop a fling already in progress without
        // selecting anything.
        MotionEvent touch = MotionEvent.obtain(10, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent release = MotionEvent.obtain(10, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0);
        gridView.dispatchTouchEvent(touch);
        gridView.dispatchTouchEvent(release);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the cursor moved to the clicked row. The product is opened only when
        // stock_status equals "true"; any other value shows the out-of-stock toast.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        int productId = c.getInt(c.getColumnIndex("product_id"));
        String productName = c.getString(c.getColumnIndex("product_name"));

        //stock status
        String stockStatus = c.getString(c.getColumnIndex("stock_status"));
        if (stockStatus.compareTo("true") == 0) {
            ((MainActivity) getActivity()).openProductDetails(productId, productName);
        } else {
            Toast.makeText(getActivity(),
                    R.string.message_out_of_stock,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void changeContent(Bundle args) {
        Log.d("changeContent ::: ", " ::: changeContent called");
        isRequestSent = false;
        AnimationHelper.showProgress(getActivity(), emptyView, loaderView);

        categoryId = args.getInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", -1);
        searchKeyword = args.getString("keyword", "");
        filter = null;

        setCategoryTitle(args.getString("com.telvitia.payporte.CATEGORY_TITLE", ""));
        // A new keyword also starts the loader at once; either way the list restarts at its first page.

        if (!previousKeyword.equalsIgnoreCase(searchKeyword) && args != null) {
            previousKeyword = searchKeyword;
            AnimationHelper.showProgress(getActivity(), loaderView, emptyView);
            initializeLoader();
            startDataIntent(true);
        } else {
            startDataIntent(true);
        }
        // initLoader alone would keep the old loader, whose selection still holds the previous
        // category. Destroying it first makes onCreateLoader build a new query from the updated
        // categoryId.
        getLoaderManager().destroyLoader(CATALOG_LOADER);
        initializeLoader();

        changeTitle(categoryTitle);
    }

    /**
     * Registers intent to catch broadcast after new products are downloaded
     */
    private void registerIntents() {
        // A new receiver is made on each resume, and the field keeps the latest one, which is the
        // one unregisterIntents removes.
        receiver = new CatalogStateReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        IntentFilter statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_UPDATE_CATALOG");
        // Sets the filter's category to DEFAULT
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the CatalogStateReceiver and its intent filters
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, statusIntentFilter);
    }

    /**
     * Unregisters intents registered in registerIntents method
     */
    private void unregisterIntents() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Sets title for further usage
     *
     * @param title
     */
    public void setCategoryTitle(String title) {
        categoryTitle = title;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view can be null. Each real selection restarts the list, which deletes the
        // category's cached rows and fetches the first page with the new sort key.
        if (view != null) {
            AppTextView textView = (AppTextView) view.findViewById(R.id.spinner_item);
            sortOption = String.valueOf(textView.getText());

            startDataIntent(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        sortOption = null;
    }

    @Override
    public void onDestroy() {
        changeTitle(null); //reset title
        super.onDestroy();
    }

    /**
     * Call to previous state of app if it went to background and resumed after products are downloaded
     */
    public void loadData() {
        if (isResumed()) {
            // An existing loader is told its content changed, so it queries the table again.
            // Otherwise a new loader is started.
            Loader loader = getLoaderManager().getLoader(CATALOG_LOADER);
            if (loader == null) {
                initializeLoader();
            } else {
                loader.onContentChanged();
            }
            isRequestSent = true;
        }
    }

    /**
     * Checks if product limit per category is reached
     *
     * @param totalListItem
     * @return true if limit reached otherwise false
     */
    private boolean isLimitReached(int totalListItem) {
        // Page size defaults to 20 when no preference is stored. With 20 rows and a limit of 20,
        // the next page is fetched; with 15 rows, nothing is sent, so a short list is treated as
        // the last page.
        final int PRODUCTS_LIMIT = 20;
        int limit = PRODUCTS_LIMIT;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        if (preferences != null) {
            String sharedLimit = preferences.getString(PREFERENCE_CATALOG_PRODUCT_LIMIT, String.valueOf(PRODUCTS_LIMIT));
            if (sharedLimit != null)
                limit = Integer.parseInt(sharedLimit);
        }

        return totalListItem >= limit;
    }

    /**
     * Listeners to do certain task on touch of listview/gridview item
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the grid. Only grid touches reattach the scroll
            // listener that onScrollStateChanged removes.
            switch (v.getId()) {
                case R.id.product_list_grid_view:
                    gridView.setOnScrollListener(scrollListener);
                    break;
            }

            return false;
        }
    }

    /**
     * Listeners for listview/gridview scroll states such as scroll state changed, onScroll etc.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * Written by onScroll and read by onScrollStateChanged to tell whether the last row is on
         * screen.
         */
        int firstVisibleItem, visibleItemCount, totalItemCount, lastInScreen;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reaching the bottom means lastInScreen equals totalItemCount. For example, first 12
            // plus 8 visible equals a total of 20.
            if (InternetConnectivity.isConnected(getActivity())
                    && view.getId() == R.id.product_list_grid_view
                    && lastInScreen == totalItemCount && !loadingMore) {
                loadingMore = true;
                // Detaching the listener and setting loadingMore stop repeated requests for the
                // same page, until a touch reattaches the listener and onLoadFinished clears the
                // flag.
                gridView.setOnScrollListener(null);

                loadingView.setVisibility(View.VISIBLE);
                if (isLimitReached(totalItemCount)) {
                    startDataIntent();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
            lastInScreen = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * Receiver for product list fragment to react on catalog update broadcasts
     */
    public class CatalogStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra reads as 3 and is ignored. Status 12 refreshes through
            // loadData, status 13 only starts the loader, and every other value does nothing.
            switch (intent.getIntExtra(
                    "com.telvitia.status.EXTENDED_DATA_STATUS",
                    3)) {
                case 12:
                    loadData();
                    break;
                case 13:
                    initializeLoader();
                    break;
                default:
                    break;
            }
        }
    }
}
