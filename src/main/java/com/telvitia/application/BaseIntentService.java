package com.telvitia.application;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.helper.BroadcastNotifier;
import com.telvitia.payporte.Application;
import com.telvitia.util.constants.JSONUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for intent services that need the Application singleton and a broadcast notifier, both
 * fixed at construction.
 */
public abstract class BaseIntentService extends IntentService {

	private final Application application_;
	private final BroadcastNotifier broadcastNotifier;
		
	public BaseIntentService(String name) {
		super(name);
		this.application_ = Application.getINSTANCE();
		broadcastNotifier = new BroadcastNotifier(this);		
	}	
	
	/**
	 * Reads the first entry of the "message" array contained in a connector response.
	 */
	public static String extractConnectorResponseMessage(JSONObject response) {
		// The "message" value is read as text and parsed as a JSON array; only element 0 is
		// returned, e.g. ["ok","x"] gives "ok".
		String data =  JSONUtil.getStringJSONObject(response, "message");
		JSONArray dataArr = JSONUtil.getJSONArray(data);
		data = JSONUtil.getStringFromJSONArray(dataArr, 0);
		return data;		
	}


	/**
	 * Listens for the request sent for one intent. Its response arrives on the main thread, after
	 * the service may have handled a newer intent, so restore first puts back the state this
	 * intent set, and the service's own listener then handles the response or error. Services
	 * that use it handle their intents while holding the service's lock.
	 */
	protected class IntentRequestListener implements Response.Listener<String>, Response.ErrorListener {

		private final Intent intent;

		public IntentRequestListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onResponse(String response) {
			synchronized (BaseIntentService.this) {
				restore(intent);
				((Response.Listener<String>) BaseIntentService.this).onResponse(response);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			synchronized (BaseIntentService.this) {
				restore(intent);
				((Response.ErrorListener) BaseIntentService.this).onErrorResponse(error);
			}
		}
	}

	/**
	 * Puts back the state the service set while handling the intent. The base keeps none.
	 */
	protected void restore(Intent intent) {
	}

	/**
	 * @return the application
	 */
	public Application getApplication_() {
		return application_;
	}
	/**
	 * @return the broadcastnotifier
	 */
	public BroadcastNotifier getBroadcastNotifier() {
		return broadcastNotifier;
	}
	
	/**
	 * Builds one ContentValues row per array element; output length always equals input length,
	 * and an empty array gives an empty result.
	 */
	protected ContentValues[] getContentValues(JSONArray jsonArray) throws JSONException {
		ContentValues[] values 		= new ContentValues[jsonArray.length()];
		
		for(int i = 0; i < jsonArray.length(); i++){
			// Every element must be a JSONObject, otherwise this cast throws ClassCastException.
			values[i] = values((JSONObject) jsonArray.get(i));
		}
		return values;
	}
	
	protected ContentValues values(JSONObject objectElement) throws JSONException {	
		Iterator<String> keys				= objectElement.keys();
		ContentValues values 					= new ContentValues();
				
		String key					= null;
		while (keys.hasNext()) {
			key =  keys.next();
			// Each value is stored via toString(): numbers become strings, nested objects become
			// their JSON text, JSONObject.NULL becomes "null".
			values.put(key, objectElement.get(key).toString());
		}		
		return values;
	}
}
