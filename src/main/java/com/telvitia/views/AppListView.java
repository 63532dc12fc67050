/*
 * Adds no behaviour to ListView; it only provides the constructor used when inflating from layout
 * XML.
 */
package com.telvitia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list.
 */
public class AppListView extends ListView {

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
