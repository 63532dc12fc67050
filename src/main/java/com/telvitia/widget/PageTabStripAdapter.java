/*
 * Draws one equal-width text tab per page of a ViewPager inside a horizontal scroll view, and
 * keeps the tab for the current page highlighted. setViewPager needs the pager's adapter already
 * set: it registers the strip as a page-change listener, rebuilds the tabs from the page titles
 * and marks the current page. A tap on a tab only moves the pager. The pager's onPageSelected then
 * recolors the tabs, and all three callbacks are passed on to the optional listener.
 */
package com.telvitia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled from the pager's adapter. A tap on a tab
 * selects its page, and page changes are passed on to the listener given.
 */
public class PageTabStripAdapter extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Tabs are added in page order, so a child's index is its page position, which markTab relies
     * on.
     */
    private final LinearLayout tabContainer;
    private Context mainContext;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public PageTabStripAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainContext = context;
        // Makes the container stretch to the strip's width so the weighted tabs can share it.
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The context the tabs are built in.
     */
    public void setMainContext(Context mainContext) {
        this.mainContext = mainContext;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        tabContainer.removeAllViews();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Zero width with weight 1 splits the width equally; for example, four pages get a
            // quarter each.
            tabContainer.addView(createTab(i, viewPager.getAdapter().getPageTitle(i)),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        markTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    private View createTab(final int position, CharSequence title) {
        // Built with mainContext, so setMainContext affects only tabs created after it.
        AppTextView tab = new AppTextView(mainContext);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void markTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // The cast holds because createTab adds only AppTextViews.
            AppTextView tab = (AppTextView) tabContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.payporte_native : R.color.payporte_font_gray));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no listener set, the event is dropped here.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        markTab(position);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
