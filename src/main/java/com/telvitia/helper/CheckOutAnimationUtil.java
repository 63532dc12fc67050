/*
 * Plays an enter and an exit transition for a container view over a dimmed backdrop set on the
 * root view. The constructor reads a target rectangle from a Bundle and installs the backdrop.
 * enter() waits for the next pre-draw, and onPreDraw then grows the container in from the root's
 * bottom-right corner while the backdrop fades in; run() finally fades in the cart content view.
 * runExitAnimation shrinks the container toward the top centre of the Bundle rectangle, fades the
 * backdrop out and then runs the caller's callback.
 */
package com.telvitia.helper;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.telvitia.payporte.R;

public class CheckOutAnimationUtil implements ViewTreeObserver.OnPreDrawListener, Runnable {

    public static final String	EXTRA_RIGHT				= "com.telvitia.transition.EXTRA_RIGHT";
    public static final String	EXTRA_LEFT				= "com.telvitia.transition.EXTRA_LEFT";
    public static final String	EXTRA_WIDTH				= "com.telvitia.transition.EXTRA_WIDTH";
    public static final String	EXTRA_HEIGHT			= "com.telvitia.transition.EXTRA_HEIGHT";

    public static final long	ANIM_DURATION			= 300;

    private ColorDrawable		colorDrawable;
    private View				container;
    private int					left;
    private int					top;
    private int					width;
    private int					height;
    private View				rootView;
    private View				contentView;

    public CheckOutAnimationUtil(Bundle bundle, View container) {
        this.container = container;

        // Missing keys read as 0; these four values are used only by runExitAnimation to place the
        // pivot.
        top = bundle.getInt(EXTRA_RIGHT, 0);
        left = bundle.getInt(EXTRA_LEFT, 0);
        width = bundle.getInt(EXTRA_WIDTH, 0);
        height = bundle.getInt(EXTRA_HEIGHT, 0);

        rootView = this.container.getRootView();
        contentView = rootView.findViewById(R.id.layout_cart_content);

        // Semi-transparent dark gray background
        colorDrawable = new ColorDrawable(0xCC222222);
        rootView.setBackgroundDrawable(colorDrawable);
    }

    public void enter() {
        ViewTreeObserver observer = container.getViewTreeObserver();
        observer.addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        Rect rect = new Rect();
        // Removing the listener first means the enter animation starts once, not on every frame;
        // returning true lets this frame draw.
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        rootView.getDrawingRect(rect);
        // Pre-draw runs after layout, so the root's drawing rect is already measured: on a
        // 1080x1920 root the container starts offset by (1080, 1920).
        runEnterAnimation(rect.right, rect.bottom);
        return true;
    }

    @TargetApi(16)
    private void runEnterAnimation(int x, int y) {
        // With the pivot at the top-left corner and scale 0, the container grows from that corner
        // as its translation returns to 0.
        container.setPivotX(0);
        container.setPivotY(0);
        container.setScaleX(0);
        container.setScaleY(0);
        container.setAlpha(0);
        
        // The content stays invisible until the container animation ends and run() fades it in.
        contentView.setAlpha(0);

        container.setTranslationY(y);
        container.setTranslationX(x);

        container.animate()
            .setDuration(ANIM_DURATION)
            .scaleX(1)
            .scaleY(1)
            .alpha(1)
            .translationX(0)
            .translationY(0)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    contentView.postDelayed(CheckOutAnimationUtil.this, 10);
                }
            });

        // Alpha on the drawable scales the colour's own 0xCC alpha, so 255 gives the full backdrop
        // tint.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    @TargetApi(16)
    public void runExitAnimation(Runnable r) {
        // The pivot uses integer maths: left 100 and width 250 give x = 100 + 125 = 225.
        container.setPivotX(left + width / 2);
        container.setPivotY(top);
        
        // The container's alpha stays at 1 here; the callback runs once the shrink ends.
        container.animate()
            .setDuration(ANIM_DURATION)
            .scaleX(0)
            .scaleY(0)
            .translationX(0)
            .translationY(0)
            .withEndAction(r);

        ObjectAnimator bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 255, 0);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    @Override
    public void run() {
        contentView.setVisibility(View.VISIBLE);
        contentView.animate()
            .setDuration(ANIM_DURATION)
            .alpha(1);
    }
}
