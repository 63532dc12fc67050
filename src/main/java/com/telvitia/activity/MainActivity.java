package com.telvitia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.telvitia.adapter.pager.ViewPagerListAdapter;
import com.telvitia.application.BaseActionBarActivity;
import com.telvitia.application.BaseFragment;
import com.telvitia.application.BaseListFragment;
import com.telvitia.fragment.activity.CategoryFragment;
import com.telvitia.fragment.activity.TrendListFragment;
import com.telvitia.fragment.catalog.ProductListFragment_;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.service.AuthenticationService;
import com.telvitia.service.DeviceRegistrationService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.FloatingButtonView;
import com.telvitia.widget.PageTabStripAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * MainActivity
 * <p/>
 * - Contains search action, account action, trend and category tabs.<br>
 * - Shows the product list fragment and the floating cart counter.<br>
 */
@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.home_screen)
public class MainActivity extends BaseActionBarActivity implements Loader.OnLoadCompleteListener<Cursor>, FragmentManager.OnBackStackChangedListener, FloatingButtonView.OnCartClickListener {

    /**
     * showFragment looks this tag up so that the product list is reused rather than added twice.
     */
    private static final String PRODUCT_LIST_FRAGMENT = "com.telvitia.fragment.PRODUCT_LIST_FRAGMENT";
    /**
     * The counter shows counts below this cap as they are, and anything else as cap minus one plus
     * "+". For example, 4 shows "4", while 10 and 25 both show "9+".
     */
    private static final int CART_MAX_COUNTER = 10;
    private static final int SEARCH_CATALOG_REQUEST = 1;
    public static final String EXTRA_CATEGORY_ID = "com.telvitia.EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_TITLE = "com.telvitia.EXTRA_CATEGORY_TITLE";
    public static final String EXTRA_NOTIFICATION_URL = "com.telvitia.EXTRA_NOTIFICATION_URL ";
    /**
     * A fragment shown under an existing tag is cast to this interface in showFragment, so it must
     * implement it.
     */
    public interface OnFragmentContentChanged {
        void changeContent(Bundle contentTitle);
    }


    // Play services registration code
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // General Loaders
    private final static int CART_LOADER = 0;
    /**
     * It is static and read in onResume, where only values above 0 open a product detail screen.
     */
    private static int PRODUCT_INTENT = -1;
    /**
     * SUM collapses all cart rows into one row whose "qty" column is read in onLoadComplete.
     */
    private static final String[] cartProjection = new String[]{"SUM(product_qty) As qty",};
    /**
     * It is static so the static changeAccountMenuTitle can reach it. It is null until
     * onCreateOptionsMenu has run.
     */
    private static Menu appMenu;
    private FragmentManager fragmentManager;
    private int previousStackCount;
    // Loaders
    private CursorLoader cartLoader;
    @ViewById(R.id.content_fragment)
    protected ViewPager contentPager;
    // Navigation tabs.
    @ViewById(R.id.navigation_tabs)
    protected PageTabStripAdapter pageTabStripAdapter;
    @ViewById(R.id.floating_cart)
    protected FloatingButtonView cartView;
    private DownloadStateReceiver downloadReceiver;
    private ViewPagerListAdapter<BaseListFragment> viewPagerListAdapter;
    @ViewById(R.id.main_activity_root_layout)
    protected RelativeLayout mainActivityLayout;
    // Fragments or Components which are tacked to the adapters
    private BaseListFragment[] tabFragments;
    private ProductListFragment_ productListFragment;
    private TrendListFragment trendFragment;
    private CategoryFragment categoryFragment;
    private int fragmentHost;
    @ViewById(R.id.tool_bar)
    protected Toolbar toolbar;
    // Location related members
    private LocationManager mLocationManager;
    private GoogleApiClient mLocationClient;
    private LocationListener locationListener;
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    private boolean mListeningForLocation = false;

    /**
     * Overridden Activity Methods.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cart loader and the fragment manager are set up here because initialize(), onResume
        // and the back stack callbacks use them.
        cartLoader = new CursorLoader(this, ProviderUtil.CART_TABLE_CONTENT_URI, cartProjection, null, null, null);
        // Loader results come back to onLoadComplete in this activity.
        cartLoader.registerListener(CART_LOADER, this);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        fragmentHost = R.id.product_list_fragment_container;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while this screen runs arrives here.
        handleNotificationAction(intent);
    }

    /**
     * Handles the actions of intents sent by push notifications.
     */
    private void handleNotificationAction(Intent intent) {
        String action = intent.getAction();
        // Intents without an action, or with an unknown action, are ignored.
        if(action!=null) {
            switch (action) {
                case "com.telvitia.open_product_list":
                    // A missing category id falls back to 0.
                    int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
                    String title = intent.getStringExtra(EXTRA_CATEGORY_TITLE);
                    startListFragment(title, categoryId);
                    break;
                case "com.telvitia.open_url":
                    String url = intent.getStringExtra(EXTRA_NOTIFICATION_URL);
                    if (!url.contains("http://") && !url.contains("https://")) url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    break;
            }
        }
    }

    @AfterViews
    public void initialize() {
        initializeActionBar();
        // The cart count is loaded at start so the floating counter is filled on first display.
        cartLoader.startLoading();
        // Array of fragments to inject into the View Pager Adapter: Trend, Category
        tabFragments = new BaseListFragment[2];
        // Creates the view pager list adapter with the tab fragments
        setPageAdapterWithTabFragments();
        contentPager.setAdapter(viewPagerListAdapter);
        initializeTabAdapter();
        // This is the back stack size the up button and onBackStackChanged compare against.
        previousStackCount = 0;
        Application.setActivity(this);
        cartView.setCartClickListener(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A notification's tap may also be what starts this screen.
        handleNotificationAction(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Play services are checked at every start. Without them, gcmRegistrationCheck finishes
        // the activity.
        gcmRegistrationCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /* Action Bar Functions */

    /**
     * Initialize the action bar
     */
    private void initializeActionBar() {
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_logo);
        }
    }

    /**
     * Registers the download state broadcast receiver, which also opens the product lists asked
     * for by broadcast.
     */
    private void registerIntents() {
        downloadReceiver = new DownloadStateReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");
        statusIntentFilter.addAction("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, statusIntentFilter);
    }

    /**
     * Initialize a new PageAdapter && Tabs Fragments.
     */
    private void setPageAdapterWithTabFragments() {
        viewPagerListAdapter = new ViewPagerListAdapter<>(getSupportFragmentManager(), this);
        addTabFragments(viewPagerListAdapter);
    }

    /**
     * Adds the fragments to an array, and injects them into the view pager.
     */
    private void addTabFragments(ViewPagerListAdapter viewPagerListAdapter) {
        if (viewPagerListAdapter != null && tabFragments.length == 2) {
            // Array order sets tab order: trends first, then categories.
            tabFragments[0] = getTrendFragment();
            tabFragments[1] = getCategoryFragment();
            viewPagerListAdapter.addAll(tabFragments);
        }
    }

    private CategoryFragment getCategoryFragment() {
        // The fragment is created lazily and the same instance is reused afterwards.
        categoryFragment = (categoryFragment == null) ? new CategoryFragment() : categoryFragment;
        return categoryFragment;
    }

    /**
     * Instantiates a new trend fragment or returns the existing instance.
     * Returns Fragment
     */
    private TrendListFragment getTrendFragment() {
        trendFragment = (trendFragment == null) ? new TrendListFragment() : trendFragment;
        return trendFragment;
    }

    /**
     * Binds the tab strip to the content pager.
     */
    private void initializeTabAdapter() {
        pageTabStripAdapter.setMainContext(this);
        pageTabStripAdapter.setViewPager(contentPager);
    }

    /**
     * Starts Product list Fragment based on provided product title and product list id.
     * product Title - Object title
     * product List id - Object list id
     */
    public void startListFragment() {
        // This is opened with null arguments.
        showFragment(getProductListFragment(), PRODUCT_LIST_FRAGMENT, null);
    }

    /**
     * The keyword is passed as an empty string.
     */
    public void startListFragment(String productTitle, int productListId) {
        Bundle bundle = getBundle(productTitle, productListId, "");
        showFragment(getProductListFragment(), PRODUCT_LIST_FRAGMENT, bundle);
    }

    public void startListFragment(String productTitle, int productListId, String keyword) {
        Bundle bundle = getBundle(productTitle, productListId, keyword);
        showFragment(getProductListFragment(), PRODUCT_LIST_FRAGMENT, bundle);
    }

    private Bundle getBundle(String productTitle, int productListId, String keyword) {
        Bundle argBundle = new Bundle();
        argBundle.putInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", productListId);
        argBundle.putString("com.telvitia.payporte.CATEGORY_TITLE", productTitle);
        argBundle.putString("keyword", keyword);
        return argBundle;
    }

    public ProductListFragment_ getProductListFragment() {
        // One instance is kept. Later calls return it instead of creating a new one.
        return productListFragment == null ? setProductListFragment(new ProductListFragment_()) : productListFragment;
    }

    private ProductListFragment_ setProductListFragment(ProductListFragment_ productListFragment) {
        this.productListFragment = productListFragment;
        return this.productListFragment;
    }

    /**
     * Show fragment in the main push / pull the designated fragment
     * fragment (baseFragment or it's derived) - fragment to show in the central area
     * tag (String) - Indication of the 'tag' fragment for removal / manipulation on the stack
     * args (Bundle) - data transfer between fragments
     */
    public void showFragment(Fragment fragment, String tag, Bundle args) {

        // Enumerating all fragments in the stack if present - will not add a copy to the stack
        Fragment currentFragment = fragmentManager.findFragmentByTag(tag);

        // An existing fragment under this tag gets the new arguments, if any: first through
        // changeContent, then merged into its arguments when it has some, then refreshed with
        // onResume. A new fragment must be a BaseFragment.
        if (currentFragment != null) {
            if (args != null) {
                ((OnFragmentContentChanged) currentFragment).changeContent(args);
                if (currentFragment.getArguments() != null) {
                    currentFragment.getArguments().putAll(args);
                }
            }
            currentFragment.onResume();
        } else {
            // Arguments are set before the fragment is opened in the transaction.
            fragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ((BaseFragment) fragment).open(transaction, fragmentHost, tag, true);
        }
    }

    /**
     * Opens a product detail activity based on product id.
     */
    public void openProductDetails(int productId) {
        Intent intent = new Intent(this, ProductDetailActivity_.class);
        intent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", productId);
        startActivity(intent);
        overridePendingTransition(R.anim.open_activity, R.anim.close_activity);
    }
    public void openProductDetails(int productId,String productName) {
        Intent intent = new Intent(this, ProductDetailActivity_.class);
        intent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", productId);
        intent.putExtra("com.telvitia.payporte.EXTRA_PRODUCT_NAME", productName);
        startActivity(intent);
        overridePendingTransition(R.anim.open_activity, R.anim.close_activity);
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // The projection yields one row with the summed quantity under the alias "qty".
            data.moveToFirst();
            int count = data.getInt(data.getColumnIndex("qty"));
            String counterText = (count < CART_MAX_COUNTER) ? String.valueOf(count) : CART_MAX_COUNTER - 1 + "+";
            cartView.getCounterTextView().setText(counterText);
        }
    }

    @Override
    public void onBackStackChanged() {
        // Equal counts mean the back stack is at its baseline size, so the normal, non-fullscreen
        // mode is restored.
        boolean isPopping = previousStackCount == fragmentManager.getBackStackEntryCount();

        // Back stack is back at its initial size
        if (isPopping) setScreenMode(false);
    }

    /**
     * Activity Widget Callbacks
     */

    @OptionsItem(R.id.action_search)
    protected void onSearchClicked() {
        // The request code is matched in onActivityResult.
        SearchActivity_.intent(this).startForResult(SEARCH_CATALOG_REQUEST);
        overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
    }

    @OptionsItem(R.id.action_profile)
    protected void onMyAccountClicked() {
        // If user is not logged in.
        if (!Session.isUserLoggedIn()) {
            Intent intent = new Intent(this, AccountActivity_.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        } else {
            // If user is logged in.
            AuthenticationService.signOutUser(this);
        }
    }

    public static void changeAccountMenuTitle(String title) {
        // This needs appMenu, which is set only in onCreateOptionsMenu.
        MenuItem accountMenuItem = appMenu.findItem(R.id.action_profile);
        accountMenuItem.setTitle(title);
    }

    private void gcmRegistrationCheck() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The registration service is started at each start until "sentTokenToServer" reads
            // true in the default preferences.
            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            if (!sentToken) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, DeviceRegistrationService.class);
                startService(intent);
            }
        } else {
            // Without Play services this screen closes.
            finish();
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean isAvailable = false;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A recoverable error shows a dialog, but false is still returned, so the caller
                // finishes the activity.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before changeAccountMenuTitle, which reads it.
        appMenu = menu;
        if (!Session.isUserLoggedIn()) {
            changeAccountMenuTitle((getString(R.string.action_login)));
        } else {
            changeAccountMenuTitle(getString(R.string.action_logout));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.action_favourites)
    public void onFavouritesClicked() {
    }

    @OptionsItem(android.R.id.home)
    public void backButton() {
        // Check if the back stack is at its initial size.
        boolean isPopping = previousStackCount == fragmentManager.getBackStackEntryCount();
        // At the baseline size the up button does nothing. Above it, it pops like Back.
        if (!isPopping) { // If not, go back.
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerIntents();
        if (PRODUCT_INTENT > 0)
            openProductDetails(PRODUCT_INTENT);
        Application.setActivity(this);
        invalidateOptionsMenu();
        // The cart sum is reloaded on every resume, so changes made in other screens show in the
        // counter.
        cartLoader.onContentChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    /**
     * Destroy the receivers and the cart loader.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        cartLoader.unregisterListener(this);
        cartLoader.reset();
        super.onDestroy();
    }

    @Override
    public void showCartActivity(View view) {
        CheckOutActivity.startCheckOutActivity(this, view);
    }

    /**
     * @param isFullScreen Changes the MainActivity appearance based on the layout it is currently showing (Fullscreen,etc.).
     */
    public void setScreenMode(boolean isFullScreen) {
        // Only leaving full screen rebuilds the options menu. true does nothing here.
        if (!isFullScreen) {
            invalidateOptionsMenu();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A product id of 0 or more takes precedence. A category id is used only when there is no
        // product id. -1 means the extra is absent.
        if (requestCode == SEARCH_CATALOG_REQUEST && resultCode == RESULT_OK) {
            int productId = data.getIntExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTID", -1);
            int categoryId = data.getIntExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", -1);
            String categoryTitle = data.getStringExtra("com.telvitia.payporte.CATEGORY_TITLE");
            if (productId > -1) {
                openProductDetails(productId);
            } else if (categoryId != -1) {
                String keyword = data.getStringExtra("keyword");
                startListFragment(categoryTitle, categoryId, keyword);
            }
        }
    }

    /**
     * It is registered for the same action as LaunchActivity's status receiver, whose broadcasts
     * it ignores, and opens the product list that a broadcast asks for.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST".equals(intent.getAction())) {
                startListFragment(intent.getStringExtra("com.telvitia.payporte.CATEGORY_TITLE"),
                        intent.getIntExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTLIST", -1));
            }
        }
    }

}
