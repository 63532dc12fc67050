/*
 * Plain divider line styled from XML. The constructors that receive attributes read a background
 * drawable and a pixel thickness from the AppDividerView styleable, each through its own
 * styled-attributes lookup.
 */
package com.telvitia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telvitia.payporte.R;

/**
 * Background comes from the dividerBackground attribute, thickness from dividerThickness.
 */
public class AppDividerView extends View {
	AttributeSet attrs;
	Context context;

	/**
	 * No attributes are read here, so the default View background and size apply.
	 */
	public AppDividerView(Context context) {
		super(context);
	}

	public AppDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(context, attrs);

	}

	public AppDividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(context, attrs);
	}

	public void setCustomAttributes(Context c, AttributeSet attrs) {
		// Runs during construction, before any layout pass; the background is replaced only when
		// the attribute resolves to a drawable.
		setCustomBackground(c, attrs);
		int h = getLineWeight(c, attrs);
		setMeasuredDimension(ViewGroup.LayoutParams.MATCH_PARENT, h);
	}

	@SuppressLint("NewApi")
	public void setCustomBackground(Context c, AttributeSet attrs) {

		Drawable d = getDividerDrawable(c, attrs);

		if(d != null){
			this.setBackground(d);
		}
			
	}

	public Drawable getDividerDrawable(Context c, AttributeSet attrs) {
		TypedArray ta = getTypedArray(c, attrs);

		Drawable divider = null;

		if (ta != null) {
			divider = ta.getDrawable(R.styleable.AppDividerView_dividerBackground);
		}

		return divider;
	}

	public int getLineWeight(Context c, AttributeSet attrs) {
		TypedArray ta = getTypedArray(c, attrs);

		// The initial 1 is returned only when no typed array is obtained; otherwise an absent
		// dividerThickness yields 0.
		int h = 1;

		if (ta != null) {
			// getDimensionPixelSize converts dp or sp values to whole pixels, so 1dp at density
			// 2.0 gives 2.
			h = ta.getDimensionPixelSize(R.styleable.AppDividerView_dividerThickness, 0);
			Log.d("line weight", "The line weight is" + h);
			ta.recycle();
		}

		return h;

	}

	public TypedArray getTypedArray(Context c, AttributeSet attrs) {
		return c.obtainStyledAttributes(attrs,
				R.styleable.AppDividerView);
	}

}
