/*
 * Signs a customer in or out through the connector's endpoints. signInUser and signOutUser start
 * this service with an action, plus email and password for sign-in; onHandleIntent dispatches on
 * that action, and each handler records it in currentAction and queues a ConnectorRequest whose
 * listener is built from the intent. A successful reply saves the session and broadcasts the
 * logged-in state, or clears the session and stored addresses; any other reply or a network error
 * broadcasts the login-error state and shows a toast.
 */
package com.telvitia.service;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.activity.MainActivity;
import com.telvitia.application.BaseIntentService;
import com.telvitia.fragment.account.SignInFragment;
import com.telvitia.fragment.address.AddressFragment;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.provider.AddressProvider;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.sessions.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticationService extends BaseIntentService implements Response.Listener<String>, Response.ErrorListener {

    public static final String ACTION_SIGN_IN = "com.telvitia.payporte.ACTION_SIGN_IN";

    public static final String ACTION_SIGN_OUT = "com.telvitia.payporte.ACTION_SIGN_OUT";

    /**
     * Extra holding a two-element String array: email at index 0, password at index 1.
     */
    public static final String AUTH_CREDENTIALS = "com.telvitia.payporte.AUTH_CREDENTIALS";

    private ConnectorRequest connectorRequest;

    /**
     * Remembers which request is pending, because onResponse receives no intent. Sign-in and
     * sign-out share this one field, which restore sets back to the answered request's action.
     */
    private String currentAction;

    public AuthenticationService() {
        super("AuthenticationService");
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        // Intents with any other action are ignored.
        if(action == ACTION_SIGN_IN){
            handleSignIn(intent);
        }else if(action == ACTION_SIGN_OUT){
            handleSignOut(intent);
        }
    }

    /**
     * Sign-out carries no extras; the action alone selects it.
     */
    public static void signOutUser(Context context) {

        Intent intent = new Intent(context, AuthenticationService.class);

        intent.setAction(AuthenticationService.ACTION_SIGN_OUT);

        context.startService(intent);
    }

    private void handleSignOut(Intent intent) {

        // Set before the request is queued so the reply can be routed.
        currentAction = intent.getAction();

        // The same listener object takes both the success and the error callback.
        IntentRequestListener listener = new IntentRequestListener(intent);
        connectorRequest = new ConnectorRequest("customer/sign_out/", listener, listener, true);

        Application.getINSTANCE().getRequestQueue(true).add(connectorRequest);
    }

    private void handleSignIn(Intent intent) {

        currentAction = intent.getAction();

        IntentRequestListener listener = new IntentRequestListener(intent);
        connectorRequest = new ConnectorRequest("customer/sign_in/", listener, listener, true);

        // Requires the array set by signInUser; without the extra, or with fewer than two
        // elements, this throws.
        String[] authArray = intent.getStringArrayExtra(AuthenticationService.AUTH_CREDENTIALS);

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("user_email", authArray[0]);

        params.put("user_password", authArray[1]);

        // The body is a JSON object with user_email and user_password.
        connectorRequest.setParams(new JSONObject(params));

        Application.getINSTANCE().getRequestQueue(true).add(connectorRequest);

    }

    public static void signInUser(Context context, String email, String password) {

        Intent intent = new Intent(context, AuthenticationService.class);

        intent.setAction(AuthenticationService.ACTION_SIGN_IN);

        intent.putExtra(AUTH_CREDENTIALS, new String[]{email, password});

        context.startService(intent);
    }

    @Override
    protected void restore(Intent intent) {
        currentAction = intent.getAction();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        handleErrors();

        // The generic network message is shown rather than any server text.
        Notification.toast(getString(R.string.network_error_message));
    }

    @Override
    public void onResponse(String response) {

        JSONObject responseObject = JSONUtil.getJSONObject(response);

        // Status is matched ignoring case, so "success" also counts; a success while currentAction
        // holds neither action does nothing.
        if(JSONUtil.getStringFromJSONObject(responseObject, "status").equalsIgnoreCase("SUCCESS")){

            if(currentAction == ACTION_SIGN_IN){

                handleSignInResponse(responseObject);

            }else if(currentAction == ACTION_SIGN_OUT){
                handleSignOutResponse();
            }
        }else{

            handleErrors();

            // The toast shows the message the connector returned in its reply.
            Notification.toast(extractConnectorResponseMessage(responseObject));
        }
    }

    private void handleSignInResponse(JSONObject responseObject) {

        JSONArray data = JSONUtil.getJSONArrayFromJSONObject(responseObject, "data");

        saveUserDetailsToDatabase(data);

        // The session is saved before the logged-in state is broadcast with the raw data array and
        // before the cart is fetched.
        getBroadcastNotifier().broadcastIntentWithState(SignInFragment.ACTION_LOGGED_IN, String.valueOf(data));

        // Starts CartService to load the customer's cart.
        CartService.getCart(getApplicationContext());
    }

    /**
     * On sign-out the session is cleared, then stored addresses are deleted, then the
     * addresses-cleared state is broadcast.
     */
    private void handleSignOutResponse(){

        Session.logOutUser();

        // A null selection deletes every row at the bulk address URI.
        Application.getAppContext().getContentResolver().delete(AddressProvider.ADDRESS_BULK_CONTENT_URI, null, null);

        getBroadcastNotifier().broadcastIntentWithState(AddressFragment.ADDRESS_CLEARED, null);

        Notification.toast(AuthenticationService.this, getString(R.string.logged_out_message));

        // The account menu item reads the login label again.
        MainActivity.changeAccountMenuTitle(getString(R.string.action_login));
    }

    /**
     * The login-error state signals failure, both for network errors and for non-success replies.
     */
    private void handleErrors() {

        getBroadcastNotifier().broadcastIntentWithState(SignInFragment.ACTION_LOGIN_ERROR, null);
    }

    private void saveUserDetailsToDatabase(JSONArray data) {

        // A null array skips saving, but the logged-in broadcast still follows; only element 0 is
        // stored.
        if(data != null) {
            JSONObject dataObject = JSONUtil.getJSONObjectFromJSONArray(data, 0);

            Session.saveSession(dataObject);

        }
    }
}
