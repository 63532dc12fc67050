package com.telvitia.service;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.payporte.Application;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is service for loading the catalog category used in the catalog operation
 */
public class CategoryNavigationService extends BaseIntentService
		implements Response.Listener<String>, Response.ErrorListener {

	private ConnectorRequest connectorRequest;

	// Default category, used when the intent carries no category id.
	int category_id = 3;

	/**
	 * Instantiates a new category navigation service.
	 */
	public CategoryNavigationService() {
		super("CategoryNavigationService");
	}

	@Override
	protected synchronized void onHandleIntent(Intent inputIntent) {


		if (inputIntent != null){
			Uri categoriesUri = Uri.parse(RequestURlUtil.URL_CONNECTOR
					.concat("catalog/get_categories/"));

			IntentRequestListener listener = new IntentRequestListener(inputIntent);
			connectorRequest = new ConnectorRequest(categoriesUri.toString(), listener, listener);

			/**
			 * If Intent Extra Key is available the category_id will be
			 * obtained From it else the response is handled under the
			 * default value (see restore).
			 */
			if (inputIntent.hasExtra("com.telvitia.extra.EXTRA_STRING_KEY")){
				category_id = inputIntent.getIntExtra("com.telvitia.extra.EXTRA_STRING_KEY", -1);

				/**
				 * Only when a category id is given, it is included in the
				 * request parameters.
				 */
				HashMap<String, Integer> requestParameters = new HashMap<>();
				requestParameters.put("category_id", category_id);
				JSONObject jsonObject = new JSONObject(requestParameters);
				connectorRequest.setParams(jsonObject);
			}

			Application.getINSTANCE().getRequestQueue().add(connectorRequest);
		}
	}

	/**
	 * The response belongs to the category its intent asked for, or to the default one.
	 */
	@Override
	protected void restore(Intent intent) {
		category_id = intent.getIntExtra("com.telvitia.extra.EXTRA_STRING_KEY", 3);
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String responseStatus = jsonObject.get("status").toString();

			if ("SUCCESS".equalsIgnoreCase(responseStatus)) {
				JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
				writeToDatabase(insertParentIdAndCount(jsonArray));

				getBroadcastNotifier().broadcastIntentWithState(category_id);

				if (this.category_id == 3) {
					getBroadcastNotifier().broadcastIntentWithState(8);
				}

			}

		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
	}

	/**
	 * The purpose of this method is to insert parent id and count into the JSON
	 * returned by the connector. Consequently this value will be inserted into
	 * the category database.
	 *
	 * @param jsonArray
	 *            of Categories and Subjects
	 * @return expected value of JSON array with additional parent count.
	 */
	private JSONArray insertParentIdAndCount(JSONArray jsonArray) {

		JSONArray jsonArrayOutput = new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++) {

			try {

				JSONObject jsonObjectCurrent = new JSONObject(jsonArray.get(i).toString());
				jsonObjectCurrent.put("parent_id", category_id);
				/*
				 * If the child value is YES then there is childCount and it
				 * value will be 1 else it will be 0
				 */
				if (jsonObjectCurrent.get("has_child").toString().compareToIgnoreCase("YES") == 0){
					jsonObjectCurrent.put("child_count", 1);
				} else {
					jsonObjectCurrent.put("child_count", 0);
				}

				// Inserting value to output JSON
				jsonArrayOutput.put(jsonObjectCurrent);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
		return jsonArrayOutput;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		getBroadcastNotifier().broadcastIntentWithState(10);
	}

	/**
	 * This method is triggered after category result retrieved from the web
	 * service. It stores the result into database.
	 *
	 * @param jsonArray which is a JSONArray of Categories and Subjects
	 *
	 */
	public void writeToDatabase(JSONArray jsonArray) throws JSONException {

		Uri categoryTableUri = ProviderUtil.CATEGORY_TABLE_CONTENT_URI;
		getContentResolver().bulkInsert(categoryTableUri, getContentValues(jsonArray));
	}
}
