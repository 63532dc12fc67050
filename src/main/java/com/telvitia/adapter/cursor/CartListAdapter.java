/*
 * Shows the editable cart: bindView fills each card with the name, formatted price, quantity and a
 * Picasso-loaded thumbnail. It then tags the card's menu button with a map of the row's cart and
 * product data and attaches the listener given through setOnMenuClickListener. The adapter is also
 * a click listener itself: onClick sets a cart row's quantity to zero through the content
 * resolver. When a CartFragment has been set, onClick also tells that fragment's loader 0 to
 * reload so the list redraws.
 */
package com.telvitia.adapter.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitia.fragment.checkout.CartFragment;
import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.views.AppTextView;

import java.util.HashMap;

public class CartListAdapter extends CursorAdapter implements View.OnClickListener{

    private Context context;
    private CartFragment cartFragment;
    /**
     * Read in bindView, so it must be set before rows bind; rows bound earlier keep whatever
     * listener was set at that time, possibly none.
     */
    private View.OnClickListener onMenuClickListener;

    public CartListAdapter( Context context){
        this(context,null,false);
    }

    public CartListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.layout_cart_item_card, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

       AppTextView productItemName = (AppTextView) view.findViewById(R.id.cart_product_name);
        productItemName.setText(cursor.getString(cursor.getColumnIndex("product_name")));

        AppTextView productItemPrice = (AppTextView) view.findViewById(R.id.cart_product_price);
        productItemPrice.setText(StoreHelper.formatCurrency(cursor.getDouble(cursor.getColumnIndex("product_price"))));

        TextView productItemQuantity = (TextView) view.findViewById(R.id.quantity);
        productItemQuantity.setText(cursor.getString(cursor.getColumnIndex("product_qty")));

        ImageView productItemImg = (ImageView) view.findViewById(R.id.product_thumbnail);
        setImageView(productItemImg,Uri.parse(cursor.getString(cursor.getColumnIndex("product_image"))));

        // A fresh map is built on each bind, so each button's tag keeps its own row's ids and
        // quantities even as the cursor moves on; all values stay strings as read from the cursor.
        HashMap<String,String> cartItem = new HashMap<>();
        cartItem.put("cart_id",cursor.getString(cursor.getColumnIndex("cart_item_id")));
        cartItem.put("product_id",cursor.getString(cursor.getColumnIndex("product_id")));
        cartItem.put("product_qty",cursor.getString(cursor.getColumnIndex("product_qty")));
        cartItem.put("product_max_qty",cursor.getString(cursor.getColumnIndex("product_max_qty")));

        ImageButton menuButton = (ImageButton) view.findViewById(R.id.button_more);
        menuButton.setTag(cartItem);
        menuButton.setOnClickListener(getOnMenuClickListener());
    }

    /**
     * Picasso shows the placeholder while loading and also on failure, and fit sizes the bitmap to
     * the ImageView's measured bounds.
     */
    private void setImageView(ImageView imageView,Uri uri) {
        Application.getINSTANCE().getPicassoInstance().load(uri)
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .fit()
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        // The tag is turned into text and matched against cart_item_id; the row is kept, but its
        // quantity becomes "0".
        String tag = String.valueOf(v.getTag());
        ContentValues values = new ContentValues();
        values.put("product_qty","0");
        Application.getAppContext().getContentResolver()
                .update(ProviderUtil.CART_TABLE_CONTENT_URI,values,"cart_item_id = ?",new String[]{tag});

        // Without a CartFragment the table is still updated, but the list is not asked to refresh
        // here.
        if(this.getCartFragment() != null){
            this.getCartFragment().getLoaderManager().getLoader(0).onContentChanged();
        }
    }

    public CartFragment getCartFragment() {
        return cartFragment;
    }

    public void setCartFragment(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    public View.OnClickListener getOnMenuClickListener() {
        return onMenuClickListener;
    }

    public void setOnMenuClickListener(View.OnClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}
