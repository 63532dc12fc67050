/*
 * Fetches JSON with a GET to the URL held in the intent's data. It then bulk-inserts each
 * top-level value of the reply into the content URI named by the intent's action. The intent is
 * kept in a field so that writeToDatabase can read that action once the response arrives.
 */
package com.telvitia.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.util.request.JsonRequestUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudIntentService extends BaseIntentService implements
		Response.Listener<JSONObject>, Response.ErrorListener {

	private JsonRequestUtil request;

	protected Intent intent;

	public CloudIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent newIntent) {

		intent = newIntent;

		// The null body argument means no parameters are sent with the GET.
		request = new JsonRequestUtil(Request.Method.GET, intent.getDataString(),
				null, this, this);

		getApplication_().getRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		getBroadcastNotifier().broadcastIntentWithState(2);
	}

	@Override
	public void onResponse(JSONObject responseObject) {

		try {
			writeToDatabase(responseObject);
			// State 3 is broadcast only when the write finished without a JSONException.
			getBroadcastNotifier().broadcastIntentWithState(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write an generic json to database according to the intent action.
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void writeToDatabase(JSONObject jsonObject) throws JSONException {
		Uri uri = Uri.parse(intent.getAction());
		getContentResolver().bulkInsert(uri,
				getContentValues(jsonObject));
	}

	private ContentValues[] getContentValues(JSONObject jsonObject)
			throws JSONException {
		int i = 0;
		Iterator<?> iterator = jsonObject.keys();

		// There is one row for each top-level key; for example, {"a":{…},"b":{…}} yields an array
		// of two.
		ContentValues[] contentValues = new ContentValues[jsonObject.length()];

		while (iterator.hasNext()) {
			// Each top-level value is cast to a JSONObject and converted to a row by values.
			contentValues[i] = values((JSONObject) jsonObject.get(iterator.next().toString()));
			i++;
		}
		return contentValues;
	}

}
