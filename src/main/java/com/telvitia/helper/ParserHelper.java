/*
 * Converts data between JSON, ContentValues and database cursors. getContentValues turns each
 * object of a JSON array into one ContentValues row. getCartItems packs the cart rows of a cursor
 * into a {"cart_items": [...]} object. getListOfShippingMethods copies the shipping methods of a
 * response into string maps. The constructor is protected, and ParserHelper_.getInstance_ creates
 * the instances.
 */
package com.telvitia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvitia.util.constants.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserHelper {

	private final Context	context;

	protected ParserHelper(Context context) {
		this.context = context;
	}

	// ---------------------TO TRANSFORM JSONArray of JSONObject to
	// Array of ContentValue---------------------------------------------------//
	public ContentValues[] getContentValues(JSONArray jsonArray) throws JSONException {
		final ContentValues[] array = new ContentValues[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element must be a JSONObject; otherwise the cast throws ClassCastException.
			array[i] = values((JSONObject) jsonArray.get(i));
		}
		return array;
	}

	private ContentValues values(JSONObject jsonObject) throws JSONException {
		final Iterator<String> iterator = jsonObject.keys();
		final ContentValues value = new ContentValues();
		while (iterator.hasNext()) {
			final String key = iterator.next();
			// Every value is stored in its string form, so {"qty": 2} becomes qty = "2" and a
			// nested object becomes JSON text.
			value.put(key, jsonObject.get(key).toString());
		}
		return value;
	}

	// ---------------------TRANSFORM RAW CART FROM CURSOR TO JSON OBJECT FOR ITEMS
	// ---------------------------------------------------//
	public JSONObject getCartItems(Cursor cursor) {

		HashMap<String, JSONArray> items = new HashMap<String, JSONArray>();
		List<JSONObject> cart = new ArrayList<JSONObject>();
		String productId = "product_id";
		String productQty = "product_qty";
		String cartItemId = "cart_item_id";

		// An empty cursor yields {"cart_items": []}; the cursor is moved here but not closed.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> content = new HashMap<String, String>();
				// The cursor must contain all three columns, and their values are read as strings
				// whatever the column type.
				content.put(productId, cursor.getString(cursor.getColumnIndex(productId)));
				content.put(productQty, cursor.getString(cursor.getColumnIndex(productQty)));
				content.put(cartItemId, cursor.getString(cursor.getColumnIndex(cartItemId)));

				cart.add(new JSONObject(content));
			} while (cursor.moveToNext());
		}

		items.put("cart_items", new JSONArray(cart));
		return new JSONObject(items);
	}

	public Context getContext() {
		return context;
	}

	public static List<HashMap<String, String>> getListOfShippingMethods(JSONArray rawData) {
		// Only the first element of the response is read. Its "shipping_method_list" array
		// supplies one map per method, in array order, each with the same six keys.
		JSONArray sMethods = JSONUtil.getJSONArrayFromJSONObject(JSONUtil.getJSONObjectFromJSONArray(rawData, 0), "shipping_method_list");
		List<HashMap<String, String>> shippingMethods = new ArrayList<HashMap<String, String>>();

		int n = sMethods.length();

		for (int i = 0; i < n; i++) {
			JSONObject methodObject = JSONUtil.getJSONObjectFromJSONArray(sMethods, i);

			HashMap<String, String> methodHash = new HashMap<String, String>();

			methodHash.put("s_method_id", JSONUtil.getStringFromJSONObject(methodObject, "s_method_id"));
			methodHash.put("s_method_code", JSONUtil.getStringFromJSONObject(methodObject, "s_method_code"));
			methodHash.put("s_method_title", JSONUtil.getStringFromJSONObject(methodObject, "s_method_title"));
			methodHash.put("s_method_fee", JSONUtil.getStringFromJSONObject(methodObject, "s_method_fee"));
			methodHash.put("s_method_name", JSONUtil.getStringFromJSONObject(methodObject, "s_method_name"));
			methodHash.put("s_method_selected", JSONUtil.getStringFromJSONObject(methodObject, "s_method_selected"));

			shippingMethods.add(methodHash);
		}

		return shippingMethods;
	}

}
