/*
 * A bare View subclass with only a context constructor and no added behaviour.
 */
package com.telvitia.views;

import android.content.Context;
import android.view.View;

public class AppProgressView extends View{
    public AppProgressView(Context context) {
        super(context);
    }
}
