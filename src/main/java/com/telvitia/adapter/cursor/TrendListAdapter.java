/*
 * Binds trend rows from a cursor into cards with a name, a starting price, a wide cropped image, a
 * detail button and a share button. createView stores a ViewHolder on the card under VIEW_TAG and
 * also as the detail button's plain tag, so bindView and the click handler reach the same holder.
 * bindView fills the holder and records created_at on the card under DATE_TAG. It also tags the
 * share button with the trend id, category and name for the share listener supplied from outside.
 * A detail click broadcasts a product-list request for the row's category through
 * BroadcastNotifier.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telvitia.dialog.ShareDialogFragment;
import com.telvitia.helper.BroadcastNotifier;
import com.telvitia.helper.StoreHelper;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.util.request.RequestURlUtil;
import com.telvitia.views.AppTextView;
import com.squareup.picasso.Callback;

import java.text.DecimalFormat;

public class TrendListAdapter extends CursorAdapter implements Callback, View.OnClickListener {
    /**
     * setTag(int, Object) needs an application resource id as its key, so existing view ids serve
     * as the keys for the card's creation date and its holder.
     */
    public static final int DATE_TAG = R.id.category_item_image;
    private static final int VIEW_TAG = R.id.category_item_name;
    private static DecimalFormat decimalFormat = new DecimalFormat("#,###");
    /**
     * One dialog instance serves every share click handled in onClick.
     */
    ShareDialogFragment shareDialog = new ShareDialogFragment();
    private Context context;
    /**
     * Read at bind time, so it must be set before rows bind; rows bound earlier keep the previous
     * listener until they are rebound.
     */
    private View.OnClickListener onShareButtonClicked;
    private DisplayMetrics localDisplayMetrics;
    private int height;

    public TrendListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        // getDimension returns pixels as a float and the cast truncates, so 150.7 becomes 150.
        height = (int) context.getResources().getDimension(R.dimen.trend_image_view_height);
    }

    public TrendListAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
        localDisplayMetrics = new DisplayMetrics();
        height = (int) context.getResources().getDimension(R.dimen.trend_image_view_height);
    }

    public TrendListAdapter(Context context) {
        this(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return createView(inflater);
    }

    private View createView(LayoutInflater inflater) {
        View layoutView = inflater.inflate(R.layout.layout_category_card, null);

        View detailBtn = layoutView.findViewById(R.id.layout_category_card_detailButton);
        View nameTextView = layoutView.findViewById(R.id.category_item_name);
        View prizeTextView = layoutView.findViewById(R.id.category_item_startingprize);
        View imageView = layoutView.findViewById(R.id.category_item_image);

        ViewHolder holder = new ViewHolder(nameTextView, prizeTextView, imageView, detailBtn);

        ImageButton shareButton = (ImageButton) layoutView.findViewById(R.id.layout_category_card_shareButton);
        holder.setShareButton(shareButton);

        layoutView.setTag(VIEW_TAG, holder);
        // The detail button carries the holder itself, so onClick can read the row's category and
        // name from the clicked view alone.
        detailBtn.setTag(holder);

        return layoutView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag(VIEW_TAG);
        setImageView(holder.getImageView(), Uri.parse(cursor.getString(cursor.getColumnIndex("image_url"))));
        // The holder's trend id is filled from the category column, and that is the id onClick
        // sends with a detail request.
        holder.setTrendId(cursor.getInt(cursor.getColumnIndex("category")));
        holder.getTextView().setText(cursor.getString(cursor.getColumnIndex("name")));
        // min_price is read as an int, so any fraction stored in the column is dropped before
        // currency formatting.
        holder.getPrizeTextView().setText(StoreHelper.formatCurrency(cursor.getInt(cursor.getColumnIndex("min_price"))));
        // Three distinct resource-id keys keep the trend id, category and name apart on the same
        // button for the share listener to read.
        holder.getShareButton().setTag(R.id.action_bar, cursor.getInt(cursor.getColumnIndex("trend_id")));
        holder.getShareButton().setTag(R.id.action_list, cursor.getInt(cursor.getColumnIndex("category")));
        holder.getShareButton().setTag(R.id.action_bar_title, cursor.getString(cursor.getColumnIndex("name")));
        holder.getShareButton().setOnClickListener(onShareButtonClicked);
        holder.getDetailBtn().setOnClickListener(this);
        // The creation date string stays on the card under DATE_TAG for any code that holds the
        // row view.
        view.setTag(DATE_TAG, cursor.getString(cursor.getColumnIndex("created_at")));
    }

    /**
     * Requests an image twice as wide as it is tall, then centerCrop fills that box and trims the
     * overflow; with height 200 the bitmap is 400 by 200.
     */
    private void setImageView(ImageView imageView, Uri uri) {
        Application.getINSTANCE().getPicassoInstance()
                .load(uri)
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .resize(height * 2, height)
                .centerCrop()
                .into(imageView, this);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    public View.OnClickListener getOnShareButtonClicked() {
        return onShareButtonClicked;
    }

    public void setOnShareButtonClicked(View.OnClickListener onShareButtonClicked) {
        this.onShareButtonClicked = onShareButtonClicked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_category_card_detailButton:
                // The tag set in createView is the row's ViewHolder, which gives the category id
                // and displayed name from the last bind.
                int id = ((ViewHolder) v.getTag()).getTrendId();
                String title = ((ViewHolder) v.getTag()).getTextView().getText().toString();
                BroadcastNotifier.broadcastIntentForProductList(title, id, 18, RequestURlUtil.URL_PRODUCTS_FOR_CATEGORY);
                break;

            case R.id.layout_category_card_shareButton:
                // The cast requires the adapter's context to be a FragmentActivity.
                shareDialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Holds a card's child views, found once in createView; the constructor casts require the
     * layout's view types to match.
     */
    private class ViewHolder {
        private AppTextView nameTextView;
        private ImageView imageView;
        private AppTextView prizeTextView;
        private ImageButton shareButton;
        private ImageButton moreButton;
        private ImageButton detailBtn;
        private int trendId;

        private ViewHolder(View name, View prize, View image, View detailBtn) {
            setTextView((AppTextView) name);
            setPrizeTextView((AppTextView) prize);
            setImageView((ImageView) image);
            setDetailBtn((ImageButton) detailBtn);
        }

        public AppTextView getTextView() {
            return nameTextView;
        }

        public void setTextView(AppTextView textView) {
            this.nameTextView = textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public AppTextView getPrizeTextView() {
            return prizeTextView;
        }

        public void setPrizeTextView(AppTextView prizeTextView) {
            this.prizeTextView = prizeTextView;
        }

        public ImageButton getShareButton() {
            return shareButton;
        }

        public void setShareButton(ImageButton shareButton) {
            this.shareButton = shareButton;
        }

        public ImageButton getMoreButton() {
            return moreButton;
        }

        public void setMoreButton(ImageButton moreButton) {
            this.moreButton = moreButton;
        }

        public ImageButton getDetailBtn() {
            return detailBtn;
        }

        public void setDetailBtn(ImageButton detailBtn) {
            this.detailBtn = detailBtn;
        }

        public int getTrendId() {
            return trendId;
        }

        public void setTrendId(int trendId) {
            this.trendId = trendId;
        }
    }
}
