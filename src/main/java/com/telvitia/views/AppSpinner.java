/*
 * A Spinner that also notifies its OnItemSelectedListener when the current position is selected
 * again. The base Spinner sends no callback then, because the selection does not change.
 * setSelection compares positions before calling super, and if they match it calls onItemSelected
 * directly. onLayout sends one such call for the initial selection.
 */
package com.telvitia.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Spinner;

public class AppSpinner extends Spinner {
    private int lastSelected = 0;
    DialogInterface dialog;

    public AppSpinner(Context context) {
        super(context);
    }

    public AppSpinner(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setSelection(int position,boolean animate){
        // The comparison must run before super, because super updates the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if(sameSelected){
            // With no children there is no laid-out selected view yet, so no callback is sent.
            if (getChildCount() != 0) {
                AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
                if(onItemSelectedListener != null){
                    onItemSelectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
                }
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // lastSelected starts at 0, so the first layout pass with the first item selected fires
        // the listener. It is then cleared, so later layout passes do not fire it again.
        boolean sameSelected = lastSelected == getSelectedItemPosition();
        if(sameSelected){
            if (getChildCount() != 0){
                AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
                if(onItemSelectedListener != null) {
                    getOnItemSelectedListener().onItemSelected(this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
                    // The reset happens only when a listener was present, so a spinner laid out
                    // before its listener is set still fires once the listener arrives.
                    lastSelected = -1;
                }
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
        // This debug line is logged on every assignment, including a null listener.
        Log.d("widget", "initialised spinner");
    }

}
