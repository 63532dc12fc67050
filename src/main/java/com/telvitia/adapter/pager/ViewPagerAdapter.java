package com.telvitia.adapter.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The checkout's pager. It does not follow swipes: checkout moves only by its buttons, once each
 * step is validated.
 */
public class ViewPagerAdapter extends ViewPager {

    public ViewPagerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
