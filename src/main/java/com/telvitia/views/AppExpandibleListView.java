/*
 * Expandable list with a quick-return header: scrolling down translates a header view up out of
 * sight, scrolling back slides it in again, and an optional action bar is hidden or shown with it.
 * After layout every adapter row is measured to build a table of row top offsets, from which
 * onScroll derives a scroll distance. A three-state machine turns that distance into a header
 * translation, which performQuickReturn applies. Only one group stays expanded, and each expand or
 * collapse schedules a rebuild of the table.
 */
package com.telvitia.views;

import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.HashMap;


public class AppExpandibleListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

	private static final int STATE_ONSCREEN     = 0;
	private static final int STATE_OFF_SCREEN   = 1;
	private static final int STATE_RETURNING    = 2;
	private int mExpandedItem;
	private int mState;
	/**
	 * Row position to measured height, filled alongside mItemOffsets.
	 */
	private HashMap<Integer, Integer> mItemHeights;
	/**
	 * Scroll distance that anchors the header while it is hidden or returning.
	 */
	private int mMinPositionY;
	private View mHeaderBar;
	private int mItemCount;
	private int mHeaderBarHeight;
	private ActionBar mActionBar;
	private TranslateAnimation mAnimation;
	/**
	 * Row position to the summed heights of all earlier rows, that is, the row's top within the
	 * full content.
	 */
	private HashMap<Integer, Integer> mItemOffsets;
	private int mItemOffsetY;
	private boolean mScrollYComputed=false;
	private int positionY;
	private int mTranslationY;
	/**
	 * Baseline subtracted from every computed scroll distance; set on the touch that follows
	 * resetReturnView and cleared when the action bar hides.
	 */
	private int mLastItemOffsetY;
	
	//A constructor that takes both an actionBar and an headerView
	public AppExpandibleListView(ActionBar actionBar,LinearLayout headerBar){
		super(headerBar.getContext());
		
		this.initialize(actionBar, headerBar);
	}


	public AppExpandibleListView(Context context) {
		super(context, null);
	}

	public AppExpandibleListView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}


	public AppExpandibleListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Requires a non-null headerBar and an adapter set by the next layout pass, when the offset
	 * table is first built. actionBar may be null, in which case only the header moves.
	 */
	public void initialize(ActionBar actionBar, LinearLayout headerBar) {
		mExpandedItem = 0;
		mState = STATE_ONSCREEN;
		mActionBar = actionBar;
		mHeaderBar = headerBar;
		this.setOnScrollListener(this);
		this.setOnGroupCollapseListener(this);
		this.setOnGroupExpandListener(this);
		this.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener());
	};

	private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener() {
		return new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				

				// Must run first: it creates the maps and resets to 0 the running offset that
				// computeScrollY adds to.
				initializeScroll();

				computeScrollY();

				mHeaderBarHeight = mHeaderBar.getHeight();

				// Removing itself makes each registration run once, on the first layout after it
				// was added.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		};
	}

	private void initializeScroll() {

		mItemOffsetY = 0;

		mLastItemOffsetY = 0;

		mScrollYComputed = true;

		mItemOffsets = new HashMap<Integer, Integer>();

		mItemHeights = new HashMap<Integer, Integer>();

		mItemOffsets.put(0, 0);
	}


	public void computeScrollY() {
		mItemCount = this.getAdapter().getCount();
		
		int i = 0;
		
		for(i = 0; i < mItemCount; i++){
										
					View view = addAndMeasureItemOffsetY(i);
					
					int viewHeight = view.getMeasuredHeight();
					
					// Example: rows of height 50 and 80 record offsets 0 and 50 and leave the
					// running offset at 130.
					setItemOffsetY(getItemOffsetY() + viewHeight);
				
		}
		mScrollYComputed = true;
	}


	private View addAndMeasureItemOffsetY(int i) {
		// Each row is built without a recycled view, and measure(0, 0) passes UNSPECIFIED specs so
		// the row reports its natural height.
		View view = this.getAdapter().getView(i, null, this);
		
		view.measure(0, 0);
		
		mItemHeights.put(i, view.getMeasuredHeight());				
		
		mItemOffsets.put(i, getItemOffsetY());
		
		return view;
	}


	@SuppressWarnings("unused")
	public int getItemOffsetY() {
		return mItemOffsetY;
	}


	@SuppressWarnings("static-access")
	public void setItemOffsetY(int mItemOffsetY) {
		this.mItemOffsetY = mItemOffsetY;
	}
	
	public boolean scrollYIsComputed() {
		return mScrollYComputed;
	}
	
	/**
	 * Scroll distance in pixels: the first visible row's offset, minus the baseline, minus that
	 * row's top. Row 1 at offset 50 with top -20 and baseline 0 gives 50 - 0 + 20 = 70.
	 */
	public int getComputedScrollY() {
		int itemScrollY = getItemY();
		return getItemOffsetY(itemScrollY);
	}


	private int getItemOffsetY(int itemScrollY) {
		int currentItemOffsetY = computeOffsetHeight(itemScrollY);
		
		return currentItemOffsetY;
	}


	private int computeOffsetHeight(int itemScrollY) {
		int position = getFirstVisiblePosition();
		// The first visible position must already be in mItemOffsets, since the lookup is unboxed.
		int computedScrollY = mItemOffsets.get(position) - mLastItemOffsetY - itemScrollY;
		
		return computedScrollY;
	}


	/**
	 * Pauses the quick return: header and action bar are shown, the scroll listener is detached,
	 * and the 0 tag makes the next touch rebase the baseline.
	 */
	public void resetReturnView() {
		showHeader();
		
		showActionBar();
		
		this.setTag(0);
		
		this.setOnScrollListener(null);
	}


	public boolean onTouchEvent(MotionEvent ev) {
		
		if(this.getTag() != null && (int)this.getTag() == 0){
			
			this.setTag(null);
			
			mScrollYComputed = true;
			
			mHeaderBar.setTag(null);
			
			setLastItemOffset(this.getFirstVisiblePosition());
			
		}
		
		this.setOnScrollListener(this);

		return super.onTouchEvent(ev);
	}
	

	private void setLastItemOffset(int visibleItem) {
		
		// Example: first visible row 3 at offset 300 with a 100-pixel header gives a baseline of
		// 400.
		mLastItemOffsetY = mItemOffsets.get(visibleItem) + mHeaderBarHeight;
		
		// For rows 0 and 1 the baseline is the offset minus the row's top, so the distance starts
		// at 0: offset 50 and top -20 give 70, and 50 - 70 + 20 = 0.
		if (visibleItem <= 1) {
			int top = -getChildAt(0).getTop();
			mLastItemOffsetY = mItemOffsets.get(visibleItem) + top;
			
		}
	}


	private void showHeader() {
		// Only a translated header is reset, sliding in from one header height above over 300 ms.
		if (mHeaderBar.getTranslationY() != 0) {
			mHeaderBar.setTranslationY(0);
			int start = -mHeaderBar.getHeight();
			Animation animation = new TranslateAnimation(0, 0, start, 0);
			animation.setDuration(300);
			mHeaderBar.setAnimation(animation);
		}
	}

	private int getItemY() {

		// An empty list has no first child, and counts as not scrolled.
		return getChildAt(0) == null ? 0 : getChildAt(0).getTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {


	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		mTranslationY = 0;
		
		positionY = scrollYIsComputed() ? getComputedScrollY() : 0;

		switch (mState) {
		case STATE_ONSCREEN:
			onScreen();
			break;
		case STATE_OFF_SCREEN:
			offScreen();
			break;
		case STATE_RETURNING:
			returnScreen();
			break;

		default:
			break;
		}

		performQuickReturn();

	}

	@SuppressWarnings("static-access")
	private void offScreen() {
		boolean isReturning = isReturning();
		
		setReturning(isReturning);
		
		// While hidden the anchor follows the distance; once the distance drops below it, the list
		// is scrolling back and the header starts returning.
		mMinPositionY = isReturning ? mMinPositionY : positionY;

		mTranslationY = positionY;
	}

	private boolean isReturning() {
		return positionY < mMinPositionY;
	}

	@SuppressWarnings("static-access")
	private void setReturning(boolean isReturning) {
		if(isReturning){
			mState = STATE_RETURNING;
		}
	}


	@SuppressWarnings("static-access")
	private void onScreen() {
		// On screen the header moves up by exactly the scroll distance; beyond its height it
		// counts as off screen.
		mTranslationY = positionY;
		setStateOffScreen(isOffScreen());
	}

	@SuppressWarnings("static-access")
	private void setStateOffScreen(boolean isOffScreen) {
		if(isOffScreen){
			mState = STATE_OFF_SCREEN;
			mMinPositionY = positionY;
		}
	}


	private boolean isOffScreen() {
		return mTranslationY > mHeaderBarHeight;
	}

	private void returnScreen() {
		calculateTranslationPosition();
		setMinPositionY(isTranslationBottomAboveTopScreen());
		setStateOnscreen(isOnScreen());
		// A translation past the header height sends the state back to off screen with the anchor
		// at the current distance.
		setStateOffScreen(isOffScreen());

	}


	private void calculateTranslationPosition() {
		// Reveals the header by how far the list scrolled back from the anchor: header 100, anchor
		// 500 and distance 450 give 50, leaving it half hidden.
		mTranslationY = positionY - mMinPositionY + mHeaderBarHeight;
	}

	@SuppressWarnings("static-access")
	private void setMinPositionY(boolean isTranslationBottomAboveTopScreen) {
		// Scrolling back beyond a full reveal clamps at 0 and moves the anchor: distance 390 sets
		// it to 490, and scrolling down to 500 then gives 500 - 490 + 100 = 110.
		if(isTranslationBottomAboveTopScreen){
			mTranslationY = 0;

			mMinPositionY = positionY + mHeaderBarHeight;
		}
	}


	@SuppressWarnings("static-access")
	private void setStateOnscreen(boolean isOnScreen) {
		if(isOnScreen){
			mState = STATE_ONSCREEN;
			mTranslationY = 0;
		}
	}

	private boolean isOnScreen() {
		return positionY == 0;
	}


	private boolean isTranslationBottomAboveTopScreen() {
		return mTranslationY < 0;
	}

	private void performQuickReturn() {

		if (mActionBar != null) {

			 setActionBarVisibility();
		}

		// set translationY of Widget view
		if (-mTranslationY <= 0) {
			// Only non-negative translations are applied, moving the header up by mTranslationY
			// pixels.
			this.hideHeader(-mTranslationY);
		}

	}


	private boolean isHeaderBehindActionBar() {
		return !(-mHeaderBar.getTranslationY() <= mHeaderBarHeight);
	}

	private void setActionBarVisibility() {
		// Beyond one full header height the action bar hides; at most height / 1.047 up, about
		// 95.5 for a 100-pixel header, it shows; in between it is left alone.
		if (isHeaderBehindActionBar()) {
			mLastItemOffsetY = 0;
			mActionBar.hide();

		} else if (-mHeaderBar.getTranslationY() <= (mHeaderBarHeight/1.047f)) {
			showActionBar();
		}
	}


	private void showActionBar() {
		if (mActionBar != null && !mActionBar.isShowing()) {
			mActionBar.show();
		}
	}

	private void hideHeader(int translationYInOppositeDirection) {
		// Up to API 11 a zero-length animation kept by fillAfter holds the header at the offset;
		// later versions set the translation directly.
		if(Build.VERSION.SDK_INT <= 11){

			mAnimation = new TranslateAnimation(0, 0, translationYInOppositeDirection, translationYInOppositeDirection);

			mAnimation.setFillAfter(true);

			mAnimation.setDuration(0);

			mHeaderBar.startAnimation(mAnimation);
		}else{
			mHeaderBar.setTranslationY(translationYInOppositeDirection);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Schedules a rebuild of the offset table after the layout the collapse causes.
		getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener());
	}


	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses the previously expanded group so only one stays open.
		if (mExpandedItem != groupPosition)
			this.collapseGroup(mExpandedItem);

		mExpandedItem = groupPosition;
		
		getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener());

	}


}
