package com.telvitia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

/**
 * A Button in the app's font; the font attribute "bold" selects the bold one.
 */
public class AppButton extends Button {

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        String fontWeight = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.font);
            fontWeight = typedArray.getString(0);
            typedArray.recycle();
        }
        setTypeface("bold".equals(fontWeight) ? WidgetFactoryUtil.setBoldNativeFont(context)
                : WidgetFactoryUtil.setNativeFont(context), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
