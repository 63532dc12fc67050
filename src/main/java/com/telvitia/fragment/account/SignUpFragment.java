/*
 * Account-creation screen. It checks the first name, last name, email and password, shows a
 * progress message, and posts user_name, user_email and user_password to customer/register/ from a
 * background thread. The request body is kept in the registerObject field. On a SUCCESS reply, the
 * listener adds the returned user_id and a cart_qty of 0 to that same object, saves it as the
 * session, refreshes the cart and closes the activity. A failure reply toasts the first entry of
 * the message array and stops the progress, and a network error does the same through
 * errorListener.
 */
package com.telvitia.fragment.account;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.telvitia.activity.AccountActivity;
import com.telvitia.payporte.R;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.sessions.Session;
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
 * A simple {@link Fragment} subclass for creating an account.
 * 
 */
@EFragment(R.layout.fragment_sign_up)
public class SignUpFragment extends Fragment {

	@ViewById(R.id.sign_up_first_name)
	AppEditText signUpFirstName;
	@ViewById(R.id.sign_up_last_name)
	AppEditText signUpLastName;
	@ViewById(R.id.sign_up_email)
	AppEditText signUpEmail;
	@ViewById(R.id.sign_up_password)
	AppEditText signUpPassword;

	/**
	 * Runs on the main thread after registerInBackground has set registerObject to the details
	 * that were sent.
	 */
	Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.d("SIMI --", "onResponse ::" + response);
			// save the registered user's details to the session
			JSONArray registerData = new JSONArray();
			JSONObject jsonObject = JSONUtil.getJSONObject(response);
			if (JSONUtil.getStringFromJSONObject(jsonObject, "status")
					.equalsIgnoreCase("SUCCESS")) {
				JSONArray data = JSONUtil.getJSONArrayFromJSONObject(
						jsonObject, "data");
				String userId = JSONUtil.getStringJSONObject(
						JSONUtil.getJSONObjectFromJSONArray(data, 0),
						"user_id");

				try {
					// registerObject is the same object sent as the request params, so the saved
					// session holds every sent field plus user_id and cart_qty.
					registerObject.put("user_id", userId);
					registerObject.put("cart_qty", 0);
					// Wrapped in a one-element array because saveUserDetailsToDatabase reads index
					// 0.
					registerData.put(registerObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				saveUserDetailsToDatabase(registerData);
				 ((AccountActivity)getActivity()).updateCart();
				alert("Sign Up successful");
				getActivity().finish();

			} else {
				// On failure, message is read as an array and only its first entry is shown,
				// unlike status, which is read as a string.
				JSONArray array = JSONUtil.getJSONArrayFromJSONObject(
						jsonObject, "message");
				Notification.toast(JSONUtil.getStringFromJSONArray(array, 0));
				((AccountActivity)getActivity()).onProcessStop();
			}

		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or HTTP failure. Stops the progress shown by signUpButtonClicked.
			alert("Sign Up failed, please try again!");
			error.printStackTrace();
			((AccountActivity)getActivity()).onProcessStop();
		}
	};

	// empty constructor for fragment
	public SignUpFragment() {
		// Required empty public constructor
	}

	@AfterViews
	protected void init() {
		setGlobalVariables();
	}

	private void setGlobalVariables() {
		signUpFirstName = (AppEditText) getView().findViewById(
				R.id.sign_up_first_name);
		signUpLastName = (AppEditText) getView().findViewById(
				R.id.sign_up_last_name);
		signUpEmail = (AppEditText) getView().findViewById(R.id.sign_up_email);
		signUpPassword = (AppEditText) getView().findViewById(
				R.id.sign_up_password);
	}

	@Click(R.id.signup_button)
	protected void signUpButtonClicked() {
		// Values are used as typed, without trimming.
		String firstName = signUpFirstName.getText().toString();
		String lastName = signUpLastName.getText().toString();
		String email = signUpEmail.getText().toString();
		String password = signUpPassword.getText().toString();

		if (isSignUpFormValid(firstName, lastName, email, password)) {
			((AccountActivity)getActivity()).onProcessStart("Creating account");
			registerInBackground(firstName, lastName, email, password);
		}

	}

	/**
	 * Checks run in the order first name, last name, email, password, and every failure shows the
	 * same toast, so the user is not told which field failed.
	 */
	private boolean isSignUpFormValid(String firstName, String lastName,
			String email, String password) {
		boolean isValid = false;
		if (firstName.isEmpty()) {
			alert("Incorrect details provided");
		} else if (lastName.isEmpty()) {
			alert("Incorrect details provided");
		} else if (!isEmailValid(email)) {
			alert("Incorrect details provided");
		} else if (password.isEmpty()) {
			alert("Incorrect details provided");
		} else {
			isValid = true;
		}

		return isValid;
	}

	private boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Written in registerInBackground and read back in the listener when the reply arrives.
	 */
	JSONObject registerObject;

	// calls the server and registers the user.
	@Background
	protected void registerInBackground(String firstName, String lastName,
			String email, String password) {
		// Assigned before the request is queued, so the field is set whenever the listener runs.
		registerObject = getJSONObject(firstName, lastName, email, password);
		ConnectorRequest connectorRequest = new ConnectorRequest(
				"customer/register/", listener, errorListener, true );
		connectorRequest.setParams(registerObject);
		// A new queue is built from the activity for each registration.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(connectorRequest);
		requestQueue.start();
	}

	// builds the params sent to the server
	private JSONObject getJSONObject(String firstName, String lastName,
			String email, String password) {
		// First and last name are joined with one space, for example "Sam" and "Lee" become "Sam
		// Lee".
		String userName = firstName.concat(" ").concat(lastName);
		JSONObject registerDetails = new JSONObject();

		try {

			registerDetails.put("user_name", userName);
			registerDetails.put("user_email", email);
			registerDetails.put("user_password", password);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registerDetails;
	}

	/**
	 * saves user details to the session after sign up
	 * 
	 * @param data
	 *            list of details of the registered user
	 * */
	private void saveUserDetailsToDatabase(JSONArray data) {
		// Only the first object in the array becomes the session.
		JSONObject jsonObject =  JSONUtil.getJSONObjectFromJSONArray(data, 0);
		Session.saveSession(jsonObject);
		
	}

	@UiThread
	void alert(String message) {
		Notification.toast(message);
	}
}
