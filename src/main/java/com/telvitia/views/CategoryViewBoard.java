/*
 * A ViewGroup holding a single child that slides horizontally. Its own width comes from setWidth
 * or setPosition, not from the measure spec. onMeasure uses that stored width and the spec's
 * height, then measures the child with the parent's original specs. open slides the board in from
 * size pixels to the right. close slides it out by width, and when the animation ends it sets
 * translationX so the board stays out of view. All touches are consumed.
 */
package com.telvitia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class CategoryViewBoard extends ViewGroup implements Animation.AnimationListener {
	/**
	 * This open and close duration, in milliseconds, is a public static value shared by every
	 * board.
	 */
	public static int MAX_DURATION = 300;
	private int offset;
	private int width;
	private DecelerateInterpolator interpolator;	


	public CategoryViewBoard(Context context)
	{
		this(context,null);
	}
	
	public CategoryViewBoard(Context context, AttributeSet attrs)
	{
		this(context, attrs,0);
	}
	
	public CategoryViewBoard(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		interpolator = new DecelerateInterpolator();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildView();
		if(child == null) return;
		
		int height = getMeasuredHeight();
		// The child is laid out from 0 to r, and r is in the parent's coordinates.
		child.layout(0, 0, r, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A negative stored width becomes 0.
		width = Math.max(width, 0);
		
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width,height);
		View child = getChildView();
		if(child == null) return;
		
		child.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void addView(View child) {
		// Only this addView overload checks the child count.
		if(getChildCount() > 0){
			throw new IllegalStateException("Only one child view allowed.");
		}	
		child.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		super.addView(child);
		
	}
	
	public View getChildView()
	{
		// With no children, or more than one, this returns null, and layout and measure then skip
		// the child.
		if(getChildCount() != 1){
			return null;
		}	
		return getChildAt(0);
	}	
	
	public void setWidth(int width)
	{
		this.width = width;
	}

	
	public void setPosition(float f) {
		// Fractions are truncated, so 120.7 gives width 120. requestLayout re-measures with the
		// new width.
		width = (int)f;
		requestLayout();
	}
	
	public void open(int size) {
		// The board starts size pixels right of its place and moves to its own position.
		TranslateAnimation animation = new TranslateAnimation(size, 0, 0, 0);
		animation.setDuration(MAX_DURATION);
		animation.setInterpolator(interpolator);
		startAnimation(animation);
	}
	
	public void close() {
		TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
		animation.setDuration(MAX_DURATION);
		animation.setInterpolator(interpolator);
		startAnimation(animation);
		animation.setAnimationListener(this);
	}
	
	@Override
	public void onAnimationStart(Animation animation) 
	{
	}
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// A TranslateAnimation moves only the drawing. Setting translationX keeps the board at the
		// closed offset after the animation ends.
		setTranslationX(width);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	
	}
	

	public void setOffset(int offset) {
		this.offset = offset;
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so touches do not reach views behind the board.
		return true;
	}
	
	
	
}
