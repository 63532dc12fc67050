/*
 * Receives QueryHandler's finished insert with its token, cookie and new uri.
 */
package com.telvitia.util.handlers;

import android.net.Uri;

public interface OnInsertListener {
	void onComplete(int token, Object cookie, Uri uri);
}
