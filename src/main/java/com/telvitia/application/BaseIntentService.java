package com.telvitia.application;

import android.app.IntentService;
import android.content.ContentValues;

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
		JSONObject objectElement    = null; 
		ContentValues dataValue		= null;
		int x 						= 0;
		
		for(int i = 0; i < jsonArray.length(); i++){
			// Every element must be a JSONObject, otherwise this cast throws ClassCastException.
			objectElement = (JSONObject) jsonArray.get(i);
			dataValue = values(objectElement);
			
			values[x] = dataValue;
			x++;
		}
		return values;
	}
	
	protected ContentValues values(JSONObject objectElement) throws JSONException {	
		Iterator<String> temp				= objectElement.keys();	// keys of the JSON object
		ContentValues values 					= new ContentValues();
				
		String value					= null;
		while (temp.hasNext()) {
			value =  temp.next().toString();	// the key name
			// Each value is stored via toString(): numbers become strings, nested objects become
			// their JSON text, JSONObject.NULL becomes "null".
			values.put(value, objectElement.get(value).toString());
		}		
		return values;
	}
}
