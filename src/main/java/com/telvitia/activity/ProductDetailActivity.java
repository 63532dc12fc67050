/*
 * Shows one product's details and lets the user put it in the cart. onCreate registers two local
 * broadcast receivers, reads the product id and name from the intent and asks CatalogService for
 * the details. The reply arrives later as a broadcast, and ProductDetailReceiver hands its JSON to
 * bindChildViews, which fills the views and marks the product loaded. A manually driven
 * CursorLoader sums cart quantities for the action-bar badge, and CartUpdateReceiver makes it
 * reload. onDestroy undoes the receivers and the loader listener in reverse.
 */
package com.telvitia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telvitia.adapter.pager.ImageViewPagerAdapter;
import com.telvitia.dialog.ConfigurableProductDialogFragment_;
import com.telvitia.helper.AnimationHelper;
import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.R;
import com.telvitia.service.CatalogService;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.views.AppButton;
import com.telvitia.views.AppTextView;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

@EActivity(R.layout.activity_product_detail)
public class ProductDetailActivity extends
        ActionBarActivity implements MainActivity.OnFragmentContentChanged,
        View.OnClickListener, Loader.OnLoadCompleteListener<Cursor> {

    public static final String EXTRA_PRODUCT_ID = "com.telvitia.payporte.EXTRA_PRODUCT_ID";
    public static final String EXTRA_PRODUCT_NAME = "com.telvitia.payporte.EXTRA_PRODUCT_NAME";
    private static final String DIALOG_TAG = "com.telvitia.dialog.ADD_TO_CART_CONFIGURATION";
    /**
     * SQL aggregate, so the cart query yields a single row whose column alias "qty" is what
     * onLoadComplete reads.
     */
    private static final String[] cartProjection = {"SUM(product_qty) As qty"};
    @ViewById(R.id.image_gallery)
    protected ViewPager imageGallery;
    @ViewById(R.id.indicator)
    protected CirclePageIndicator indicator;
    @ViewById(R.id.item_name)
    protected AppTextView productName;
    @ViewById(R.id.product_list_item_old_prize)
    protected AppTextView productOldPriceView;
    @ViewById(R.id.item_price)
    protected AppTextView productPriceView;
    @ViewById(R.id.product_description)
    protected HtmlTextView descriptionView;
    @ViewById(R.id.product_detail_item_cart_button)
    protected AppButton itemCartButton;
    @ViewById(R.id.content_body)
    protected View contentView;
    @ViewById(R.id.loader)
    protected View loaderView;
    private ConfigurableProductDialogFragment_ dialog;
    /**
     * Falls back to 0 when the launching intent has no product id extra; changeContent can replace
     * it later.
     */
    private int productId;
    private ImageViewPagerAdapter pagerAdapter;
    /**
     * Raw "options" JSON from the last bind, passed to the dialog only for configurable products.
     */
    private String optionJsonString;
    private String productType;
    /**
     * Gates the cart dialog: clicks on the cart button are ignored until bindChildViews has run.
     */
    private boolean isProductLoaded;
    /**
     * Cached so onCreateOptionsMenu can fill the badge even when the cart load finished before the
     * menu existed.
     */
    private int cartCount;
    private String productTitle;
    /**
     * Starts true, so the out-of-stock toast cannot appear before the product's real stock flag is
     * bound.
     */
    private Boolean stockStatus = true;
    /**
     * Held in a field because the delayed Runnable in showNetworkResponse reads it when it runs.
     */
    private String message;
    /**
     * Null until onCreateOptionsMenu runs, which is why onLoadComplete checks it.
     */
    private AppTextView cartItemCount;
    private ProductDetailReceiver receiver;
    private CartUpdateReceiver cartReceiver;
    private Loader<Cursor> cursorLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Receivers are registered before the detail request below, so the reply broadcast already
        // has a listener.
        registerIntents();

        isProductLoaded = false;

        // Only built here; listening and loading begin in initViews, and the loader is driven by
        // hand rather than by a LoaderManager.
        cursorLoader = new CursorLoader(this,
                ProviderUtil.CART_TABLE_CONTENT_URI, cartProjection, null, null, null);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_dark);

        productId = getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0);

        productTitle = getIntent().getStringExtra(EXTRA_PRODUCT_NAME);

        // Asynchronous; the result comes back as a local broadcast with the product detail state.
        CatalogService.getProductDetail(String.valueOf(productId), CatalogService.Dimension.LARGE);

    }

    @AfterViews
    protected void initViews() {

        // The intent's name is shown until bindChildViews replaces the title with the downloaded
        // product name.
        if (productTitle != null) {
            setTitle(productTitle);
        }
        // Listen for Cart Changes
        cursorLoader.registerListener(0, this);
        cursorLoader.startLoading();
        dialog = new ConfigurableProductDialogFragment_();
        itemCartButton.setOnClickListener(this);
    }

    private void registerIntents() {
        receiver = new ProductDetailReceiver();
        // Accepts status broadcasts from the catalog request; only the product-detail state is
        // acted upon.
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                statusIntentFilter);

        cartReceiver = new CartUpdateReceiver();
        IntentFilter cartIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_UPDATE_CART");
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver,
                cartIntentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);

        final MenuItem item = menu.findItem(R.id.action_cart);
        // The badge lives in the item's custom action view and starts from the cached count.
        cartItemCount = (AppTextView) item.getActionView().findViewById(R.id.cart_item_count);
        cartItemCount.setText(String.valueOf(cartCount));
        // A custom action view swallows its own clicks, so this forwards them to the menu, which
        // ends in onOptionsItemSelected.
        item.getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cart:
                // The cart button is passed as the view the checkout screen opens from.
                openCart(itemCartButton);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openCart(View view) {
        CheckOutActivity.startCheckOutActivity(this, view);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_prev, R.anim.close_cur);
    }

    @Override
    public void onClick(View v) {

        // Checked before the button id, so once an out-of-stock product is bound every click only
        // shows the toast.
        if (!stockStatus) {
            Notification.toast(this, getString(R.string.message_out_of_stock));
            return;
        }

        if (itemCartButton.getId() == v.getId() && isProductLoaded) {
            showDialog();
        }
    }

    private void showDialog() {

        // Only configurable products pass their options JSON; every other type opens the same
        // dialog with null options.
        if ("configurable".equals(productType)) {
            dialog.show(this, String.valueOf(productId), DIALOG_TAG, this,
                    optionJsonString);
        } else {
            dialog.show(this, String.valueOf(productId), DIALOG_TAG, this,
                    null);
        }
    }

    /**
     * Callback from the dialog, given this activity as listener; a missing key yields product 0.
     * The new details rebind every view, including a fresh gallery adapter.
     */
    @Override
    public void changeContent(Bundle bundle) {

        productId = bundle.getInt("com.telvitia.payporte.ACTION_OPEN_PRODUCTID");
        CatalogService.getProductDetail(String.valueOf(productId), CatalogService.Dimension.LARGE);
    }

    /**
     * Only statuses 17 and 19 produce a toast: 17 sets the error message and 19 keeps the success
     * one. Any other status shows nothing. The toast is posted 100 ms later on contentView.
     */
    public void showNetworkResponse(int status) {

        message = "Item added to cart successfully!";

        if (status == 17) {
            message = "Error adding item to cart!";
        }
        if (status == 17 || status == 19) {
            contentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Notification.toast(getApplicationContext(), message);
                }
            }, 100);
        }
    }

    /**
     * Only the first element of the array is used. An empty array throws JSONException, which the
     * caller catches, leaving the views unchanged.
     */
    private void bindChildViews(JSONArray jsonArray) throws JSONException {

        if (jsonArray != null) {

            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // Get Prices
            double regularPrice = jsonObject.getDouble("product_regular_price");
            double finalPrice = jsonObject.getDouble("product_price");

            productName.setText(jsonObject.getString("product_name"));
            setTitle(jsonObject.getString("product_name"));
            productType = jsonObject.getString("product_type");
            optionJsonString = jsonObject.getString("options");

            productPriceView.setText(StoreHelper.formatCurrency(finalPrice));
            productOldPriceView.setText(StoreHelper.formatCurrency(regularPrice));

            // The crossed-out old price shows only for a discount, e.g. regular 50.0 and final
            // 40.0.
            if (regularPrice > finalPrice) {
                productOldPriceView.setVisibility(View.VISIBLE);
            }

            // Windows line breaks become HTML breaks, since HTML rendering would otherwise
            // collapse them.
            String description = jsonObject.getString(
                    "product_description")
                    .replaceAll("\\r\\n", "<br/>");

            descriptionView.setHtmlFromString(description,
                    new HtmlTextView.LocalImageGetter());

            // A new adapter per bind, so a rebind replaces the old gallery instead of appending to
            // it.
            pagerAdapter = new ImageViewPagerAdapter(this,
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            loadGallery(jsonObject.getString("product_images"));

            stockStatus = jsonObject.getBoolean("stock_status");

            // Set last, after every view is filled, so the cart dialog never opens on half-bound
            // data.
            isProductLoaded = true;

            AnimationHelper.showProgress(this, contentView, loaderView);
        }

    }

    /**
     * The string must be a JSON array of image URL strings; each one becomes a page.
     */
    private void loadGallery(String galleryUrlJsonObject) throws JSONException {

        JSONArray galleryJSONArray = new JSONArray(galleryUrlJsonObject);

        int length = galleryJSONArray.length();

        for (int i = 0; i < length; i++) {
            pagerAdapter.add(Uri.parse(galleryJSONArray.getString(i)));
        }
        imageGallery.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set, because the pager indicator library
        // requires a pager that already has an adapter.
        indicator.setViewPager(imageGallery);
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {

        // moveToFirst is false when the cursor has no row, and then the cached count and badge
        // stay as they were.
        if (data.moveToFirst()) {

            cartCount = data.getInt(data.getColumnIndex("qty"));

            if (cartItemCount != null) {
                cartItemCount.setText(String.valueOf(cartCount));
            }

        }
    }

    /**
     * The product JSON arrives as a string extra; a parse failure is only printed.
     */
    private void onProductDetailsDownloaded(Intent intent) {

        try {
            JSONArray productJson = new JSONArray(
                    intent.getStringExtra("com.telvitia.status.EXTENDED_DATA_EXTRA"));
            bindChildViews(productJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers and the loader listener are released before super, so no callback reaches
        // the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        cursorLoader.unregisterListener(this);
        cursorLoader.reset();
        super.onDestroy();
    }

    private class ProductDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Defaults to 3 when the status extra is absent; every status except the
            // product-detail state is ignored.
            final int status = intent.getIntExtra(
                    "com.telvitia.status.EXTENDED_DATA_STATUS",
                    3);

            switch (status) {

                // product details downloaded
                case CatalogService.PRODUCT_DETAIL_STATE:
                    onProductDetailsDownloaded(intent);
                    break;
            }
        }
    }

    private class CartUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the cart content as changed; a started CursorLoader reloads, and the new total
            // reaches onLoadComplete.
            cursorLoader.onContentChanged();
        }
    }
}
