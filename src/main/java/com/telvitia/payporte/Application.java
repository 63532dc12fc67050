package com.telvitia.payporte;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The application singleton: one Volley queue whose requests share the connector's session
 * cookie, one Picasso, and the activity in front.
 */
public class Application extends android.app.Application {

	private static Application INSTANCE;

	private static Activity activity;

	private RequestQueue requestQueue;

	private Picasso picasso;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		// Services build their broadcast notifier before they are attached to a context.
		LocalBroadcastManager.getInstance(this);
		// The sign-in session travels as a cookie, which every later request must send back.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public static Application getINSTANCE() {
		return INSTANCE;
	}

	public static Context getAppContext() {
		return INSTANCE.getApplicationContext();
	}

	public static void setActivity(Activity activity) {
		Application.activity = activity;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * The session requests (sign in and out) go through the same queue, so the cookie they set
	 * reaches every other request.
	 */
	public RequestQueue getRequestQueue(boolean withSession) {
		return getRequestQueue();
	}

	public synchronized Picasso getPicassoInstance() {
		if (picasso == null) {
			picasso = new Picasso.Builder(getApplicationContext()).build();
		}
		return picasso;
	}

	public boolean isDebugMode() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
