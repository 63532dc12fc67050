/*
 * Cross-fades two views over the platform's long animation time. toShow is made visible and
 * animated to full opacity, while toHide fades to transparent and becomes GONE when its animation
 * ends. Before API 13 the swap is immediate, with no animation.
 */
package com.telvitia.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Handle common animations: cross-fades one view in and another out,
 * e.g. to swap the state spinner and the state text field.
 */
public class AnimationHelper {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(Context context, final View toShow, final View toHide) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int longAnimTime = context.getResources().getInteger(android.R.integer.config_longAnimTime);

            // Animating to alpha 1 also restores a view that an earlier call faded to transparent.
            toShow.setVisibility(View.VISIBLE);
            toShow.animate().setDuration(longAnimTime).alpha(
                    1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    toShow.setVisibility(View.VISIBLE);
                }
            });

            toHide.setVisibility(View.VISIBLE);
            toHide.animate().setDuration(longAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE takes the hidden view out of the layout, so AddressViewHelper's submit
                    // check, which skips GONE children, ignores it.
                    toHide.setVisibility(View.GONE);
                }
            });

        } else {
            toShow.setVisibility(View.VISIBLE);
            toHide.setVisibility(View.GONE);
        }
    }


}
