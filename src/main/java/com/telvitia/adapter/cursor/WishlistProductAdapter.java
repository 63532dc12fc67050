/*
 * Binds wishlist product rows from a cursor into the list-style product layout. newView inflates
 * the row and caches its child views in a ViewHolder set as the row's plain tag. bindView reads
 * the holder back and fills name, short description, both prices and the image. Prices arrive as
 * strings and are shown with any decimal part cut off and no currency formatting. Images load
 * through the application's Picasso instance into a fixed square, with this adapter as the
 * callback.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;
import com.squareup.picasso.Callback;

public class WishlistProductAdapter extends CursorAdapter implements Callback, View.OnClickListener {
    private Context context;

    /**
     * Pixel edge of the square image box, read once from the same dimension resource the product
     * list uses.
     */
    private int size;

    public WishlistProductAdapter(Context context) {
        this(context, null, false);
    }

    public WishlistProductAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
        size = context.getResources().getDimensionPixelSize(R.dimen.pss_product_list_image_size);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout does not depend on the parent, so any AdapterView can host these rows.
        View productItemView = inflater.inflate(R.layout.layout_product_item_view, null);

        View productImageView = productItemView.findViewById(R.id.product_list_item_image);
        View productNameView = productItemView.findViewById(R.id.product_list_item_name);
        View productDescriptionView = productItemView.findViewById(R.id.product_list_item_description);
        View productNewPrizeView = productItemView.findViewById(R.id.product_list_item_new_prize);
        View productOldPrizeView = productItemView.findViewById(R.id.product_list_item_old_prize);

        // Caching the children here spares bindView the findViewById lookups on each rebind.
        ViewHolder productItemViewHolder = new ViewHolder(productImageView, productNameView, productDescriptionView, productNewPrizeView, productOldPrizeView);
        productItemView.setTag(productItemViewHolder);

        return productItemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows whose root id is not product_item_view are left unbound.
        if (view.getId() == R.id.product_item_view) {
            // Both prices are read as text so they can be truncated by a string search below.
            String regularPrice = cursor.getString(cursor.getColumnIndex("regular_price_with_tax"));
            String finalPrice = cursor.getString(cursor.getColumnIndex("final_price_with_tax"));
            // Drop the decimal part, if there is one
            int finalDot = finalPrice.indexOf(".");
            // This truncates rather than rounds: "1299.99" becomes "1299", while "500" has no dot,
            // indexOf returns -1 and the string is kept.
            if (finalDot >= 0) {
                finalPrice = finalPrice.substring(0, finalDot);
            }
            // Same truncation for the regular price; the old-price view's visibility is not
            // changed here, so the layout's setting decides whether it shows.
            int regularDot = regularPrice.indexOf(".");
            if (regularDot >= 0) {
                regularPrice = regularPrice.substring(0, regularDot);
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.getProductNameView().setText(cursor.getString(cursor.getColumnIndex("name")));
            viewHolder.getProductDescriptionView().setText(cursor.getString(cursor.getColumnIndex("short_description")));
            viewHolder.getProductNewPrizeView().setText(finalPrice);
            viewHolder.getProductOldPrizeView().setText(regularPrice);
            // image_url is parsed as a Uri for Picasso; a failed load falls back to the
            // placeholder drawable.
            setImageView(viewHolder.getProductImageView(), Uri.parse(cursor.getString(cursor.getColumnIndex("image_url"))));
            // The _id on the holder records which row this recycled view last showed.
            viewHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        }
    }

    /**
     * Placeholder while loading and on error, then the image is fitted inside a size-by-size
     * square with its aspect ratio kept, so an 800 by 400 image ends up size by size/2.
     */
    private void setImageView(ImageView imageView, Uri uri) {
        Application.getINSTANCE().getPicassoInstance()
                .load(uri)
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .resize(size, size)
                .centerInside()
                .into(imageView, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    /**
     * The constructor casts require the layout's image view to be an ImageView and its text views
     * to be AppTextView.
     */
    private class ViewHolder {
        private ImageView productImageView;
        private AppTextView productNameView;
        private AppTextView productOldPrizeView;
        private AppTextView productNewPrizeView;
        private AppTextView productDescriptionView;
        private Integer id;

        private ViewHolder(View productImageView, View productNameView, View productDescriptionView, View productNewPrizeView, View productOldPrizeView) {
            this.productImageView = (ImageView) productImageView;
            this.productNameView = (AppTextView) productNameView;
            this.productOldPrizeView = (AppTextView) productOldPrizeView;
            this.productNewPrizeView = (AppTextView) productNewPrizeView;
            this.productDescriptionView = (AppTextView) productDescriptionView;
        }

        public ImageView getProductImageView() {
            return productImageView;
        }

        public void setProductImageView(ImageView productImageView) {
            this.productImageView = productImageView;
        }

        public AppTextView getProductNameView() {
            return productNameView;
        }

        public void setProductNameView(AppTextView productNameView) {
            this.productNameView = productNameView;
        }

        public AppTextView getProductOldPrizeView() {
            return productOldPrizeView;
        }

        public void setProductOldPrizeView(AppTextView productOldPrizeView) {
            this.productOldPrizeView = productOldPrizeView;
        }

        public AppTextView getProductNewPrizeView() {
            return productNewPrizeView;
        }

        public void setProductNewPrizeView(AppTextView productNewPrizeView) {
            this.productNewPrizeView = productNewPrizeView;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public AppTextView getProductDescriptionView() {
            return productDescriptionView;
        }

        public void setProductDescriptionView(AppTextView productDescriptionView) {
            this.productDescriptionView = productDescriptionView;
        }
    }
}
