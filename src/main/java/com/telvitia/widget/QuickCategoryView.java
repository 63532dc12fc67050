package com.telvitia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telvitia.payporte.R;
import com.telvitia.views.AppButton;
import com.telvitia.views.CategoryViewBoard;

/**
 * Panel inflated into a CategoryViewBoard and shown inside a target ViewGroup below an anchor. Its
 * close button dismisses it.
 */
public class QuickCategoryView implements View.OnClickListener {
    private View parent;
    private int offset;
    private boolean isVisible;
    private CategoryViewBoard rootView;
    private WindowManager windowManager;
    private ActionBarActivity activity;
    private AppButton backButton;

    @SuppressWarnings({"unchecked", "deprecation"})

    public QuickCategoryView(ActionBarActivity activity, int res) {
        this.activity = activity;
        this.rootView = new CategoryViewBoard(activity);
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // The child must be inflated before the close button lookup. The layout must hold an
        // AppButton with id close_button.
        setRootViewByResourceId(res);
        setBackButtonListener();

        // Action bar height in pixels, which subclasses may adjust through getOffset.
        offset = (int) activity.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * An adapter to inflate the child of the {@link #rootView}
     * at runtime then a call is made to {@method addView};
     *
     * @param resource
     */
    private void setRootViewByResourceId(int resource) {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        this.rootView.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false, so the view is added explicitly on the next line.
        View view = inflater.inflate(resource, this.rootView, false);
        this.rootView.addView(view);
    }

    /**
     * Finds the close button in the child of {@link #rootView} and listens to its clicks
     */
    private void setBackButtonListener() {
        backButton = (AppButton) rootView.getChildView().findViewById(R.id.close_button);
        backButton.setOnClickListener(this);
    }

    /**
     * @return The activity of this content
     */
    protected ActionBarActivity getActivity() {
        return activity;
    }

    /**
     * Shows the {@link #rootView} of the current Activity acting as a Parent
     * Such that any item selected or Button clicked calls {@link #dismiss()}
     *
     * @param title
     * @param target
     * @param anchor
     */
    public void show(String title, View target, View anchor) {
        /* Sets title of the view */
        setTitle(title);
        // While the panel is shown, only the title changes. target and anchor are ignored until
        // dismiss.
        if (!isVisible()) {
            setVisible(true);
            this.parent = target;
            attachToParent();
            setLocation(anchor);
        }
    }

    /**
     * Sets {@link QuickCategoryView} to visible or invisible
     * @param isVisible returns true or false
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Removing first avoids adding rootView twice and makes it the topmost child. parent must be a
     * ViewGroup.
     */
    private void attachToParent(){
        ((ViewGroup)parent).removeView(rootView);
        ((ViewGroup)parent).addView(rootView);
    }

    private void setLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // Only the anchor's bottom edge is used, as the panel's top.
        Dimension panel = new Dimension(width, anchorRect.bottom);
        Dimension screen = new Dimension(width, height);

        setPosition(panel, screen);
    }

    /**
     * Describes the position of first showing the {@link #rootView} before
     * changing the offset of it.
     *
     * @param panel
     * @param screen
     */
    private void setPosition(Dimension panel, Dimension screen) {
        rootView.setTop(panel.getY());
        int screenWidth = screen.getX();
        rootView.setOffset(getOffset());
        // Width is the screen width less the offset, e.g. 1080 - 112 = 968.
        rootView.setWidth(screenWidth - getOffset());

        // Resets any shift left from an earlier show before opening again.
        rootView.setTranslationX(0);
        rootView.open(screenWidth);
    }

    /**
     * @return the {@value #offset} of the current rootView
     */
    protected int getOffset() {
        return offset;
    }

    /**
     * Dismisses the current rootView and resets the value of {@value #isVisible} back to false;
     * {@method isVisible}
     */
    public void dismiss() {
        /* Resets the value of isVisible */
        setVisible(false);
        rootView.close();
    }

    /**
     * @return rootView {@link #isVisible}
     */
    public boolean isVisible() {
        return this.isVisible;
    }

    /**
     *Sets title of the Current Views;
     * {@method Views.setTitle}
     * @param title
     */
    public void setTitle(String title) {
        backButton.setText(title);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class Dimension {
        private int x;
        private int y;

        public Dimension(int x, int y) {
            this.setX(x);
            this.setY(y);
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
