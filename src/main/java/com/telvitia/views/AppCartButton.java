/*
 * Draws a cart icon centred over a CartDrawable background in a square view sized from the
 * drawable's intrinsic height. The drawable is registered with this view as its callback, so its
 * own invalidations repaint the view.
 */
package com.telvitia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvitia.payporte.R;
import com.telvitia.widget.CartDrawable;

public class AppCartButton extends View {
	private CartDrawable drawable;
	private Bitmap bitmap;

	public AppCartButton(Context context) {
		super(context);
		initialize();
	}

	public AppCartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AppCartButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		drawable = new CartDrawable( getContext(), this);
		drawable.setCallback(this);
		setBackgroundDrawable( drawable);
		bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.ic_cart);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the icon within the drawable's intrinsic box: a 48-pixel box and a 24-pixel
		// bitmap give x = (48 - 24) / 2 = 12.
		int x = (drawable.getIntrinsicWidth() - bitmap.getWidth()) / 2;
		int y = (drawable.getIntrinsicHeight() - bitmap.getHeight()) / 2;
		canvas.drawBitmap( bitmap, x, y, null);
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		if( who == drawable)
			invalidate();
		else
			super.invalidateDrawable(who);
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom) {
		int size = drawable.getIntrinsicHeight();
		drawable.setBounds( 0, 0, size, size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height both become the intrinsic height plus vertical padding, passed as
		// EXACTLY, so the view is square whatever its parent asks: 40 + 4 + 4 gives 48 by 48.
		int width = drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		width = MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY);
		super.onMeasure( width, width);
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
}
