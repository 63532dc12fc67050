/*
 * A deprecated CloudIntentService that, after the base response handling, broadcasts the int state
 * carried in the intent extra "com.telvitia.extra.EXTRA_STRING_KEY", or -1 when that extra is
 * absent.
 */
package com.telvitia.service;

import org.json.JSONObject;

@Deprecated
public class SubLevelCategoryService extends CloudIntentService {

	public SubLevelCategoryService() {
		super("SecondLevelCategoryService");
	}

	@Override
	public void onResponse(JSONObject responseObject) {
		super.onResponse(responseObject);

		getBroadcastNotifier().broadcastIntentWithState(
				intent.getIntExtra("com.telvitia.extra.EXTRA_STRING_KEY", -1));
	}
}
