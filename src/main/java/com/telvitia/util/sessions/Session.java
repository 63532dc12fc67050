/*
 * Keeps the signed-in customer's id, name, email and cart count, plus the chosen shipping address
 * and shipping-method data, in one private preferences file that each method opens afresh from the
 * application context. Every write uses commit, which writes synchronously. A customer counts as
 * signed in when a non-empty id is stored.
 */
package com.telvitia.util.sessions;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvitia.payporte.Application;
import com.telvitia.util.constants.JSONUtil;

import org.json.JSONObject;

/**
 * The signed-in customer and the checkout in progress, kept in the "payporte_session" preferences.
 */
public class Session {

	/**
	 * saveSession reads the JSON record by these same key names, so renaming one changes both the
	 * stored key and the field read.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_EMAIL = "user_email";
	private static final String CART_QTY = "cart_qty";
	private static final String SHIPPING_ADDRESS = "selected_shipping_address";
	private static final String SHIPPING_METHODS = "shipping_method_extra";

	private static SharedPreferences preferences() {
		return Application.getAppContext().getSharedPreferences("payporte_session", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the customer's id, name, email and cart count from the sign-in or sign-up record.
	 */
	public static void saveSession(JSONObject user) {
		preferences().edit()
				.putString(USER_ID, JSONUtil.getStringFromJSONObject(user, USER_ID))
				.putString(USER_NAME, JSONUtil.getStringFromJSONObject(user, USER_NAME))
				.putString(USER_EMAIL, JSONUtil.getStringFromJSONObject(user, USER_EMAIL))
				.putInt(CART_QTY, JSONUtil.getIntFromJSONObject(user, CART_QTY))
				.commit();
	}

	public static boolean isUserLoggedIn() {
		// A missing id reads as the empty default, and a stored empty id also counts as signed
		// out.
		return !preferences().getString(USER_ID, "").isEmpty();
	}

	public static String getUserEmail() {
		return preferences().getString(USER_EMAIL, "");
	}

	public static void setCartQty(int quantity) {
		preferences().edit().putInt(CART_QTY, quantity).commit();
	}

	public static void logOutUser() {
		// Clears every key, so the checkout choices go along with the user fields.
		preferences().edit().clear().commit();
	}

	public static String getSelectedShippingAddress() {
		// Null until an address is set, and again after logOutUser or clearCheckoutSession.
		return preferences().getString(SHIPPING_ADDRESS, null);
	}

	public static void setSelectedShippingAddress(String address) {
		preferences().edit().putString(SHIPPING_ADDRESS, address).commit();
	}

	public static String getShippingMethodExtra() {
		return preferences().getString(SHIPPING_METHODS, null);
	}

	public static void setShippingMethodExtra(String shippingMethods) {
		preferences().edit().putString(SHIPPING_METHODS, shippingMethods).commit();
	}

	public static void clearCheckoutSession(Context context) {
		// Removes only the two checkout keys; the customer stays signed in.
		preferences().edit().remove(SHIPPING_ADDRESS).remove(SHIPPING_METHODS).commit();
	}
}
