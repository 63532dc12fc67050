/*
 * CheckBox that picks its typeface once, at construction, from the fontWeight attribute: bold when
 * the value is "bold" in any letter case, and the regular native font otherwise.
 */
package com.telvitia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

public class AppCheckBox extends CheckBox {
	TypedArray tArray;
	String fontWeight;
	public AppCheckBox(Context context) {
		// Delegates with null attributes, which always yields the regular font.
		this(context, null, 0);
	}

	public AppCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public AppCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AppCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// The style resource argument is dropped; only the attribute set and the default style
		// attribute reach the superclass.
		this(context, attrs, defStyle);
	}

	private void initViewAttributes(Context context, AttributeSet attrSet) {
		tArray = context.obtainStyledAttributes(attrSet, R.styleable.font);
		// The array is recycled as soon as it has been read.
		fontWeight = tArray.getString(R.styleable.font_fontWeight);
		tArray.recycle();

	}

	private void setCustomFont(Context context, AttributeSet attrSet) {
		// Without an attribute set no styled attributes are read, and the regular font is applied.
		if (attrSet != null) {
			initViewAttributes(context, attrSet);
			if (fontWeight != null && fontWeight.equalsIgnoreCase("bold")) {
				setTypeface(WidgetFactoryUtil.setBoldNativeFont(context));
				return;
			}
		}
		setTypeface(WidgetFactoryUtil.setNativeFont(context));
	}

}
