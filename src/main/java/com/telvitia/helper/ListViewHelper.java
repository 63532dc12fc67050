/*
 * Keeps touch-tracking state for an AppListView, measured against the platform touch slop: the
 * last Y, the active pointer id and a three-value state that starts at STATE_READY. It also offers
 * a static method that stretches any ListView to the summed height of its rows.
 */
package com.telvitia.helper;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvitia.views.AppListView;

public class ListViewHelper implements AbsListView.OnScrollListener {

	private static final int	STATE_NORMAL	= 0;
	private static final int	STATE_READY		= 1;
	private static final int	STATE_PULL		= 2;
	private static final int	INVALID_POINTER	= -1;
	private AppListView			listView;
	private int					lastY;
	private int					touchSlop;
	private Context				context;
	private int					refreshState;
	private int					pointerId;

	public ListViewHelper(AppListView listView) {
		this.listView = listView;
		refreshState = STATE_READY;
		context = listView.getContext();
		initialize();
	}

	private void initialize() {
		ViewConfiguration config = ViewConfiguration.get(context);
		// Touch slop in pixels, scaled for the screen density.
		touchSlop = config.getScaledTouchSlop();
	}

	public void onTouchEvent(MotionEvent event) {
	}

	private boolean isFirstViewTop() {
		boolean isTop = false;

		if (listView.getChildCount() == 0) {
			isTop = true;
		} else {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			final View topChildView = listView.getChildAt(0);

			// True only when the first adapter item is shown and its top edge sits at the list's
			// top; an empty list also counts as being at the top.
			if (topChildView.getTop() == 0 && firstVisiblePosition == 0) {
				isTop = true;
			}

			if (isTop) {
				refreshState = STATE_READY;
			}

		}

		return isTop;
	}

	private void onMove(MotionEvent event) {
		int deltaY;
		if (pointerId != INVALID_POINTER && refreshState == STATE_READY) {
			deltaY = computeState(event);
			pullDownToRefresh(deltaY);
		}
	}

	private int computeState(MotionEvent event) {
		int pointY = (int) getPointY(event);
		// A positive value means the finger moved down since the previous call: lastY 300 and a
		// new Y of 340 give 40.
		int diff = pointY - lastY;

		if (diff > 0 && Math.abs(pointY) >= touchSlop) {
			refreshState = STATE_PULL;
		} else {
			refreshState = STATE_NORMAL;
		}
		// lastY is updated on every call, so each diff covers a single move event.
		lastY = pointY;

		return diff;
	}

	private float getPointY(MotionEvent event) {
		// The index of a tracked pointer id can change between events, so it is looked up again
		// each time.
		final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		return MotionEventCompat.getY(event, pointerIndex);
	}

	private void pullDownToRefresh(int deltaY) {
		if (refreshState == STATE_PULL) {
		}

	}

	private void onSecondaryPointerUp(MotionEvent event) {
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
		if (pointerId == this.pointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastY = (int) MotionEventCompat.getY(event, newPointerIndex);
			this.pointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public static void setListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}

		// set entire height by getting the height of each item
		int totalHeight = 0;
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			// Passing null as convertView builds a fresh row for each item, and measure(0, 0) asks
			// each row for its unconstrained size.
			View listItem = myListAdapter.getView(size, null, myListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// apply the total height including dividers to the list view
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// Dividers sit only between rows: three rows of 100 px with a 2 px divider give 300 + 2 *
		// 2 = 304.
		params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}
}
