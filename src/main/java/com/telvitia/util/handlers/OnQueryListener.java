/*
 * Receives QueryHandler's finished query with its token, cookie and result cursor.
 */
package com.telvitia.util.handlers;

import android.database.Cursor;

public interface OnQueryListener {
	void onComplete(int token, Object cookie, Cursor cursor);
}
