/*
 * Sign-in screen that validates the email and password, posts them to customer/sign_in/ from a
 * background thread, and on success writes the returned user into the user content provider. The
 * Volley listeners handle the reply: a SUCCESS status goes to saveUserDetailsToDatabase, and any
 * other status toasts the server's message. After the insert is started, a query on the same URI
 * runs and logs the first row. Toasts go through alert, which AndroidAnnotations runs on the UI
 * thread, so the listeners and background code can all call it.
 */
package com.telvitia.fragment.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.telvitia.payporte.R;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.handlers.OnInsertListener;
import com.telvitia.util.handlers.OnQueryListener;
import com.telvitia.util.handlers.QueryHandler;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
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
 * A simple {@link Fragment} subclass.
 */
@EFragment(R.layout.fragment_sign_in)
public class CopyofSignInFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    
    @ViewById(R.id.login_email) AppEditText loginEmail; 
    @ViewById(R.id.login_password) AppEditText loginPassword; 
    
    /**
     * Volley delivers this on the main thread with the raw response body as a string.
     */
    Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.d("SIMI --", "onResponse ::" + response);
			JSONObject jsonObject = JSONUtil.getJSONObject(response);
			
			// The comparison ignores case, so "success" or "Success" also take the save path.
			if (JSONUtil.getStringFromJSONObject(jsonObject, "status").equalsIgnoreCase("SUCCESS")) {
				JSONArray data = JSONUtil.getJSONArrayFromJSONObject(jsonObject, "data");
				saveUserDetailsToDatabase(data);
			} else {
				alert(JSONUtil.getStringFromJSONObject(jsonObject, "message"));
			}

		}
	};
	
	/**
	 * this is called when the user row has been inserted
	 * through the content provider
	 */
	private OnInsertListener onInsertListener = new OnInsertListener() {
		@Override
		public void onComplete(int token, Object cookie, Uri uri) {
			alert("it has been inserted ooooo");
			Log.d("SIMI inserted", "it has been inserted oooo");
		}
	};
	
	/**
	 * Logs the row count, then the first column's name and the _id of the first row; moveToFirst
	 * is needed because a new cursor sits before the first row.
	 */
	private OnQueryListener onQueryListener = new OnQueryListener() {
		@Override
		public void onComplete(int token, Object cookie, Cursor cursor) {
			Log.d("got this count from db", "" + cursor.getCount());
			cursor.moveToFirst();
			Log.d("got this from db",  cursor.getColumnName(0) + " " + cursor.getString(cursor.getColumnIndex("_id")));
		}
	};
    
	/**
	 * Handles network or HTTP failures, as opposed to a reply that reports a non-SUCCESS status.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			alert("Login failed, please try again!");
			error.printStackTrace();
			Log.d("SIMI --", "errorListener ::" + error.toString());
		}
	};

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CopyofSignInFragment.
     */
    public static CopyofSignInFragment newInstance(String param1, String param2) {
        // The two values are kept in the arguments bundle, which Android restores when it
        // recreates the fragment.
        CopyofSignInFragment fragment = new CopyofSignInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    //empty constructor for fragment
    public CopyofSignInFragment() {
        // Required empty public constructor
    }

  
    /**
     * AndroidAnnotations calls this after the layout is inflated, so getView() is non-null inside
     * setGlobalVariables.
     */
    @AfterViews
    protected void init() {
    	setGlobalVariables();
    }
    
    private void setGlobalVariables(){
    	loginEmail = (AppEditText)getView().findViewById(R.id.login_email);
    	loginPassword = (AppEditText)getView().findViewById(R.id.login_password);
    }
    //signs in after click of login button
    @Click(R.id.login_button) protected void loginButtonClicked(){
    	String email = loginEmail.getText().toString();
    	String password = loginPassword.getText().toString();
    	
    	// Only a form that passes validation reaches the network; a failed check has already shown
    	// its toast.
    	if (isLoginFormValid(email, password)){
    		loginInBackground(email, password);
    	}
    
    
    }
    
    /**
     * Checks run in order and stop at the first failure, so an empty email with an empty password
     * shows only "Invalid email address".
     */
    private boolean isLoginFormValid(String email, String password){
    	boolean isValid = false;
    	   	if (!isEmailValid(email)){
    		alert("Invalid email address");
    	} else if (password.isEmpty()){
    		alert("Password field empty");
    	} else {
    		isValid = true;
    	}
    	
    	return isValid;
    }

    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    //calls the server and signs the user in.
    @Background protected void loginInBackground(String email, String password){
    	JSONObject loginObject = getJSONObject(email, password);
		// Success and failure come back through the listener and errorListener fields above.
		ConnectorRequest connectorRequest = new ConnectorRequest("customer/sign_in/", listener, errorListener);
		connectorRequest.setParams(loginObject);
		// A new queue is built from the activity on every login attempt.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(connectorRequest);
		requestQueue.start();
   }
	//builds the params sent to the server
	private JSONObject getJSONObject(String email, String password) {
		// The resulting params look like {"user_email": email, "user_password": password}.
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
	 *  saves user details to db after sign in
	 *  @param data list of details given to use from the server
	 * */
	private void saveUserDetailsToDatabase(JSONArray data) {
		// The values come from the first user object in the server's data array.
		ContentValues contentValues = getContentValues(data);
		QueryHandler queryHandler = new QueryHandler(getActivity().getContentResolver());
		queryHandler.setQueryListener(onInsertListener);
		// Token 1 marks the insert, and the listener is set before the call so its completion has
		// a handler.
		queryHandler.startInsert(1, null, ProviderUtil.USER_CONTENT_URI, contentValues);
		
		// The listener is swapped before the query starts; token 2 tells the two callbacks apart.
		queryHandler.setQueryListener(onQueryListener);
		// A null projection, selection and sort order read all columns of all rows under the user
		// URI.
		queryHandler.startQuery(2, null, ProviderUtil.USER_CONTENT_URI, null, null, null, null);
	}

	/**
	 * Maps user_id to _id, user_email to email, and copies user_name and cart_qty, all stored as
	 * strings.
	 */
	private ContentValues getContentValues(JSONArray data){
		ContentValues contentValues = new ContentValues();
		
		JSONObject jsonObject = JSONUtil.getJSONObjectFromJSONArray(data, 0);
		String id = JSONUtil.getStringFromJSONObject(jsonObject, "user_id");
		contentValues.put("_id", id);
		String email = JSONUtil.getStringFromJSONObject(jsonObject, "user_email");
		contentValues.put("email", email);
		String username = JSONUtil.getStringFromJSONObject(jsonObject, "user_name");
		contentValues.put("user_name", username);
		String cart_qty = JSONUtil.getStringFromJSONObject(jsonObject, "cart_qty");
		contentValues.put("cart_qty", cart_qty);
		
		return contentValues;
	}
	
	
	@UiThread void alert(String message) {
		Notification.toast(message);
	}
}
