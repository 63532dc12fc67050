/*
 * Binds product rows through CursorListAdapter's generic column-to-view mapping, using a single
 * view type with the category list item layout. The column-to-view map comes from
 * ViewBindAdaptor.productListAdaptor. Image columns are loaded by Picasso, resized to a quarter of
 * the screen width and a quarter of a dimension resource, then center-cropped.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvitia.contract.ViewBindAdaptor;
import com.telvitia.dataEntity.ListViewHolder;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.squareup.picasso.Callback;

import java.util.HashMap;

public class ItemListAdapter extends CursorListAdapter implements Callback{

        private int height, width;
        private HashMap<Integer,Integer> viewTypes;
        protected HashMap<Integer, ListViewHolder> viewHolder;
        private HashMap<String, Integer> dataMapper;

        public ItemListAdapter(Context context){
               // The superclass constructor sets context first, which setWidthAndHeight needs.
               super(context, null, false);
               setWidthAndHeight();
               viewTypes = new HashMap<>();
               viewHolder = new HashMap<>();
               viewTypes.put(0,R.layout.layout_category_list_item);
                dataMapper = ViewBindAdaptor.productListAdaptor(context).getDataMapper();
        }


        /**
         * For example, a 1080 px wide display and a 400 px dimension give a width of 270 and a
         * height of 100.
         */
        protected void setWidthAndHeight(){
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                height = (int) context.getResources().getDimension(R.dimen.trend_image_view_height);
                width = manager.getDefaultDisplay().getWidth() / 4;
                height = height / 4;

        }


        @Override
        public ListViewHolder getViewHolder(int viewType){
                // The holder is built lazily on first use; setViewHolder returns a new map holding
                // only the requested type, and that map replaces the cache.
                ListViewHolder holder = viewHolder.get(viewType);
                if(holder == null){
                        viewHolder = this.setViewHolder(viewType);
                        holder = viewHolder.get(viewType);
                }
                return holder;
        }

        @Override
        public int getViewResourceId(int viewType){
                // Ignores viewType and always returns the single registered layout.
                return viewTypes.get(0);
        }

        @Override
        public HashMap<String, Integer> getDataMapper(){
                return dataMapper;
        }


        @Override
        public HashMap<Integer, Integer> getViewTypes(){
                return viewTypes;
        }


    @Override
    public void setViewImage(View view, String value){
        // Base binding passes cursor strings, so every non-null image column reaches here and is
        // treated as a URI; posting defers the Picasso load to the view's message queue instead of
        // running it during bind.
        view.post(setImageFromUri((ImageView)view, Uri.parse(value)));
    }

    private Runnable setImageFromUri(final ImageView imageView, final Uri imageUri){
            return new Runnable() {
                @Override
                public void run(){
                    cropAndSetImageResource(imageView,imageUri);
                }
            };
    }

    // Cropping an image
    private synchronized void cropAndSetImageResource(final ImageView imageView, final Uri uri) {

        // Shows ic_more while loading and ic_arrow_back on failure; the adapter receives the
        // result callbacks, which do nothing.
        Application.getINSTANCE().getPicassoInstance().load(uri)
                .error(R.drawable.ic_arrow_back)
                .placeholder(R.drawable.ic_more)
                .resize(getImageWidth(), getImageHeight())
                .centerCrop()
                .into(imageView,this);
    }


    protected int getImageHeight(){
        return height;
    }


    protected int getImageWidth(){
        return width;
    }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
}
