/*
 * Downloads the list of allowed countries and bulk-inserts it into the location content provider.
 * getCountry puts the endpoint URL and ACTION_GET_COUNTRY in an intent. On the worker thread,
 * onHandleIntent wraps that URL in a ConnectorRequest, with this service as both the success and
 * the error listener, and adds it to the application's shared request queue. onResponse parses the
 * reply, writes the "data" rows and broadcasts state 3.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.helper.ParserHelper_;
import com.telvitia.payporte.Application;
import com.telvitia.provider.LocationProvider;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {

	private static final String ACTION_GET_COUNTRY = "com.telvitia.LocationService.ACTION_GET_COUNTRY";

	public static void getCountry(Context context) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "checkout/get_allowed_countries/");
		Intent intent = new Intent(context, LocationService.class);
		intent.setData(uri);
		intent.setAction(ACTION_GET_COUNTRY);
		context.startService(intent);
	}

	private ConnectorRequest request;

	public LocationService() {
		super("LocationService");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getDataString();

		// A request is built for every intent, but only ACTION_GET_COUNTRY adds it to the queue.
		request = new ConnectorRequest(url, this, this);

		if (ACTION_GET_COUNTRY.equals(intent.getAction())) {
			handleCountryPullService();
		}
	}

	private void handleCountryPullService() {
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject responseJsonObject = new JSONObject(response);

			// Any status other than "FAIL" (compared case-insensitively) is treated as success.
			// "data" is re-parsed from its string form, so it works whether it arrives as an array
			// or as a string holding one.
			if (!"FAIL".equalsIgnoreCase(responseJsonObject.get("status").toString())) {
				writeToDatabase(new JSONArray(responseJsonObject.get("data")
						.toString()));

				// broadcast success
				getBroadcastNotifier().broadcastIntentWithState(3);
			}
		} catch (JSONException e) {
			// Malformed JSON, or a reply without "status" or "data", is only logged, and no state
			// is broadcast.
			e.printStackTrace();
		}
	}

	public void writeToDatabase(JSONArray jsonArray) throws JSONException {
		Uri uri = LocationProvider.LOCATION_CONTENT_URI;
		ParserHelper_ parserHelper = ParserHelper_.getInstance_(this
				.getApplicationContext());
		// ParserHelper_ turns each array element into a ContentValues row. A JSONException thrown
		// here reaches the catch in onResponse.
		this.getContentResolver().bulkInsert(uri, parserHelper.getContentValues(jsonArray));
	}
}
