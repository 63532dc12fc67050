/*
 * Sign-in screen hosted by AccountActivity. It validates the trimmed email and password, shows a
 * progress message, hands the credentials to AuthenticationService, and then waits for the outcome
 * as a local broadcast. LoggedInReciever is registered only between onResume and onPause, using
 * the filter built in init. It turns status 145 into the logged-in steps and status 146 into
 * stopping the progress. A direct Volley path through loginInBackground and its listeners saves
 * the first returned user object to the session on success. The create-account button moves the
 * activity's ViewPager to page 1.
 */
package com.telvitia.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.activity.AccountActivity;
import com.telvitia.activity.MainActivity;
import com.telvitia.application.BaseIntentService;
import com.telvitia.payporte.Application;
import com.telvitia.payporte.R;
import com.telvitia.recievers.AccountReceiver;
import com.telvitia.service.AuthenticationService;
import com.telvitia.service.ShippingService;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.sessions.Session;
import com.telvitia.views.AppButton;
import com.telvitia.views.AppEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log in {@link Fragment} subclass.
 * 
 */
@EFragment(R.layout.fragment_sign_in)
public class SignInFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	
	@ViewById(R.id.login_email)
	AppEditText loginEmail;
	@ViewById(R.id.login_password)
	AppEditText loginPassword;
	@ViewById(R.id.create_account_button)
	AppButton createAccountButton;
	@ViewById(R.id.content_fragment)
	protected ViewPager contentPager;
	
	/**
	 * One receiver instance is reused, so onPause unregisters the same object that onResume
	 * registered.
	 */
	private LoggedInReciever loggedInReciever = new LoggedInReciever();
	
	/**
	 * Matched against the int extra "com.telvitia.status.EXTENDED_DATA_STATUS" in LoggedInReciever.
	 */
	public static final int ACTION_LOGGED_IN=145;

	/**
	 * Routed to processLoginErrors; any other status, including the default 3 used when the extra
	 * is absent, is ignored.
	 */
	public static final int ACTION_LOGIN_ERROR=146;

	/**
	 * Built in init, which runs before onResume, so it is set by the time the receiver is
	 * registered.
	 */
	IntentFilter filter;

	Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// A reply that arrives while the fragment is not resumed is dropped, so no session
			// write, toast or finish happens then.
			if(isResumed()){
				
			JSONObject jsonObject = JSONUtil.getJSONObject(response);
			if (JSONUtil.getStringFromJSONObject(jsonObject, "status")
					.equalsIgnoreCase("SUCCESS")) {
				JSONArray data = JSONUtil.getJSONArrayFromJSONObject(
						jsonObject, "data");
				saveUserDetailsToDatabase(data);
				alert(getActivity().getString(R.string.logged_in_message));
				((AccountActivity) getActivity()).updateCart();
				Intent intent = new Intent(AccountReceiver.ACTION);
				intent.putExtra("data", data.toString());
				// Closing the activity ends the sign-in flow after a successful reply.
				getActivity().finish();
			} else {
				// The failure text is pulled from the reply by the shared BaseIntentService
				// helper.
				alert(BaseIntentService.extractConnectorResponseMessage(jsonObject));
			}
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Also stops the progress indicator so the form can be used again.
			alert("Login failed, please try again!");
			((AccountActivity)getActivity()).onProcessStop();
		}
	};

	public static SignInFragment newInstance(String param1, String param2) {
		SignInFragment fragment = new SignInFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public SignInFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onPause() {
		// Paired with onResume, so status broadcasts are handled only while the fragment is
		// visible and resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loggedInReciever);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loggedInReciever, filter);
		super.onResume();
	}
	

	@AfterViews
	protected void init() {
		// Senders must use this action; adding the default category also lets the filter accept
		// intents that carry that category.
		filter = new IntentFilter("com.telvitia.payporte.ACTION_BROADCAST");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		setGlobalVariables();
	}

	private void setGlobalVariables() {
		loginEmail = (AppEditText) getView().findViewById(R.id.login_email);
		loginPassword = (AppEditText) getView()
				.findViewById(R.id.login_password);
		createAccountButton = (AppButton) getView().findViewById(
				R.id.create_account_button);
		// Looked up on the activity, not the fragment view, because the pager belongs to the
		// hosting layout.
		contentPager = (ViewPager) getActivity().findViewById(
				R.id.content_fragment);
	}

	@Click(R.id.create_account_button)
	protected void createAccountButtonClicked() {
		// Moves to page 1 with a smooth scroll.
		contentPager.setCurrentItem(1, true);
	}

	@Click(R.id.login_button)
	protected void loginButtonClicked() {
		String email = loginEmail.getText().toString().trim();
		String password = loginPassword.getText().toString().trim();
		
		 if (isLoginFormValid(email, password)) {
			((AccountActivity)getActivity()).onProcessStart("Signing in");
			// The sign-in outcome arrives later through LoggedInReciever, not as a return value.
			AuthenticationService.signInUser(getActivity(), email, password);
		}

	}

	/**
	 * Same ordered checks as the button handler expects: the first failure toasts and returns
	 * false.
	 */
	private boolean isLoginFormValid(String email, String password) {
		boolean isValid = false;
		if (!isEmailValid(email.trim())) {
			alert("Invalid email address");
		} else if (password.isEmpty()) {
			alert("Password field empty");
		} else {
			isValid = true;
		}

		return isValid;
	}

	private boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// calls the server and signs the user in.
	@Background
	protected void loginInBackground(String email, String password) {
		JSONObject loginObject = getJSONObject(email, password);
		ConnectorRequest connectorRequest = new ConnectorRequest(
				"customer/sign_in/", listener, errorListener, true);
		connectorRequest.setParams(loginObject);
		// Uses the application-wide queue rather than building a new one per request.
		Application.getINSTANCE().getRequestQueue(true).add(connectorRequest);
		
	}

	// builds the params sent to the server
	private JSONObject getJSONObject(String email, String password) {
		JSONObject loginDetails = new JSONObject();

		try {

			loginDetails.put("user_email", email);
			loginDetails.put("user_password", password);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginDetails;
	}

	/**
	 * saves user details to the session after sign in
	 * 
	 * @param data
	 *            list of details given to use from the server
	 * */
	private void saveUserDetailsToDatabase(JSONArray data) {
		// A null data array skips the save; otherwise only the first user object is stored in the
		// session.
		if(data != null){
			JSONObject jsonObject = JSONUtil.getJSONObjectFromJSONArray(data, 0);
			Session.saveSession(jsonObject);
		}
	}

	
	@UiThread
	void alert(String message) {
		Notification.toast(message);
	}
	
	/**
	 * After a successful broadcast: sets the menu title to logout, toasts, requests the shipping
	 * address and closes the activity.
	 */
	private void processLoggedInResponse(){
		MainActivity.changeAccountMenuTitle(getString(R.string.action_logout));
		alert(getActivity().getString(R.string.logged_in_message));
		ShippingService.getAddress(getActivity());
		getActivity().finish();
	}

	/**
	 * Only ends the progress that loginButtonClicked started; the error message itself is not
	 * shown here.
	 */
	private void processLoginErrors(){
		((AccountActivity)getActivity()).onProcessStop();
	}
	
	private class LoggedInReciever extends BroadcastReceiver {



		@Override
		public void onReceive(Context context, Intent intent) {
			// Falls back to 3 when the extra is missing, which matches neither case and does
			// nothing.
			switch (intent.getIntExtra("com.telvitia.status.EXTENDED_DATA_STATUS", 3)) {
			case ACTION_LOGGED_IN:
				// signed in successfully
				processLoggedInResponse();
				break;
				
			case ACTION_LOGIN_ERROR:
				// sign in failed
				processLoginErrors();
				break;
			default:
			}
		}


	}
	
}
