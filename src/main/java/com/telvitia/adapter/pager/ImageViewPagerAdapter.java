/*
 * Shows a swipeable gallery of images. add records each image Uri under the next integer key.
 * instantiateItem inflates a gallery page and has Picasso load that position's Uri into it, and
 * destroyItem detaches the page again. The page count is the number of Uris added, and each page
 * is identified by the view object itself.
 */
package com.telvitia.adapter.pager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;

import java.util.HashMap;

public class ImageViewPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Keys run 0 to n-1 in insertion order, because add uses the current size as the next key; for
     * example, the third Uri added is stored under key 2.
     */
    private final HashMap<Integer, Uri> views = new HashMap<>();
    private LayoutInflater inflater;
    private int dimen;

    public ImageViewPagerAdapter(Context context, LayoutInflater inflater) {
        this.setContext(context);
        this.inflater = inflater;
        // Square target size in pixels, used when resizing every image.
        dimen = context.getResources().getDimensionPixelOffset(R.dimen.product_image_view_height);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_image_gallery, container, false);

        ImageView imageView = (ImageView)
                itemView.findViewById(R.id.product_detail_item_image);
        setImageView(imageView, views.get(position));
        // The page is attached to the pager's container here, and the same view is returned as the
        // page's key object.
        container.addView(itemView);

        return itemView;
    }

    private void setImageView(final ImageView imageView, Uri uri) {
        // Shows the placeholder while loading and on failure, then scales the image to fit within
        // a dimen-by-dimen box without cropping.
        Application.getINSTANCE().getPicassoInstance()
                .load(uri)
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .resize(dimen, dimen)
                .centerInside()
                .into(imageView);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the inflated view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the gallery layout's root view being a RelativeLayout, since the object is the
        // view returned by instantiateItem.
        container.removeView((RelativeLayout) object);
    }

    public void add(Uri uri) {
        views.put(views.size(), uri);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
