/*
 * An AppTextView that draws its text struck through by adding the strike-through flag to its paint
 * flags at construction.
 */
package com.telvitia.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class AppStrikeThroughTextView extends AppTextView {

    public AppStrikeThroughTextView(Context context) { this(context,null); }

    public AppStrikeThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The defStyle argument is dropped; this delegates to the two-argument constructor.
     */
    public AppStrikeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        this(context,attrs);
    }

    private void init() {
        // The OR keeps any paint flags already set.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

}
