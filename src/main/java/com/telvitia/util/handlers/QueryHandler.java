/*
 * Wraps AsyncQueryHandler so callers start work with the inherited startInsert and startQuery and
 * get the outcome through a listener instead of subclassing; callbacks arrive on the thread whose
 * looper created the handler.
 */
package com.telvitia.util.handlers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs provider inserts and queries off the main thread and reports each to its listener.
 */
public class QueryHandler extends AsyncQueryHandler {

	private OnInsertListener insertListener;

	private OnQueryListener queryListener;

	public QueryHandler(ContentResolver contentResolver) {
		super(contentResolver);
	}

	/**
	 * Both setters share one name; the argument's type picks the field, and each call replaces the
	 * earlier listener of that kind.
	 */
	public void setQueryListener(OnInsertListener insertListener) {
		this.insertListener = insertListener;
	}

	public void setQueryListener(OnQueryListener queryListener) {
		this.queryListener = queryListener;
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		if (insertListener != null) {
			insertListener.onComplete(token, cookie, uri);
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (queryListener != null) {
			queryListener.onComplete(token, cookie, cursor);
		}
	}
}
