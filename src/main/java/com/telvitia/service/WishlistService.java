/*
 * A wishlist CloudIntentService that calls the base handling first and then sends a
 * wishlist-update broadcast: state 14 after a successful write and state 15 after an error.
 */
package com.telvitia.service;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistService extends CloudIntentService {

	public WishlistService() {
		super("WishlistService");
	}

	@Override
	public void writeToDatabase(JSONObject jsonObject) throws JSONException {
		super.writeToDatabase(jsonObject);
		getBroadcastNotifier().broadcastWishlistUpdateIntent(14);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		getBroadcastNotifier().broadcastWishlistUpdateIntent(15);
	}
}
