/*
 * A full-screen PopupWindow that shows an ArchLayout centered on the anchor view's on-screen
 * rectangle, through a private root layout that reads the rectangle saved by showAtLocation. Views
 * added with addChildView report clicks to this window; a click schedules the listener's
 * onMenuClick after one animation duration and starts the dismissal. dismiss is overridden to play
 * the arch's closing animation first; the arch then calls dismissed(), which closes the popup
 * itself. Outside touches and touches reaching the root layout also start the dismissal.
 */
package com.telvitia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ArchMenuWindow extends PopupWindow implements ArchLayout.OnWindowDismissed, View.OnClickListener, View.OnTouchListener {
    private final ArchLayout buttonLayout;
    private final Context context;
    private Rect anchorRect;
    private OnArchMenuClickListener onArchMenuClickListener;
    private PopupMenuLayout rootView;

    public ArchMenuWindow(Context context) {
        super(context);
        // Style 0 turns off the window's own animation; the arch animates itself.
        setAnimationStyle(0);
        this.context = context;
        buttonLayout = new ArchLayout(context);
        rootView = new PopupMenuLayout(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(buttonLayout);
        setTouchInterceptor(this);
    }

    public void addChildView(View v) {
        if (buttonLayout != null) {
            v.setOnClickListener(this);
            buttonLayout.addView(v);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Must be set before the content is laid out, because PopupMenuLayout.onLayout centers the
        // arch on this rectangle.
        anchorRect = new Rect(location[0], location[1], location[0] + parent.getWidth(), location[1] + parent.getHeight());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(rootView);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        buttonLayout.dismiss(this);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void dismissed() {
        // Calls PopupWindow's own dismiss; calling this class's dismiss here would start the
        // closing animation again.
        super.dismiss();
    }

    @Override
    public void onClick(final View v) {
        if (onArchMenuClickListener != null) {
            // The delay lets the closing animation run before the listener acts on the clicked
            // view.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onArchMenuClickListener.onMenuClick(v);
                }
            }, buttonLayout.getAnimationSpeed());
           // Only runs when a listener is set; without one, a click leaves the menu open.
           dismiss();
        }
    }

    public OnArchMenuClickListener getOnArchMenuClickListener() {
        return onArchMenuClickListener;
    }

    public void setOnArchMenuClickListener(OnArchMenuClickListener onArchMenuClickListener) {
        this.onArchMenuClickListener = onArchMenuClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE reaches the interceptor because showAtLocation makes the window
        // outside-touchable.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    private class PopupMenuLayout extends ViewGroup {
        private PopupMenuLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (buttonLayout != null) {
                buttonLayout.measure(0, 0);
                int width = buttonLayout.getMeasuredWidth();
                int height = buttonLayout.getMeasuredHeight();
                // Centers the arch on the anchor's middle; with a width of 301, width / 2 rounds
                // to 150 on both sides.
                buttonLayout.layout(
                        anchorRect.centerX() - width / 2,
                        anchorRect.centerY() - height / 2,
                        anchorRect.centerX() + width / 2,
                        anchorRect.centerY() + height / 2
                );
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any touch on the background starts the closing animation.
            dismiss();
            return super.onTouchEvent(event);
        }
    }

    public interface OnArchMenuClickListener {
        void onMenuClick(View v);
    }


}
