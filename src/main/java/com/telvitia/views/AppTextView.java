package com.telvitia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

/**
 * A TextView in the app's font; the font attribute "bold" selects the bold one.
 */
public class AppTextView extends TextView {

    public AppTextView(Context context) {
        this(context, null);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    /**
     * Gives a text view, e.g. an AppButton, the app's font its attributes ask for.
     */
    static void setCustomFont(TextView view, Context context, AttributeSet attrs) {
        String fontWeight = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.font);
            fontWeight = typedArray.getString(R.styleable.font_fontWeight);
            typedArray.recycle();
        }
        view.setTypeface("bold".equals(fontWeight) ? WidgetFactoryUtil.setBoldNativeFont(context)
                : WidgetFactoryUtil.setNativeFont(context), view.getTypeface() == null ? 0 : view.getTypeface().getStyle());
    }
}
