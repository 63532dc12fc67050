package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.telvitia.contract.ViewBindAdaptor;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.squareup.picasso.Callback;

import java.util.HashMap;

/**
 * List adapter that binds product data to its item views and loads their images.
 */
public class SimpleListViewAdapter extends JsonListViewAdapter implements Callback {

    private int lastItemPosition;
    private Animation animationY;
    private HashMap<String , Integer> dataMapper;
    private int height;
    private int width;
    /**
     * The constructor of SimpleListViewAdapter takes a parameter named textViewResourceId which identifies the layout used to build the view
     * @param context The context used while building the view
     */
    public SimpleListViewAdapter(Context context, int textViewResourceId) {
        // The layout id is assigned after the super call. It must be set before
        // setViewIdsAndProperties runs.
        super(context, 0);
        this.getDataMapper();
        this.resource = textViewResourceId;
        // getDataMapper returns null until this line runs.
        this.dataMapper = ViewBindAdaptor.productListAdaptor(context).getDataMapper();
        setViewIdsAndProperties();
        setWidthAndHeight();
    }

    protected void setWidthAndHeight() {
        // Width is the full default-display width in pixels. Height is a dimension resource,
        // converted to pixels and truncated to an int.
        final WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.height = (int) getContext().getResources().getDimension(R.dimen.trend_image_view_height);
        this.width = manager.getDefaultDisplay().getWidth();
    }

    @Override
    protected HashMap<String, Integer> getDataMapper() {
        return this.dataMapper;
    }

    /**
     * Animates the supplied view.
     * @param view The item view to animate
     */
    protected void setViewAnimation(View view, int position){
        // Only items at or after the last drawn position slide in, so scrolling back up does not
        // animate. A view already animating is not restarted. For example, if the last position
        // was 5, position 6 animates and position 4 does not.
        if (shouldAnimate(position) && view.getAnimation() == null) {
            view.startAnimation(this.animationY);
        }
        // Every drawn position is recorded, animated or not, so the next call compares against it.
        this.lastItemPosition = position;
    }

    /**
     * Determines if the item at the given position is at or after the last animated position.
     * @param position Position of the item in the adapter list.
     * @return true or false
     */
    protected boolean shouldAnimate(int position){
        return position >= this.lastItemPosition;
    }

    /**
     * Used to instantiate a new TranslateAnimation object.
     */
    private void setAnimation(int screenHeight){
        // Slides the item up from screenHeight pixels below its place over 500 ms.
        this.animationY =  new TranslateAnimation(0, 0, screenHeight, 0);
        this.animationY.setDuration(500);
    }

    /**
     * Picasso Library: Load the image from uri on the view's thread, cropping it
     * to the desirable dimension.
     * @param view The ImageView to draw into
     * @param value The image uri
     */
    @Override
    public void setViewImage(View view, String value){
        // value must be non-null, because Uri.parse throws on null. The load runs later, from the
        // view's message queue.
        view.post(setImageFromUri((ImageView) view, Uri.parse(value)));
    }

    /**
     * This method will call the <code>cropAndSetImageResource</code> on main thread using the emitted Runnable.
     * @param imageView The ImageView to draw into
     * @param imageUri The image uri
     * @return Runnable that will be executed on main thread, asynchronously.
     */
    private Runnable setImageFromUri(final ImageView imageView, final Uri imageUri){
        return new Runnable() {
            @Override
            public void run() {
                cropAndSetImageResource(imageView, imageUri);
            }
        };
    }

    /**
     * Loads the image resized to half the screen width and half the item height, center-cropped.
     * @param imageView The ImageView to draw into
     * @param imageUri The image uri
     */
    synchronized private void cropAndSetImageResource(ImageView imageView, Uri imageUri){
        // The image is resized to half the display width by half the dimension height, then
        // center-cropped. For example, a 1080 px display and a 400 px dimension give 540 × 200.
        // The placeholder shows while loading and the error drawable shows on failure.
        Application.getINSTANCE().getPicassoInstance()
                .load(imageUri)
                .error(R.drawable.ic_arrow_back)
                .placeholder(R.drawable.ic_more)
                .resize(getImageWidth(), getImageHeight())
                .centerCrop()
                .into(imageView, this);
    }

    protected int getImageHeight(){
       return this.height / 2;
    }

    protected int getImageWidth(){
        return this.width / 2;
    }


    /**
     * Both callbacks do nothing. The view simply keeps the loaded bitmap or the error drawable.
     */
    @Override
    public void onSuccess() {}

    @Override
    public void onError() {}

}
