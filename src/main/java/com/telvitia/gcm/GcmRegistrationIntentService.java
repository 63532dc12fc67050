package com.telvitia.gcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.telvitia.application.BaseIntentService;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.util.request.ConnectorRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This service handles both the explicit and implicit requests for
 * registration or re-registration for GCM. It reuses the default GCM
 * configuration for the sender Id. A JSON request is sent to the server
 * to register the user for notification.
 *
 * @see BaseIntentService
 * @see com.android.volley.Response.ErrorListener
 * @see com.android.volley.Response.Listener
 * @see ConnectorRequest
 * @see com.google.android.gms.iid.InstanceID
 */
public class GcmRegistrationIntentService extends BaseIntentService
        implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Also the worker thread name and, being an interned string literal, the lock shared by every
     * instance.
     */
    private static final String TAG = "GcmRegIntentService";

    private static final String[] TOPICS = {"global"};
    private String mToken;
    private Location mLastLocation;
    ConnectorRequest request;
    HashMap<String, String> params;
    SharedPreferences sharedPreferences;

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread. The preferences are fetched first because both
     * Volley callbacks write to them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // This may be absent. sendRegistrationToServer then sends 0.0 coordinates.
        mLastLocation = intent.getParcelableExtra("com.telvitia.current_location");

        try {
            // Token fetch and request dispatch are serialised, so overlapping intents cannot
            // interleave mToken and mLastLocation writes.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                mToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                sendRegistrationToServer();

            }
        } catch (Exception e) {
            // On failure nothing is sent, and "sentTokenToServer" is left unchanged.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Sends the GCM registration token and the last known location to the server.
     */
    private void sendRegistrationToServer() {

        request = new ConnectorRequest("config/register_device/", this, this, true);
        params = new HashMap<>();

        // device_token, latitude and longitude are always present in the body, so the server
        // always receives the same keys.
        params.put("device_token", mToken);

        // if location detected put latitude and longitude
        if (mLastLocation != null) {

            params.put("latitude",
                    String.valueOf(mLastLocation.getLatitude()));
            params.put("longitude",
                    String.valueOf(mLastLocation.getLongitude()));

        } else {

            params.put("latitude", "0.0");
            params.put("longitude", "0.0");
        }

        request.setParams(new JSONObject(params));

        // The request is only queued here; its result arrives later in onResponse or
        // onErrorResponse.
        Application.getINSTANCE().getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        Log.d(TAG, "UnSuccessfull GCM registration");
    }

    /**
     * Server response delivered here
     *
     * @param stringResponse - response string from the server
     */
    @Override
    public void onResponse(String stringResponse) {
        //Parse response into JSON object
        try {
            // Success means only that the body parses as JSON. Its content is not inspected.
            new JSONObject(stringResponse);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            Log.d(TAG, "Successfull GCM registration");

        } catch (Exception e) {
            // A body that is not valid JSON counts as a failed registration, the same as a network
            // error.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            Log.d(TAG, "UnSuccessfull GCM registration");
        }

    }
}
