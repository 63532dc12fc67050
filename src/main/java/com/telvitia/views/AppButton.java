package com.telvitia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font; the font attribute "bold" selects the bold one.
 */
public class AppButton extends Button {

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppTextView.setCustomFont(this, context, attrs);
    }
}
