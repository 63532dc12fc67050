/*
 * Volley JSON request that passes its arguments straight to JsonObjectRequest and turns off
 * response caching, so each send goes to the network.
 */
package com.telvitia.util.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose reply is a JSON object.
 */
public class JsonRequestUtil extends JsonObjectRequest {

	public JsonRequestUtil(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
		setShouldCache(false);
	}
}
