/*
 * A ViewGroup that places its children on a circular arc around its own center, at angles from
 * `from` to `to` degrees (105 to 255 by default). Each layout pass recomputes the radius,
 * positions the children, makes each one grow out of the center with a scale and translate
 * animation, and fades in a dark background on the root view. dismiss plays the reverse
 * animations, fades the background out and posts this Runnable, so run() fires the
 * OnWindowDismissed callback once the animations have had time to finish. Every child is laid out
 * with the single `size` taken from the most recently added child.
 */
package com.telvitia.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.telvitia.payporte.R;

public class ArchLayout extends ViewGroup implements Runnable {
    private OvershootInterpolator interpolator;
    private ColorDrawable colorDrawable;
    private int animationSpeed = 300;
    private OnWindowDismissed onWindowDismissed;
    private int to;
    private int from;
    private int radius;
    private int size;
    private int dimen;

    public ArchLayout(Context ctx) {
        super(ctx);
        interpolator = new OvershootInterpolator();
        initialize();
    }

    private void initialize() {
        to = 255;
        from = 105;
        dimen = LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        double centerX = getWidth() / 2;
        double centerY = getHeight() / 2;
        int childCount = getChildCount();
        // Needs at least two children, since childCount - 1 is the divisor; with the defaults and
        // 3 children, 150 / 2 = 75, giving angles 105, 180 and 255.
        int perDegree = (to - from) / (childCount - 1);
        int angle = from;
        // The radius is derived from the starting angle `from`, not from the span, and is stored
        // before any child is placed.
        setRadius(computeRadius(angle, childCount, size));
        // A new drawable is made on every layout and set on the root view; dismiss later fades
        // whichever one this field holds.
        colorDrawable = new ColorDrawable(0xCC000000);
        getRootView().setBackgroundDrawable(colorDrawable);
        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);
            Rect rect = computeChildPosition(centerX, centerY, radius, angle, size);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
            angle += perDegree;

            float toXDelta = child.getTranslationX();
            float toYDelta = child.getTranslationY();
            // The offset from the child's laid-out corner back to this layout's center, so the
            // move animation starts each child at the center.
            float fromXDelta = (float) -rect.left + (float) centerX;
            float fromYDelta = (float) -rect.top + (float) centerY;


            Animation moveAnimation = getMoveAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            Animation scaleAnimation = getScaleAnimation(0, 1, 0, 1);
            AnimationSet scaleAndMoveAnimationSet = new AnimationSet(true);
            scaleAndMoveAnimationSet.setInterpolator(interpolator);
            scaleAndMoveAnimationSet.addAnimation(scaleAnimation);
            scaleAndMoveAnimationSet.addAnimation(moveAnimation);
            child.setAnimation(scaleAndMoveAnimationSet);
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(colorDrawable, "alpha", 0, 0xff);
        animator.setDuration(getAnimationSpeed());
        animator.start();
   }

    /**
     * Treats the gap between neighbours as a chord: half the chord divided by sin of half the step
     * angle gives the radius; with perSize 100 and a half step of 30°, the radius is 50 / 0.5 =
     * 100.
     */
    private int computeRadius(float arcDegrees, int childCount, int childSize) {
        int childPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_padding_material);
        float perHalfDegrees = arcDegrees / (childCount - 1) / 2;
        int perSize = childSize + childPadding;
        return (int) ((perSize / 2) / Math.sin(Math.toRadians(perHalfDegrees)));
    }

    /**
     * Converts polar to screen coordinates with y growing downward; at 180° a child sits directly
     * left of center, at 105° below-left and at 255° above-left.
     */
    private Rect computeChildPosition(double centerX, double centerY, float radius, double angle, int size) {
        int newX = (int) (centerX + radius * Math.cos(Math.toRadians(angle)));
        int newY = (int) (centerY + radius * Math.sin(Math.toRadians(angle)));

        int right = newX + size / 2;
        int top = newY - size / 2;

        int left = newX - size / 2;
        int bottom = newY + size / 2;

        return new Rect(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the incoming specs and reports a square whose side grows with radius and child
        // count.
        int height = radius * getChildCount() + size;
        setMeasuredDimension(height, height);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child != null) {
            // size keeps the height of the latest child and is applied to every child in onLayout.
            child.measure(dimen, dimen);
            size = child.getMeasuredHeight();
        }
    }

    @Override
    public void run() {
        if (onWindowDismissed != null) onWindowDismissed.dismissed();
    }

    public int getRadius() {
        return radius;
    }

    public void dismiss(OnWindowDismissed onWindowDismissed) {
        double centerX = getWidth() / 2;
        double centerY = getHeight() / 2;
        int childCount = getChildCount();

        this.onWindowDismissed = onWindowDismissed;

        // Reverses the fade-in from onLayout, so it expects a layout pass to have created
        // colorDrawable.
        ObjectAnimator animator = ObjectAnimator.ofInt(colorDrawable, "alpha", 0xff, 0);
        animator.setDuration(getAnimationSpeed());
        animator.start();

        // Delays the callback by one animation duration so the window stays up while the children
        // shrink back.
        postDelayed(this, getAnimationSpeed());


        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);
            final float toXDelta = child.getTranslationX();
            final float toYDelta = child.getTranslationY();
            // Uses the child's current left and top, set in onLayout, to aim the reverse move at
            // this layout's center.
            final float fromXDelta = (float) -child.getLeft() + (float) centerX;
            final float fromYDelta = (float) -child.getTop() + (float) centerY;

            Animation moveAnimation = getMoveAnimation(toXDelta, fromXDelta, toYDelta, fromYDelta);
            Animation scaleAnimation = getScaleAnimation(1, 0, 1, 0);
            AnimationSet scaleAndMoveAnimationSet = new AnimationSet(true);
            scaleAndMoveAnimationSet.addAnimation(scaleAnimation);
            scaleAndMoveAnimationSet.addAnimation(moveAnimation);
            child.startAnimation(scaleAndMoveAnimationSet);

        }
    }

    private Animation getMoveAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(getAnimationSpeed());
        return animation;
    }

    private Animation getScaleAnimation(float fromX, float toX, float fromY, float toY) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY);
        animation.setDuration(getAnimationSpeed());
        return animation;
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public interface OnWindowDismissed {
        void dismissed();
    }
}
