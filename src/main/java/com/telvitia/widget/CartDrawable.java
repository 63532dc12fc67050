/*
 * A stateful drawable that paints a filled circle in a fixed color, then the same circle again in
 * an overlay color that depends on the pressed state. Its intrinsic width and height are both 56
 * dp converted to pixels when it is built. draw hands the bounds to the inner Circle, which takes
 * the radius from half the bounds width. Alpha, color filter and the Animatable methods have no
 * effect.
 */
package com.telvitia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.telvitia.views.AppCartButton;

public class CartDrawable extends Drawable implements Animatable {
    private static final int TRANSPARENT_COLOR = 0x11999999;
    private static final int CIRCLE_DIAMETER = 56;
    private static final int OVERLAY_COLOR = 0x22000000;
    private static final int CIRCLE_NATIVE_COLOR = 0xfff16439;

    private Circle circle;
    private Context context;
    private Resources resources;
    private int size;
    private int overlayColor = OVERLAY_COLOR;

    private AppCartButton cartButton;

    public CartDrawable(Context context,AppCartButton view) {
        this.context = context;
        this.cartButton = view;
        circle = new Circle();
        resources = context.getResources();
        setUp();
    }

    private void setUp() {
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float screenDensity = metrics.density;
        // With a density of 2.0 this gives 112 px for both intrinsic dimensions.
        size = (int) (CIRCLE_DIAMETER * screenDensity);
        // This state differs from the empty starting state, so onStateChange runs and the overlay
        // starts in its unpressed color.
        setState(new int[] { android.R.attr.state_window_focused, android.R.attr.state_focused });
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Saving and restoring keeps any canvas transform from leaking to drawing that follows.
        final int saveCount = canvas.save();
        canvas.rotate(0, bounds.exactCenterX(), bounds.exactCenterY());
        circle.draw(canvas, getBounds());
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * The circle leaves transparent corners and the overlay is translucent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        // Pressed is true if state_pressed appears anywhere in the array; every other state counts
        // as not pressed.
        for (int s : state)
            if (s == android.R.attr.state_pressed)
                pressed = true;
        setOverlayColor(pressed);
        // Needed so the new overlay color is drawn without waiting for another invalidation.
        invalidateSelf();
        return super.onStateChange(state);
    }

    private void setOverlayColor(boolean pressed) {
        if (pressed)
            overlayColor = OVERLAY_COLOR;
        else
            overlayColor = TRANSPARENT_COLOR;
    }

    /*
        Getters and setters
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private class Circle {
        private final Paint overlay = new Paint();
        private final Paint circleBg = new Paint();

        private Circle() {
            circleBg.setAntiAlias(true);
            circleBg.setStrokeCap(Paint.Cap.SQUARE);
        }

        public void draw(Canvas canvas, Rect bounds) {
            // Only the width is used, so on non-square bounds the circle can spill past the top
            // and bottom or fall short of them.
            final int radius = bounds.width() / 2;
            overlay.setColor(overlayColor);
            circleBg.setColor(CIRCLE_NATIVE_COLOR);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circleBg);
            // Drawn last, on the same circle, so the overlay tints the base color rather than
            // sitting beside it.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, overlay);
        }
    }
}
