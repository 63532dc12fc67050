/*
 * A RelativeLayout placed at the bottom right of its parent that shows a cart button with a
 * counter and forwards button clicks to an OnCartClickListener. Every constructor calls
 * initialize, which sets this view's own layout params and inflates the cart layout. setUpViews
 * then finds the counter and the button, registers this view as the click handler, sets the
 * inflated root's height and adds the root. Callers update the counter through getCounterTextView.
 */
package com.telvitia.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvitia.payporte.R;

public class FloatingButtonView extends RelativeLayout implements View.OnClickListener{
    private ViewGroup rootView;
    private RelativeLayout.LayoutParams params;
    private AppCartButton cartButton;
    private Resources resources;
    private AppTextView textView;
    private LayoutInflater inflater;
    private FloatingButtonView.OnCartClickListener cartClickListener;


    @Override
    public void onClick(View v) {
        // A listener must be set through setCartClickListener before the first click. The clicked
        // view is passed along.
        cartClickListener.showCartActivity(v);
    }

    public interface OnCartClickListener{
        public void showCartActivity(View v);
    }

    public FloatingButtonView(Context context) {
        super(context);
        initialize();
    }

    public FloatingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FloatingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        resources = getContext().getResources();
        int margin = resources.getDimensionPixelOffset(R.dimen.abc_action_bar_icon_vertical_padding_material);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The alignment rules and the margin take effect only when the parent is a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(margin, margin, margin, margin);

        setLayoutParams(params);
        // Inflating with a null root ignores the layout attributes on the XML root, so layout
        // params are set on the next line.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_cart_button, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setUpViews();
    }


    private void setUpViews() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        textView = (AppTextView)rootView.findViewById(R.id.cart_counter);
        cartButton = (AppCartButton)rootView.findViewById(R.id.cart_button);
        cartButton.setOnClickListener(this);
        textView.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        cartButton.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        // 5 dp is converted to pixels and truncated, so a density of 1.5 gives 7. The root's
        // height is the button's measured height plus this extra amount.
        int onTopOvershoot = (int)(5*metrics.density);
        rootView.getLayoutParams().height = cartButton.getMeasuredHeight()+onTopOvershoot;
        addView(rootView);
    }


    public OnCartClickListener getCartClickListener() {
        return cartClickListener;
    }

    public void setCartClickListener(OnCartClickListener cartClickListener) {
            this.cartClickListener = cartClickListener;
    }

    /**
     * Callers set the counter text here; this view never changes the counter itself.
     */
    public AppTextView getCounterTextView(){
        return textView;
    }
}
