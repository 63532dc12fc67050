/*
 * Loads trend data through CloudIntentService and adds state broadcasts around the base handling.
 * getTrends requests the base trend URL. getNext requests the next page by formatting a date into
 * URL_TREND_NEXT. Both put a content URI string in the intent action. State 7 is broadcast after
 * the base class writes a response, and state 9 after it handles an error.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.telvitia.payporte.Application;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.request.RequestURlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendService extends CloudIntentService {

	private static final String URL = RequestURlUtil.URL_TREND;

	public static void getTrends(Context context, String contentUri) {
		Intent intention = new Intent(context, TrendService.class);
		// The action field carries the caller's content URI string, not an action constant.
		intention = intention.setData(Uri.parse(TrendService.URL)).setAction(contentUri);
		context.startService(intention);
	}

	public TrendService() {
		super("TrendService");
	}

	@Override
	public void writeToDatabase(JSONObject jsonObject) throws JSONException {
		super.writeToDatabase(jsonObject);
		// The broadcast comes only after the base write returns without throwing.
		getBroadcastNotifier().broadcastIntentWithState(7);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		getBroadcastNotifier().broadcastIntentWithState(9);
	}

	public static void getNext(String dateString) {
		// Uses the application context, so callers need no Context of their own.
		Context context = Application.getINSTANCE().getApplicationContext();
		// dateString fills the format placeholder in URL_TREND_NEXT.
		String url = String.format(RequestURlUtil.URL_TREND_NEXT, dateString);
		Intent intention = new Intent(context, TrendService.class);
		intention = intention.setData(Uri.parse(url));
		intention = intention.setAction(ProviderUtil.TREND_TABLE_UPDATE_CONTENT_URI.toString());
		context.startService(intention);
	}
}
