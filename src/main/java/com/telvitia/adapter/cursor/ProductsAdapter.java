/*
 * Binds product rows from a cursor into a GridView. A one-column grid gets a list-style row and
 * any other column count gets a grid cell. newView inflates the row and caches its child views in
 * a ViewHolder set as the row's plain tag; bindView reads that holder back and fills it from the
 * current cursor row, so every view it binds must come from newView. Images load through the
 * application's shared Picasso instance into a fixed square, with this adapter as the callback.
 * Stock status and the two prices decide which views are dimmed or hidden.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;
import com.squareup.picasso.Callback;

public class ProductsAdapter extends CursorAdapter implements Callback, View.OnClickListener {
    private Context context;

    /**
     * Edge length in pixels of the square that product images are resized into, read once from the
     * dimension resource.
     */
    private int size;

    public ProductsAdapter(Context context) {
        this(context, null, false);
    }

    /**
     * Passes the cursor and requery flag to CursorAdapter; the single-argument constructor starts
     * with no cursor, so the grid stays empty until one is supplied.
     */
    public ProductsAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
        size = context.getResources().getDimensionPixelSize(R.dimen.pss_product_list_image_size);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View productItemView = null;

        // The cast requires the parent to be a GridView; attaching this adapter to any other
        // AdapterView fails here.
        GridView gridview = (GridView) parent;
        int nCols = gridview.getNumColumns();

        // Only a one-column grid uses the list-style layout; two, three or any other column count
        // inflates the grid layout.
        switch (nCols) {
            case 1: {
                productItemView = inflater.inflate(R.layout.layout_product_item_view, null);
                break;
            }
            case 2: {
                productItemView = inflater.inflate(R.layout.layout_product_item_view_grid, null);
                break;
            }
            case 3: {
                productItemView = inflater.inflate(R.layout.layout_product_item_view_grid, null);
                break;
            }
            default:
                productItemView = inflater.inflate(R.layout.layout_product_item_view_grid, null);
                break;
        }

        View productImageView = productItemView.findViewById(R.id.product_list_item_image);
        View productNameView = productItemView.findViewById(R.id.product_list_item_name);
        View productDescriptionView = productItemView.findViewById(R.id.product_list_item_description);
        View productNewPrizeView = productItemView.findViewById(R.id.product_list_item_new_prize);
        View productOldPrizeView = productItemView.findViewById(R.id.product_list_item_old_prize);

        // Looking the children up once here spares bindView the findViewById calls on every rebind
        // of a recycled row.
        ViewHolder productItemViewHolder = new ViewHolder(productImageView, productNameView, productDescriptionView, productNewPrizeView, productOldPrizeView);
        productItemView.setTag(productItemViewHolder);

        return productItemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only rows whose root id is product_item_view are filled; any other row is left as it
        // was.
        if (view.getId() == R.id.product_item_view) {
            // Prices are read as doubles so the comparison below is numeric rather than textual.
            double regularPrice = cursor.getDouble(cursor.getColumnIndex("product_regular_price"));
            double finalPrice = cursor.getDouble(cursor.getColumnIndex("product_price"));

            String inStock = cursor.getString(cursor.getColumnIndex("stock_status"));
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.getProductNameView().setText(cursor.getString(cursor.getColumnIndex("product_name")));
            // The description slot shows the product_rate column.
            viewHolder.getProductDescriptionView().setText(cursor.getString(cursor.getColumnIndex("product_rate")));
            viewHolder.getProductNewPrizeView().setText(StoreHelper.formatCurrency(finalPrice));
            viewHolder.getProductOldPrizeView().setText(StoreHelper.formatCurrency(regularPrice));
            // The old price appears only when it exceeds the final price: regular 120.0 and final
            // 99.0 shows both, while 99.0 and 99.0 hides the old price.
            if(regularPrice > finalPrice) {
                viewHolder.getProductOldPrizeView().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getProductOldPrizeView().setVisibility(View.GONE);
            }
            setImageView(viewHolder.getProductImageView(), Uri.parse(cursor.getString(cursor.getColumnIndex("product_image"))));
            // Any stock value other than exactly "true", such as "false" or "TRUE", dims image,
            // price and name to 20% opacity.
            if (inStock.compareTo("true") != 0) {
                viewHolder.getProductImageView().setAlpha(0.2f);
                viewHolder.getProductNewPrizeView().setAlpha(0.2f);
                viewHolder.getProductNameView().setAlpha(0.2f);
            } else {
                viewHolder.getProductImageView().setAlpha(1f);
                viewHolder.getProductNewPrizeView().setAlpha(1f);
                viewHolder.getProductNameView().setAlpha(1f);
            }
            // The _id on the holder records which row this recycled view last showed.
            viewHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        }
    }

    /**
     * Picasso shows the placeholder while loading and on failure, then scales the image to fit
     * inside a size-by-size square with its aspect ratio kept.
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
        private ViewGroup productStockStatus;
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
