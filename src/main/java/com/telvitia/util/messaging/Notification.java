/*
 * Shows toasts from any thread, posting to the main looper when the caller is off it; the
 * one-argument form uses the application context, so it needs Application.onCreate to have run.
 */
package com.telvitia.util.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telvitia.payporte.Application;

/**
 * Shows a message as a toast on the main thread, whichever thread asks.
 */
public class Notification {

	public static void toast(String message) {
		toast(Application.getAppContext(), message);
	}

	public static void toast(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
