/*
 * Base for activities shown as dialogs. Subclasses call init to stretch the window to the display
 * width, stop outside touches from closing it and choose fade transitions, which onBackPressed
 * then plays.
 */
package com.telvitia.application;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telvitia.payporte.R;

public abstract class BaseDialogActivity extends FragmentActivity {
    private int transitionIn;
    private int transitionOut;

    protected void init() {
        setFullWidth();
        setFinishOnTouchOutside(false);
        setTransitionOut(R.anim.fadeout_activity);
        setTransitionIn(R.anim.fadein_activity);
    }

    protected void setFullWidth() {
        WindowManager wm =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sets the window's current layout attributes object to the display width in pixels.
        getWindow().getAttributes().width = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If init has not run, both ids are 0, and overridePendingTransition treats 0 as no
        // animation.
        overridePendingTransition(getTransitionIn(), getTransitionOut());
    }

    public int getTransitionIn() {
        return transitionIn;
    }

    public void setTransitionIn(int transitionIn) {
        this.transitionIn = transitionIn;
    }

    public int getTransitionOut() {
        return transitionOut;
    }

    public void setTransitionOut(int transitionOut) {
        this.transitionOut = transitionOut;
    }
}
