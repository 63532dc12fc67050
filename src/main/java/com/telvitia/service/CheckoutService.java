/*
 * Places an order with the connector's checkout/place_order/ endpoint. startActionPlaceOrder packs
 * the caller's payment JSON as a string extra on an intent whose data URI is the endpoint.
 * onHandleIntent later reads that URI, sends the JSON as the parameters of a ConnectorRequest, and
 * receives the reply through this service's own listener methods. Each outcome is reported as a
 * ConfirmationFragment state through the broadcast notifier.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.fragment.checkout.ConfirmationFragment;
import com.telvitia.payporte.Application;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CheckoutService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {
	private static final String ACTION_PLACE_ORDER = "com.telvitia.service.action.ACTION_PLACE_ORDER";

	private static final String EXTRA_PAYMENT_METHOD = "com.telvitia.service.extra.PARAM1";

	/**
	 * Replaced on every handled intent, so it only ever holds the latest order request.
	 */
	private ConnectorRequest request;

	/**
	 * Starts this service to perform action Place Order with the given
	 * parameters. If the service is already performing a task this action will
	 * be queued.
	 *
	 * @see IntentService
	 */
	public static void startActionPlaceOrder(Context context, JSONObject orderPaymentInfo) {
		// The endpoint travels as the intent's data rather than an extra, because onHandleIntent
		// reads it with getDataString.
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR.concat("checkout/place_order/"));
		Intent intent = new Intent(context, CheckoutService.class);
		intent.setAction(ACTION_PLACE_ORDER);
		// The JSON object is flattened to a string here because it is sent as a string extra;
		// handleActionPlaceOrder parses it back.
		intent.putExtra(EXTRA_PAYMENT_METHOD, orderPaymentInfo.toString());
		intent.setData(uri);
		context.startService(intent);
	}

	public CheckoutService() {
		super("CheckoutService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getDataString();
		// This service is both success and error listener, so the reply arrives in onResponse or
		// onErrorResponse.
		request = new ConnectorRequest(url, this, this);

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_PLACE_ORDER.equals(action)) {
				handleActionPlaceOrder(intent);
			}
		}
	}

	private void handleActionPlaceOrder(Intent intent) {

		String jsonString = intent.getStringExtra(EXTRA_PAYMENT_METHOD);

		JSONObject jsonObject = JSONUtil.getJSONObject(jsonString);

		request.setParams(jsonObject);

		Application.getINSTANCE().getRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {

		// A transport failure is broadcast with the same ORDER_FAILED state as a reply whose
		// status is not SUCCESS.
		getBroadcastNotifier().broadcastIntentWithState(ConfirmationFragment.ORDER_FAILED);
	}

	@Override
	public void onResponse(String response) {
		JSONObject responseResult = JSONUtil.getJSONObject(response);

		String responseMessage = extractConnectorResponseMessage(responseResult);

		String responseStatus = JSONUtil.getStringFromJSONObject(responseResult, "status");

		// The status match ignores case, so "success" also counts; any other status, including a
		// missing one, falls to ORDER_FAILED.
		if ("SUCCESS".equalsIgnoreCase(responseStatus)) {
			getBroadcastNotifier().broadcastIntentWithState(ConfirmationFragment.ORDER_SUCCESSFUL, responseMessage);

		} else {
			getBroadcastNotifier().broadcastIntentWithState(ConfirmationFragment.ORDER_FAILED);

		}
	}
}
