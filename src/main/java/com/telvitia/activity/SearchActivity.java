/*
 * Product search screen that hands its choice back to the caller through setResult. Each keystroke
 * restarts the QUERY_DB_DIRECT loader with a LIKE filter on product_name, and the matches fill the
 * list. Tapping a row returns that product's id. Submitting text, or getting a voice result, first
 * deletes cached search rows from the catalog table and then returns a keyword bundle. An
 * ACTION_SEARCH intent, whether the launching one or a later new one, fills the field, runs the
 * query and saves it as a recent suggestion.
 */
package com.telvitia.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;

import com.telvitia.adapter.cursor.SearchResultAdapter;
import com.telvitia.application.BaseDialogActivity;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.util.database.ProviderUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseDialogActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Matches the voice-recognition request with its reply in onActivityResult.
     */
    private static final int REQUEST_CODE = 133;
    private static final int QUERY_DB_DIRECT = 0;
    /**
     * Id served by the default branch of onCreateLoader, which saves a recent query and loads all
     * rows unfiltered.
     */
    private static final int QUERY_DB_INTERNET = 1;
    /**
     * First set by onCreateView and then replaced in onCreate with the base context.
     */
    public Context context;
    @ViewById(R.id.mic_button)
    ImageButton micButton;
    @ViewById(R.id.search_field)
    SearchView searchField;
    @ViewById(R.id.search_list_view)
    ListView searchListView;
    private SearchResultAdapter searchResultAdapter;
    private AdapterView.OnItemClickListener searchListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter's item is its cursor, already moved to the tapped row.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            // Get Product Id
            int productId = cursor.getInt(cursor.getColumnIndex("product_id"));

            Bundle args = new Bundle();
            // ProductDetailActivity.changeContent reads this same key, so the chosen id can be
            // handed on to a product page.
            args.putInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTID", productId);

            // The result travels on this activity's own intent, so its original extras go back to
            // the caller as well.
            Intent productDetailsIntent = getIntent();
            productDetailsIntent.putExtras(args);
            setResult(Activity.RESULT_OK, productDetailsIntent);
            finish();
        }
    };
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!query.isEmpty()) {
                // Empty all cursor data for new search
                emptyCursorForNewSearchItems();
                Bundle args = getBundle(query);

                // return the query bundle to the caller
                Intent callerIntent = getIntent();
                callerIntent.putExtras(args);
                setResult(Activity.RESULT_OK, callerIntent);
                finish();
                // Handled here, so the view launches no search intent of its own.
                return true;
            } else {
                getSupportLoaderManager().getLoader(QUERY_DB_INTERNET).reset();
            }

            // Returning false lets the SearchView carry out its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            if (!query.isEmpty()) {
                createBundleAndRunSearchQuery(query);
            } else {
                // An empty field clears the list without running a query.
                searchResultAdapter.swapCursor(null);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Runs for each view inflated into this activity and records the context it is inflated
        // with.
        this.context = context;
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getBaseContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.setActivity(SearchActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is never called here, so getIntent still returns the launching intent when a
        // result is sent back.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!query.isEmpty()) {
                // Passing false fills the field without submitting, so the submit listener does
                // not return a result and finish.
                searchField.setQuery(query, false);
                createBundleAndRunSearchQuery(query);

                // The authority and mode must match those of the suggestions provider, or saved
                // queries are not found.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.telvitia.payporte.CATEGORY_PRODUCT_PROVIDER", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                suggestions.saveRecentQuery(query, null);
            }
        }
    }

    /*
     * All views are initialized later than onCreate after the inflate call of
     * the layout is complete
     */
    @Override
    @AfterViews
    protected void init() {

        // setGlobalVariables must come first because the steps after it use the adapter and the
        // views it assigns.
        super.init();
        setGlobalVariables();
        setSearchManager();
        setSearchListParameters();
        setVoiceSearch();
        // The launching intent is handled once the search field exists.
        handleIntent(getIntent());
    }

    /*
     * Setup up basic global variables for use everywhere
     */
    private void setGlobalVariables() {
        /*
         *  Set Base Product Adapter for the product list adapter used by 
         *  local search activity
         */
        searchResultAdapter = new SearchResultAdapter(this);
        // Looks the views up again by the same ids the annotations use.
        searchField = (SearchView) findViewById(R.id.search_field);
        searchListView = (ListView) findViewById(R.id.search_list_view);
    }

    /*
     * Basic configuration for search list
     */
    private void setSearchListParameters() {
        // Set list adapter for search list
        searchListView.setAdapter(searchResultAdapter);
        // Set up on click listener for list click
        searchListView.setOnItemClickListener(searchListOnItemClickListener);
    }

    /*
     * Enable suggestions drop down
     */
    public void setSearchManager() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration for this component supplies the suggestions drop-down.
        searchField.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchField.setOnQueryTextListener(onQueryTextListener);
    }

    /*
     * On search of any new items clear all the previous cursor data
     */
    private void emptyCursorForNewSearchItems() {
        Uri deleteUri = ProviderUtil.CATALOG_TABLE_CONTENT_URI;
        // The same id getBundle returns to the caller as the product-list id, so cached rows
        // stored under it are cleared before each new keyword search.
        String CATEGORY_SEARCH_ID = String.valueOf(-1234567890);

        getContentResolver().delete(deleteUri,
                "category_id = ?", new String[]{CATEGORY_SEARCH_ID});
    }

    private void createBundleAndRunSearchQuery(String query) {
        Bundle queryBundle = new Bundle();
        // onCreateLoader reads this key; every loader start needs it in its arguments.
        queryBundle.putString("selectionArgs", query);
        runSearchQuery(queryBundle);
    }

    protected void runSearchQuery(Bundle queryBundle) {
        // restartLoader drops the previous query with this id so the new text is used, and
        // forceLoad requests the query at once.
        getSupportLoaderManager().restartLoader(QUERY_DB_DIRECT, queryBundle,
                this).forceLoad();
    }

    private void setVoiceSearch() {
        if (!isVoiceFeatureAvailable()) {
            // disable the button if not available
            micButton.setVisibility(View.GONE);
        }

    }

    // Return whether or not the user has voice search feature
    private boolean isVoiceFeatureAvailable() {
        // check for any activity which can give us result for this intent.
        // if this is value is greater than 0; i.e. it is true then return
        // true
        PackageManager pm = getPackageManager();
        List<ResolveInfo> speechSearchActivitiesList = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        // Voice search counts as available when at least one installed activity handles speech
        // recognition.
        return speechSearchActivitiesList.size() != 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Log.d("Loader Call", "onCreateLoader Started");
        String[] PROJECTION = {"product_id", "product_name"};
        String SELECTION = "product_name";
        CursorLoader loader;
        String selectionArgsString = args.getString("selectionArgs");
        // The text is wrapped for a substring match: "shoe" becomes "%shoe%", which SQLite's LIKE
        // also matches against "Running Shoes" because it ignores ASCII case.
        String[] selectionArgs = new String[]{"%" + selectionArgsString + "%"};

        switch (id) {
            case QUERY_DB_DIRECT:
                // A null projection returns every column, filtered by name.
                loader = new CursorLoader(this, ProviderUtil.CATALOG_TABLE_CONTENT_URI, null,
                        SELECTION + " LIKE ?", selectionArgs, null);
                break;
            default:
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.telvitia.payporte.CATEGORY_PRODUCT_PROVIDER", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                suggestions.saveRecentQuery(selectionArgsString, null);

                loader = new CursorLoader(this, ProviderUtil.CATALOG_TABLE_CONTENT_URI, PROJECTION, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // reset the adapter
        searchResultAdapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Swap current cursor
        searchResultAdapter.changeCursor(data);

    }

    /********************
     * Single click listeners
     ******************/
    @Click(R.id.back_button)
    protected void backButtonClicked() {
        // No result is set first, so the caller receives RESULT_CANCELED.
        super.onBackPressed();
    }

    @Click(R.id.mic_button)
    protected void micButtonClicked() {
        startVoiceRecognitionActivity();
    }

    /*
     * Starting voice Activity
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Search");
        // The reply is delivered to onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /*
     * Voice result is received in this activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition match is used, which is the recognizer's best guess.
            Log.d("Voice Result is: ", " " + matches.get(0));
            String query = matches.get(0);

            if (!query.isEmpty()) {
                // Empty all cursor data for new search
                emptyCursorForNewSearchItems();
                // false only shows the spoken text; this method itself returns the result below.
                searchField.setQuery(query, false);

                Bundle args = getBundle(query);

                // return the query bundle to the caller
                Intent callerIntent = getIntent();
                callerIntent.putExtras(args);
                setResult(Activity.RESULT_OK, callerIntent);
                finish();
            }

        }
    }

    /**
     * Builds the keyword result for the caller. For "shoe" it holds product-list id -1234567890,
     * title "shoe" and keyword "shoe".
     */
    private Bundle getBundle(String query) {
        Bundle args = new Bundle();
        args.putInt(
                "com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST",
                -1234567890);
        args.putString("com.telvitia.payporte.CATEGORY_TITLE", query);
        args.putString("keyword", query);

        return args;
    }

    @Override
    public void onClick(View view) {

    }
}
