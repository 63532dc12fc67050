/*
 * Sends customer address and checkout shipping requests to the connector: fetch saved addresses,
 * create an address, fetch the order config for a chosen address, and save a shipping method. The
 * static starters put the URL, the action and an optional JSON body in EXTRA_ADDRESS.
 * onHandleIntent builds a ConnectorRequest for each intent, records its action and queues the
 * request. Responses are routed by currentAction to handlers that write to AddressProvider, update
 * Session or broadcast fragment states. Every response and every error ends with REQUEST_DONE.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telvitia.application.BaseIntentService;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.fragment.address.AddressFragment;
import com.telvitia.fragment.checkout.PaymentFragment;
import com.telvitia.fragment.checkout.ShippingFragment;
import com.telvitia.helper.ParserHelper_;
import com.telvitia.payporte.Application;
import com.telvitia.provider.AddressProvider;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;
import com.telvitia.util.sessions.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {

	private static final String ACTION_GET_ADDRESS = "com.telvitia.action.ACTION_GET_ADDRESS";

	private static final String ACTION_SAVE_ADDRESS = "com.telvitia.action.ACTION_SAVE_ADDRESS";

	private static final String ACTION_GET_SHIPPING_METHOD = "com.telvitia.action.ACTION_GET_SHIPPING_METHOD";

	private static final String ACTION_SAVE_SHIPPING_METHOD = "com.telvitia.action.ACTION_SAVE_SHIPPING_METHOD";

	private static final String EXTRA_ADDRESS = "com.telvitia.action.EXTRA_ADDRESS";

	private ConnectorRequest request;

	private Intent intent;

	/**
	 * Holds the action of the intent handled most recently. Before a response or error is handled
	 * it is set back to the action of the request that produced it.
	 */
	private String currentAction;

	public static void getAddress(Context context) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "customer/get_user_addresses/");
		Intent intent = new Intent(context, ShippingService.class);
		intent = intent.setData(uri).setAction(ACTION_GET_ADDRESS);
		context.startService(intent);
	}

	/**
	 * The raw map becomes the request body through the JSONObject(Map) constructor, and is sent as
	 * a string extra.
	 */
	public static void createAddress(Context context, HashMap address) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "customer/save_address/");
		Intent intent = new Intent(context, ShippingService.class);
		intent = intent.setData(uri).setAction(ACTION_SAVE_ADDRESS);
		intent.putExtra(EXTRA_ADDRESS, new JSONObject(address).toString());
		context.startService(intent);
	}

	/**
	 * Uses ACTION_GET_SHIPPING_METHOD, so the reply is handled by onAddressSaved. The same address
	 * object is sent as both the billing and the shipping address.
	 */
	public static void saveAddress(Context context, AddressEntity addressEntity)
			throws JSONException {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "checkout/get_order_config/");
		Intent intent = new Intent(context, ShippingService.class);
		intent = intent.setData(uri).setAction(ACTION_GET_SHIPPING_METHOD);

		// Gson writes the entity as JSON text, and JSONUtil parses that text back into a
		// JSONObject.
		JSONObject jsonAddress = JSONUtil.getJSONObject(new Gson().toJson(addressEntity));
		JSONObject shippingJsonObject = new JSONObject();
		shippingJsonObject.put("billingAddress", jsonAddress);
		shippingJsonObject.put("shippingAddress", jsonAddress);
		// Session holds the selected address before the request is even queued, so it keeps that
		// address whatever the reply.
		Session.setSelectedShippingAddress(jsonAddress.toString());

		intent.putExtra(EXTRA_ADDRESS, shippingJsonObject.toString());
		context.startService(intent);
	}

	public static void saveShippingMethod(Context context, JSONObject shippingDetails) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR + "checkout/save_shipping_method/");
		Intent intent = new Intent(context, ShippingService.class);
		intent = intent.setData(uri).setAction(ACTION_SAVE_SHIPPING_METHOD);

		intent.putExtra(EXTRA_ADDRESS, shippingDetails.toString());
		context.startService(intent);
	}

	public ShippingService() {
		super("ShippingService");
	}

	/**
	 * The service is synchronized as a whole, and request and currentAction are replaced for each
	 * intent.
	 */
	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		this.intent = intent;
		String url = intent.getDataString();

		IntentRequestListener listener = new IntentRequestListener(intent);
		// Each intent gets its own listener, so every response stays tied to the intent that
		// produced it.
		request = new ConnectorRequest(url, listener, listener);

		currentAction = intent.getAction();
		// An intent with an unknown action builds a request but never queues it, so nothing is
		// broadcast for it.
		if (ACTION_GET_ADDRESS.equals(currentAction)) {
			handleGetAddress(intent);
		} else if (ACTION_SAVE_ADDRESS.equals(currentAction)) {
			handleCreateAddress(intent);
		} else if (ACTION_GET_SHIPPING_METHOD.equals(currentAction)) {
			handleSaveAddress(intent);
		} else if (ACTION_SAVE_SHIPPING_METHOD.equals(currentAction)) {
			handleSaveShippingMethod(intent);
		}
	}

	private void handleGetAddress(Intent intent) {
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private void handleCreateAddress(Intent intent) {
		String json = intent.getStringExtra(EXTRA_ADDRESS);
		JSONObject jsonObject = JSONUtil.getJSONObject(json);
		// The JSON body must be set before the request is added to the queue, or it would be sent
		// without parameters.
		request.setParams(jsonObject);
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	/**
	 * Serves ACTION_GET_SHIPPING_METHOD: it posts the billing and shipping address JSON to the
	 * order-config endpoint.
	 */
	private void handleSaveAddress(Intent intent) {
		String json = intent.getStringExtra(EXTRA_ADDRESS);
		JSONObject jsonObject = JSONUtil.getJSONObject(json);
		request.setParams(jsonObject);
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private void handleSaveShippingMethod(Intent intent) {
		String json = intent.getStringExtra(EXTRA_ADDRESS);
		JSONObject jsonObject = JSONUtil.getJSONObject(json);
		request.setParams(jsonObject);
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	@Override
	protected void restore(Intent intent) {
		currentAction = intent.getAction();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// broadcast error
		if (ACTION_SAVE_SHIPPING_METHOD.equals(currentAction)) {
			// A failure while saving the shipping method also sends SHIPPING_METHOD_NOT_SAVED, the
			// same state onSaveShippingMethod sends for a non-success status.
			getBroadcastNotifier().broadcastIntentWithState(PaymentFragment.SHIPPING_METHOD_NOT_SAVED);
		}
		// Sent after every error, following SHIPPING_METHOD_NOT_SAVED when that applies.
		getBroadcastNotifier().broadcastIntentWithState(ShippingFragment.REQUEST_DONE);
	}

	@Override
	public void onResponse(String response) {

		// currentAction here is the action restored for this response, not the one from the latest
		// intent.
		if (ACTION_GET_ADDRESS.equals(currentAction)) {
			cacheUserAddress(JSONUtil.getJSONObject(response));
		} else if (ACTION_SAVE_ADDRESS.equals(currentAction)) {
			try {
				onAddressCreated(response);
			} catch (JSONException e) {
				// A parse failure in the created-address reply is only logged, and REQUEST_DONE
				// still follows.
				e.printStackTrace();
			}
		} else if (ACTION_GET_SHIPPING_METHOD.equals(currentAction)) {
			onAddressSaved(response);
		} else if (ACTION_SAVE_SHIPPING_METHOD.equals(currentAction)) {
			onSaveShippingMethod(response);
		}

		// REQUEST_DONE follows every response, after any action-specific state.
		getBroadcastNotifier().broadcastIntentWithState(ShippingFragment.REQUEST_DONE);
	}

	private void cacheUserAddress(JSONObject jsonObject) {
		String jsonStatus = JSONUtil.getStringFromJSONObject(jsonObject, "status");

		// ADDRESS_RECEIVED is sent before the status check, so it fires on success and on failure
		// alike.
		getBroadcastNotifier().broadcastIntentWithState(AddressFragment.ADDRESS_RECEIVED);

		if ("SUCCESS".equalsIgnoreCase(jsonStatus)) {
			writeToDatabase(JSONUtil.getJSONArrayFromJSONObject(jsonObject,
					"data"));
		} else {
			// On failure, the first entry of the "message" array is shown as a toast.
			Notification.toast(JSONUtil.getStringFromJSONArray(JSONUtil.getJSONArrayFromJSONObject(jsonObject, "message"),
							0));
		}
	}

	public void writeToDatabase(JSONArray jsonArray) {
		Uri uri = AddressProvider.ADDRESS_BULK_CONTENT_URI;
		try {
			ParserHelper_ parserHelper = ParserHelper_
					.getInstance_(this.getApplicationContext());
			this.getContentResolver().bulkInsert(uri,
					parserHelper.getContentValues(jsonArray));
			// ADDRESS_PULLED is sent only if the insert completes without a JSONException.
			getBroadcastNotifier().broadcastIntentWithState(ShippingFragment.ADDRESS_PULLED);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onAddressCreated(String response) throws JSONException {
		JSONObject jsonObject = JSONUtil.getJSONObject(response);

		// When the reply does not parse as a JSON object, the raw response text is shown as a
		// toast instead.
		if (jsonObject == null) {
			Notification.toast(getApplication(), response);
		} else {
			String jsonStatus = JSONUtil.getStringFromJSONObject(jsonObject,
					"status");
			String jsonData = JSONUtil.getStringFromJSONObject(jsonObject, "data");

			if ("SUCCESS".equalsIgnoreCase(jsonStatus)) {
				Uri uri = AddressProvider.ADDRESS_BULK_CONTENT_URI;
				// "data" is read as a string and then parsed as an array. Its first element
				// becomes the selected shipping address in Session, and the whole array is
				// inserted. ADDRESS_SAVED is sent only on success; any other status adds nothing
				// before REQUEST_DONE.
				JSONArray jsonArray = JSONUtil.getJSONArray(jsonData);
				JSONObject object = JSONUtil.getJSONObjectFromJSONArray(jsonArray, 0);
				Session.setSelectedShippingAddress(object.toString());
				ParserHelper_ parserHelper = ParserHelper_
						.getInstance_(this.getApplicationContext());
				this.getContentResolver().bulkInsert(uri,
						parserHelper.getContentValues(jsonArray));

				getBroadcastNotifier().broadcastIntentWithState(ShippingFragment.ADDRESS_SAVED);
			}
		}
	}

	private void onAddressSaved(String response) {
		JSONObject jsonObject = JSONUtil.getJSONObject(response);
		String jsonStatus = JSONUtil.getStringFromJSONObject(jsonObject, "status");

		// A non-success status sends no state from here, so listeners only receive REQUEST_DONE.
		if ("SUCCESS".equalsIgnoreCase(jsonStatus)) {
			JSONArray jsonData = JSONUtil.getJSONArrayFromJSONObject(jsonObject, "data");
			// The data array is sent with SHIPPING_METHOD_FETCHED as a string.
			getBroadcastNotifier().broadcastIntentWithState(ShippingFragment.SHIPPING_METHOD_FETCHED,
					jsonData.toString());
		}
	}

	private void onSaveShippingMethod(String response) {
		JSONObject jsonObject = JSONUtil.getJSONObject(response);
		String jsonStatus = JSONUtil.getStringFromJSONObject(jsonObject, "status");

		// A success status sends SHIPPING_METHOD_SAVED with the data array; any other status sends
		// SHIPPING_METHOD_NOT_SAVED.
		if ("SUCCESS".equalsIgnoreCase(jsonStatus)) {
			JSONArray jsonData = JSONUtil.getJSONArrayFromJSONObject(jsonObject, "data");
			getBroadcastNotifier().broadcastIntentWithState(PaymentFragment.SHIPPING_METHOD_SAVED,
					jsonData.toString());
		} else {
			getBroadcastNotifier()
					.broadcastIntentWithState(PaymentFragment.SHIPPING_METHOD_NOT_SAVED);
		}
	}
}
