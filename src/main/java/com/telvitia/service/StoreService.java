/*
 * Fetches the store list and the configuration of one store from the connector. getStores leads to
 * an insert of the returned rows into StoreProvider. The first store's store_id is then posted to
 * save_store_view and a local ACTION_UPDATE_STORE broadcast goes out. refreshStoreInfo sends a
 * store_id parameter and copies the reply's store_config entries into the "payporte_store"
 * preferences. A reply whose status is "FAIL" shows the first entry of its message array as a
 * toast.
 */
package com.telvitia.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.payporte.Application;
import com.telvitia.provider.StoreProvider;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {

	private static final String ACTION_GET_STORES = "com.telvitia.payporte.ACTION_GET_STORES";

	private static final String ACTION_GET_STORE = "com.telvitia.payporte.ACTION_GET_STORE";

	private static final String EXTRA_STORE_ID = "com.telvitia.payporte.EXTRA_STORE_ID";

	/**
	 * Static and overwritten by every starter call. onResponse branches on currentAction, which is
	 * set back to the action of the request that produced the response.
	 */
	protected static Intent intention;

	/**
	 * Replaced for each intent, and replaced again by saveStoreView for the follow-up request.
	 */
	private ConnectorRequest request;

	private String currentAction;

	public static void refreshStoreInfo(Context context, String storeId) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "config/get_store_view/");
		intention = new Intent(context, StoreService.class);
		intention.setData(uri);
		intention.setAction(ACTION_GET_STORE);
		intention.putExtra(EXTRA_STORE_ID, storeId);
		context.startService(intention);
	}

	public static void getStores(Context context) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "config/get_stores/");
		intention = new Intent(context, StoreService.class);
		intention.setData(uri);
		intention.setAction(ACTION_GET_STORES);
		context.startService(intention);
	}

	public StoreService() {
		super("StoreService");
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		String url = intent.getDataString();

		IntentRequestListener listener = new IntentRequestListener(intent);
		request = new ConnectorRequest(url, listener, listener);

		// The action is recorded before dispatch, and intents with any other action build a
		// request that is never queued.
		currentAction = intent.getAction();
		if (ACTION_GET_STORES.equals(currentAction)) {
			handleGetStores();
		} else if (ACTION_GET_STORE.equals(currentAction)) {
			handleGetStoreInfo(intent);
		}
	}

	private void handleGetStoreInfo(Intent intent) {
		String storeId = intent.getStringExtra(EXTRA_STORE_ID);
		request.setParams(getJSONObject(storeId));
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private void handleGetStores() {
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	@Override
	protected void restore(Intent intent) {
		currentAction = intent.getAction();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject responseJsonObject = new JSONObject(response);

			// A status that is neither "FAIL" nor "SUCCESS" is ignored without any toast or write.
			if ("FAIL".equalsIgnoreCase(responseJsonObject.get("status").toString())) {
				Notification.toast(getApplicationContext(),
						getMessage(String.valueOf(responseJsonObject.get("message"))));
			} else if ("SUCCESS".equalsIgnoreCase(responseJsonObject.get("status").toString())) {
				if (currentAction == ACTION_GET_STORES) {
					writeToDatabase(new JSONArray(responseJsonObject.get("data")
							.toString()));
					// After the whole list is stored, the store_id of the first array element is
					// posted back through saveStoreView. Other components are then told through a
					// local broadcast.
					String storeId = String.valueOf(JSONUtil.getJSONObjectFromJSONArray(JSONUtil.getJSONArrayFromJSONObject(responseJsonObject,
							"data"), 0).get("store_id"));
					saveStoreView(storeId);
					Intent localIntent = new Intent();
					localIntent.setAction("com.telvitia.payporte.ACTION_UPDATE_STORE");
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localIntent);
				} else if (currentAction == ACTION_GET_STORE) {
					writeToPreferences(responseJsonObject);
				}
			}
		} catch (JSONException e) {
			// JSON errors are printed only in debug mode and are otherwise silent.
			if (Application.getINSTANCE().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The save_store_view reply is only logged. Its errors go to this service's onErrorResponse,
	 * which does nothing.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Save store response", response);
		}
	};

	protected void saveStoreView(String storeId) {
		// Overwrites the request field, so the stores request is no longer referenced here once
		// this one is queued.
		request = new ConnectorRequest("config/save_store_view/",
				responseListener, this, true);
		request.setParams(getJSONObject(storeId));
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private String getMessage(String message) throws JSONException {
		// The message value is JSON array text, and element 0 is returned. For example, ["Store
		// not found"] gives "Store not found".
		return String.valueOf(new JSONArray(message).get(0));
	}

	public void writeToDatabase(JSONArray jsonArray) throws JSONException {
		// An empty array skips the bulk insert entirely.
		if (jsonArray.length() != 0) {
			Uri uri = StoreProvider.TABLE_CONTENT_URI;
			ContentValues[] contentValues = getContentValues(jsonArray);
			this.getContentResolver().bulkInsert(uri, contentValues);
		}
	}

	private void writeToPreferences(JSONObject jsonObject) throws JSONException {
		SharedPreferences sharedPreferences = getSharedPreferences("payporte_store",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Takes the first element of "data" and its "store_config" object. Every value is stored
		// as its string form, so {"a":1,"b":true} becomes "1" and "true". commit writes the
		// preferences synchronously on the worker thread.
		JSONObject data = new JSONObject(new JSONArray(jsonObject.get("data").toString()).
				get(0).toString());
		JSONObject storeConfig = new JSONObject(data.get("store_config").
				toString());
		for (Iterator<String> iterator = storeConfig.keys(); iterator.hasNext(); ) {
			String key = iterator.next();
			editor.putString(key, storeConfig.get(key).
					toString());
		}
		editor.commit();
	}

	private JSONObject getJSONObject(String storeId) {
		Map<String, String> jsonParams = new HashMap<String, String>();
		// For example, store id "2" gives the body {"store_id":"2"}.
		jsonParams.put("store_id", storeId);
		return new JSONObject(jsonParams);
	}
}
