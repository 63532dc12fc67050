package com.telvitia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvitia.adapter.pager.ViewCartAdapter;
import com.telvitia.adapter.pager.ViewPagerAdapter;
import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;
import com.telvitia.views.AppTextView;

/**
 * Scrolling page indicator for a ViewPagerAdapter whose adapter is a ViewCartAdapter. It shows one
 * numbered tab per page, stacked indicator drawings behind the tabs, and a title line with the
 * selected page's title.
 */
public class PageIndicatorView extends HorizontalScrollView {
    /**
     * Interface required In Case Activity or fragments that has PayrportePageIndictorView needs to be informed of changes in position, Interface
     * is needed
     *
     */
    public interface OnPositionChangedListener {
        /**
         * Callback when the active item has changed
         * */
        void changed(int position);
    }

    private Paint linePaint;

    private Paint indicatorPaint;

    private Typeface tabTypeface;
    private int textSize = 8;

    private int pageCount = 0;

    private ViewCartAdapter pagerViewCartAdapter;

    private ViewGroup.LayoutParams indicatorParam;

    private int lineHeight = 3;

    private int tabPadding = 24;

    private int tabHeight = 125;

    private int scrollOffset = 0;

    private int titleBarHeight = 125;

    /**
     * -1 means no page has been marked yet. moveTo and hidePreviousIndicator both test for this
     * value.
     */
    private int currentPosition = -1;

    private int indicatorPadding = 24;

    private int titleBarTextSize = 18;

    private int titleTextColor = 0xff262626;

    private int indicatorColor = 0xffdddddd;

    private int backgroundColor = 0xffffffff;

    private int markedTextColor = 0xffffffff;

    private int markedBackgroundColor = 0xff4aa115;

    private int textColor = R.color.payporte_pageindicator_text;

    private boolean setHeaderBelow = true;

    private ViewPagerAdapter payportePager;

    private OnPositionChangedListener onPositionChangedListener;

    private AppTextView titleTextView;

    private RelativeLayout iconContainer;

    private RelativeLayout inActiveIcons;

    private LinearLayout pagerContainer;

    private TypedArray attributes;

    private LinearLayout headerContainer;

    private RelativeLayout parentContainer;

    private LinearLayout titleContainer;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the header to the viewport width, so the weighted tabs share the visible
        // width.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setSmoothScrollingEnabled(true);
        // Attributes must be read before the containers are built, because addLayoutToView uses
        // tabHeight and setHeaderBelow.
        getPagerAttributes(context, attrs);
        pagerContainer = new LinearLayout(context);
        iconContainer = new RelativeLayout(context);
        inActiveIcons = new RelativeLayout(context);
        parentContainer = new RelativeLayout(context);
        titleContainer = new LinearLayout(context);
        headerContainer = new LinearLayout(context);
        addLayoutToView();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        tabTypeface = WidgetFactoryUtil.setNativeFont(getContext());
        // Width 0, height MATCH_PARENT (-1), weight 1 gives every tab an equal share of the row.
        // The same params object is shared by all tabs and the title.
        indicatorParam = new LinearLayout.LayoutParams(0, -1, 1.0F);

    }

    /**
     * Any attribute not set in XML keeps the field's initial value.
     */
    private void getPagerAttributes(Context context, AttributeSet attributeSet) {

        attributes = context.obtainStyledAttributes(attributeSet, R.styleable.PageIndicatorView);
        titleTextColor = attributes.getColor(R.styleable.PageIndicatorView_titleTextColor, titleTextColor);
        textSize = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_textSize, textSize);
        // The default is a colour resource, resolved here.
        textColor = attributes.getColor(R.styleable.PageIndicatorView_textColor, context.getResources().getColor(textColor));
        titleBarTextSize = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_titleBarTextSize, titleBarTextSize);
        setHeaderBelow = attributes.getBoolean(R.styleable.PageIndicatorView_headerBelow, setHeaderBelow);
        tabHeight = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_tabHeight, tabHeight);
        titleBarHeight = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_titleBarHeight, titleBarHeight);
        attributes = context.obtainStyledAttributes(attributeSet, R.styleable.PageIndicatorView);
        tabPadding = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_tabPadding, tabPadding);
        lineHeight = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_lineHeight, lineHeight);
        scrollOffset = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_scrollOffset, scrollOffset);
        indicatorPadding = attributes.getDimensionPixelOffset(R.styleable.PageIndicatorView_tabPadding, indicatorPadding);
        indicatorColor = attributes.getColor(R.styleable.PageIndicatorView_indicatorColor, indicatorColor);
        backgroundColor = attributes.getColor(R.styleable.PageIndicatorView_backgroundColor, backgroundColor);
        markedTextColor = attributes.getColor(R.styleable.PageIndicatorView_markedTextColor, markedTextColor);
        markedBackgroundColor = attributes.getColor(R.styleable.PageIndicatorView_markedBackgroundColor, markedBackgroundColor);
        attributes.recycle();
    }

    /**
     * Adds subviews to the LayoutParams of the <code>HeaderContainer</code> {@link #headerContainer} <code>Note</code>
     * is Important we always add 3 views to the parentContainer from bottom (inActiveIcons, iconContainer, pagerContainer)
     */
    private void addLayoutToView() {
        FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams tabLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabHeight);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        pagerContainer.setOrientation(LinearLayout.HORIZONTAL);
        iconContainer.setLayoutParams(tabLayoutParams);
        inActiveIcons.setLayoutParams(tabLayoutParams);
        headerContainer.setLayoutParams(headerParam);
        // Later children draw over earlier ones, so the tab text stays on top of both indicator
        // layers.
        parentContainer.addView(inActiveIcons, layoutParams);
        parentContainer.addView(iconContainer, layoutParams);
        parentContainer.addView(pagerContainer, layoutParams);
        // When true, the tab row goes first and the title sits under it.
        if (setHeaderBelow) {
            headerContainer.addView(parentContainer, 0, tabLayoutParams);
            headerContainer.addView(titleContainer, 1, titleLayoutParams);
        } else {
            headerContainer.addView(titleContainer, 0, titleLayoutParams);
            headerContainer.addView(parentContainer, 1, tabLayoutParams);
        }
        addView(headerContainer);
    }

    /**
     * Binds ViewCartAdapter and ViewPager to the PageIndicator
     *
     * @param payportePager
     */
    public void setViewPager(ViewPagerAdapter payportePager) {

        this.payportePager = payportePager;
        // Calling this again clears and rebuilds every tab, indicator and title.
        notifyDataSetChanged();

    }

    /**
     * This is called when we attach the pager with {@link #setViewPager(ViewPagerAdapter)} so that the items of the adapter are
     * reflected here
     */
    private void notifyDataSetChanged() {

        // removes Any View Before Notification arrives
        iconContainer.removeAllViews();
        inActiveIcons.removeAllViews();
        pagerContainer.removeAllViews();
        titleContainer.removeAllViews();
        // Page selections from now on drive moveTo and the position listener.
        this.payportePager.setOnPageChangeListener(new PageListener()); // set PageListener to ViewPager which update the position on the
                                                                        // indictor
        pagerViewCartAdapter = ((ViewCartAdapter) this.payportePager.getAdapter()); // get the adapter to the viewPager
        pageCount = pagerViewCartAdapter.getCount();
        for (int i = 0; i < pageCount; i++) {

            // Tabs are labelled from 1, e.g. page index 0 shows "1".
            CharSequence text = "" + (i + 1);
            addText(i, text.toString());
        }
        // The first page's title is shown until a page has been selected.
        int currentItem = currentPosition == -1 ? 0 : currentPosition;
        // getPageTitle must not return null, because toString is called on it.
        CharSequence titleText = pagerViewCartAdapter.getPageTitle(currentItem);
        setTitle(titleText.toString().toUpperCase());
        // Indicator views are added only after layout, because drawing them needs the measured tab
        // positions.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener());
    }

    /**
     * Adds global layout on views -- also adds the indicator views once the layout is done
     *
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Before API 16 only the older method name exists. The listener removes itself, so
                // it runs once per notifyDataSetChanged.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                for (int i = 0; i < pageCount; i++) {
                    // Child i of iconContainer and of inActiveIcons covers pages 0..i.
                    drawActiveIndicators(i);
                }
                // The indicator views are new, so no page is marked on them yet; this marks the
                // pager's current page.
                currentPosition = -1;
                moveTo(payportePager.getCurrentItem());
            }
        };
    }

    /**
     * Creates the title view with the given text
     *
     * @param title
     */
    private void setTitle(String title) {
        // A new view is created on each call. titleContainer is cleared first, so only one title
        // view exists. moveTo changes only its text.
        titleTextView = new AppTextView(getContext());
        titleTextView.setSingleLine();
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Medium);
        titleTextView.setTextColor(titleTextColor);
        titleTextView.setText(title);
        titleTextView.setTypeface(this.tabTypeface, Typeface.BOLD);
        titleContainer.addView(titleTextView, indicatorParam);
    }

    /**
     * Adds all the text indicators in the horizontal view
     *
     * @param position
     * @param text
     */
    private void addText(int position, String text) {
        AppTextView textviewTab = new AppTextView(getContext());
        textviewTab.setText(text);
        textviewTab.setSingleLine();
        textviewTab.setGravity(Gravity.CENTER);
        textviewTab.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Widget_ActionBar_Menu);
        textviewTab.setTextColor(textColor);
        textviewTab.setTypeface(this.tabTypeface, Typeface.BOLD);
        addIndicator(position, textviewTab);

    }

    /**
     * Adds indicator to the pager container
     *
     * @param position
     * @param indicator
     */
    private void addIndicator(int position, View indicator) {
        indicator.setFocusable(true);
        indicator.setPadding(tabPadding, 0, tabPadding, 0);
        // addText runs in order 0..n-1, so child i of pagerContainer is always the tab for page i.
        // getView and setActiveText rely on this.
        pagerContainer.addView(indicator, position, indicatorParam);
    }

    /**
     * This method moves the active indicator in the title to the current position of the ViewPager. We also check that position is
     * below the page count and differs from the current position. It is called on @onPageSelected of PageListener
     *
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void moveTo(int position) {

        // Ignores positions past the last page and a repeat of the current one.
        if (position >= pageCount || position == currentPosition || position >= pageCount) {
            return;
        }
        hidePreviousIndicator(position);
        // Null until the layout listener has added the indicator views. In that case
        // currentPosition stays unchanged, so the later moveTo call still applies.
        IndicatorView indicator = (IndicatorView) iconContainer.getChildAt(position);
        if (indicator != null) {
            if (!indicator.isActivated()) {
                CharSequence titleText = pagerViewCartAdapter.getPageTitle(position);
                titleTextView.setText(titleText.toString().toUpperCase());

                // Every tab up to and including the selected one gets the marked color, e.g.
                // selecting page 2 marks tabs 0, 1 and 2.
                for (int j = 0; j <= position; j++) {
                    setActiveText(j);
                }

                indicator.setActivated(true);
                indicator.setVisibility(View.VISIBLE);
                // Fades in only when moving forward, including the first selection from -1. Moving
                // back, hidePreviousIndicator fades out instead.
                if (position > currentPosition) {
                    indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein_indicator));
                }
                currentPosition = position;
            }

        }

    }

    /**
     * Resets all text indicators to the inactive color and deactivates the indicator at {@link #currentPosition}. When moving back,
     * the indicator after the new position is faded out and hidden.
     *
     * @param position
     */
    private void hidePreviousIndicator(int position) {
        // There is nothing to undo before the first page is marked.
        if (currentPosition != -1) {
            View indicator;
            for (int j = 0; j < pageCount; j++) {
                setInActiveText(j);
            }
            (iconContainer.getChildAt(currentPosition)).setActivated(false);

            // Moving back hides every indicator after the new position up to the current one.
            // Example: with 4 pages, moving from page 3 back to page 1 hides children 2 and 3.
            for (int remove = position + 1; remove <= currentPosition && remove < pageCount; remove++) {
                indicator = iconContainer.getChildAt(remove);
                indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_indicator));
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets active text indicators to marked text color
     *
     * @param i
     */
    @SuppressWarnings("deprecation")
    private void setActiveText(int i) {
        // i must be below pageCount. Each child of pagerContainer is an AppTextView.
        AppTextView titleText = ((AppTextView) pagerContainer.getChildAt(i));
        titleText.setTextColor(markedTextColor);
    }

    /**
     * Sets all other indicator text to inactive color
     *
     * @param i
     */
    @SuppressWarnings("deprecation")
    private void setInActiveText(int i) {
        AppTextView titleText = ((AppTextView) pagerContainer.getChildAt(i));
        titleText.setTextColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {

        }

    }

    /**
     * Draws indicator for pages @param canvas @param position
     */
    private void drawInActiveIndicator(Canvas canvas, int position) {
        // For the last page, next is clamped to the page itself, which gives a zero-length line.
        int next = position + 1;
        View view;
        View nextView;
        if (next >= pageCount)
            next = pageCount - 1;

        nextView = getView(next);

        // specify that the current view is the view at position
        view = getView(position);
        // Tab centre, e.g. right 200 and width 100 give 150.
        int startX = view.getRight() - (view.getWidth() / 2);
        int endX = nextView.getLeft() + (nextView.getWidth() / 2);
        drawLine(canvas, startX, endX, indicatorColor);
        drawIndicator(canvas, indicatorColor, position);

    }

    /**
     * Adds the active and inactive indicator views for a page @param i
     */
    private void drawActiveIndicators(int i) {

        // Caps the views at one pair per page, because the containers were cleared before the
        // layout pass.
        if (iconContainer.getChildCount() != pageCount) {
            IndicatorView active = new IndicatorView(getContext(), i + 1, true);
            IndicatorView inActiveView = new IndicatorView(getContext(), i + 1, false);
            // Active views start hidden, and moveTo reveals them one by one.
            active.setVisibility(IndicatorView.GONE);
            iconContainer.addView(active);
            inActiveIcons.addView(inActiveView);
        }
    }

    /**
     * Draws the lines across the tab view on the current position's indicators @param canvas @param startX @param endX @param color
     */

    private void drawLine(Canvas canvas, int startX, int endX, int color) {
        // Centres a band on the row. Example: tabHeight 125 and lineHeight 3 give lineY 59 and a 7
        // px band from 59 to 66.
        int lineY = tabHeight / 2 - lineHeight;
        linePaint.setColor(color);
        canvas.drawRect(startX, lineY, endX, tabHeight - lineY, linePaint);
    }

    /**
     * Half-width is x/2 and half-height is y/1.8. The first page only extends right and the last
     * page only left, both shrunk by 1.1. Example: x 93 and y 15 give a middle page cx±46.5,
     * cy±8.33.
     */
    private RectF drawOvals(int position, float x, float y, float cx, float cy) {
        final float halfWidth = x / 2.0f;
        final float halfHeight = y / 1.8f;
        final float endShrink = 1.1f;
        if (position == 0) {
            return new RectF(cx, cy - (halfHeight / endShrink), cx + (halfWidth / endShrink), cy + (halfHeight / endShrink));
        } else if (position == (pageCount - 1)) {
            return new RectF(cx - (halfWidth / endShrink), cy - (halfHeight / endShrink), cx, cy + (halfHeight / endShrink));
        } else
            return new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    /**
     * Draw Current indicator This is the select indicator on the tab panel, drawn in the given color
     *
     * @param canvas
     * @param color
     * @param position
     */

    private void drawIndicator(Canvas canvas, int color, int position) {
        final int reFillShape = 3;
        View view = pagerContainer.getChildAt(position);

        // horizontal center of the page's text indicator
        int x = view.getRight() - (view.getWidth() / 2);
        // Get half the height of the TabHeight and place the Oval there
        int y = tabHeight / 2;
        // For tabHeight 125, radius is 31, so the oval passed on is 93 by 15.
        int radius = tabHeight / 4;
        indicatorPaint.setColor(color);
        canvas.drawCircle(x, y, radius, indicatorPaint);
        canvas.drawOval(drawOvals(position, radius * reFillShape, radius / 2, x, y), indicatorPaint);

    }

    /**
     * Draws the colored line from the position's indicator towards the next one, then the indicator itself
     *
     * @param canvas
     * @param position
     * @param currentColor
     */
    private void drawActiveIndicator(Canvas canvas, int position, int currentColor) {

        int next = (position + 1 >= pageCount) ? pageCount - 1 : position + 1;
        int color = pagerViewCartAdapter.getActiveColor(position);
        View nextView = getView(next);
        View view = getView(position);
        int startX = view.getRight() - (view.getWidth() / 2);

        // The line runs into the next tab by width/1.5, or width/2.2 for the last two positions.
        // Example: left 300 and width 100 give 366 or 345.
        double divisor = position >= pageCount - 2 ? 2.2 : 1.5;
        int endX = (int) (nextView.getLeft() + (nextView.getWidth() / divisor));
        int endShade = nextView.getLeft() + (nextView.getWidth() / 3);
        addShader(startX, endShade, position, currentColor);
        drawLine(canvas, startX, endX, color);
        drawIndicator(canvas, color, position);
        // The shader would otherwise override the plain color of later lines drawn with linePaint.
        linePaint.setShader(null);
    }

    /**
     * Creates the gradient shader used to draw the line @param startShade @param endShade @param position @param clearColor
     */

    private void addShader(int startShade, int endShade, int position, int clearColor) {
        // Except on the first page, the gradient starts tabHeight/3 before the tab centre, e.g. 41
        // px for 125.
        int radius = tabHeight / 3;
        if (position != 0)
            startShade = startShade - radius;
        int nextPosition = position + 1;
        int nextColor = (nextPosition < pageCount) ? pagerViewCartAdapter.getActiveColor(nextPosition) : indicatorColor;
        int color = pagerViewCartAdapter.getActiveColor(position);
        int endColor;
        // For an active view, every segment but the last blends into the next page's color. The
        // last one fades to indicatorColor.
        if (position < (clearColor - 1)) {
            endColor = nextColor;
        } else {
            endColor = indicatorColor;
        }
        Shader shader = new LinearGradient(startShade, 0, endShade, 0, color, endColor, Shader.TileMode.CLAMP);
        linePaint.setShader(shader);

    }

    /**
     * Returns the text indicator at the given position
     *
     * @param position
     * @return
     */

    private View getView(int position) {
        return pagerContainer.getChildAt(position);
    }

    /**
     * Gets the current position of the PagerView
     *
     * @return
     */
    public int getCurrentPosition() {
        // Returns -1 until a page has been marked.
        return currentPosition;
    }

    public OnPositionChangedListener getOnPositionChangedListener() {
        return onPositionChangedListener;
    }

    /**
     * Sets the interface {com.telvitia.widget.PageIndicatorView.OnPositionChangedListener} tells Activity when a page has been selected
     * {@method changed}
     *
     * @param onPositionChangedListener
     */
    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    /**
     * This class draws the indicators up to its position, either with the active colors or as inactive indicators
     *
     *
     */
    private class IndicatorView extends View {
        /**
         * position is the number of segments the view covers. Coordinates come from the tab views,
         * so this view and pagerContainer must share one origin in parentContainer.
         */
        int position;

        boolean active;

        public IndicatorView(Context context, int position, boolean active) {
            this(context, null);
            this.active = active;
            this.position = position;
        }

        public IndicatorView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (active)
                for (int i = 0; i < position; i++) {
                    drawActiveIndicator(canvas, i, position);
                }
            else {
                // The inactive layer draws plain segments from 1, then segment 0 in page 0's
                // active color.
                for (int i = 1; i < position; i++) {
                    drawInActiveIndicator(canvas, i);
                }
                drawActiveIndicator(canvas, 0, indicatorColor);
            }
        }

    }

    /**
     * Implements an On {@method onPageSelected} which is used to get the position of the currentItemtab
     *
     *
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is told of every selection, even one that moveTo ignored.
            moveTo(position);
            // get the PageIndicatorView activity and fragment and synchronize the state of the
            // view -- the position
            if (onPositionChangedListener != null)
                onPositionChangedListener.changed(position);
        }
    }
}
