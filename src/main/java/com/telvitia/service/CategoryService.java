package com.telvitia.service;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is service for loading the catalog category used in the catalog
 * operation
 */
@Deprecated
public class CategoryService extends CloudIntentService {

	public CategoryService() {
		super("CategoryService");
	}

	@Override
	public void writeToDatabase(JSONObject jsonObject) throws JSONException {
		super.writeToDatabase(jsonObject);
		getBroadcastNotifier().broadcastIntentWithState(8);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		super.onErrorResponse(volleyError);
		getBroadcastNotifier().broadcastIntentWithState(10);
	}
}
