/*
 * Pairs a Context with a map from data field names to view resource ids. Static factories build
 * the map for each list the app shows: products, spinner options, product configuration, cart,
 * order confirmation, and the shipping parent and child rows. Each factory returns a new adaptor
 * with its own fresh map. The getters and setters let callers read or replace either part
 * afterward.
 */
package com.telvitia.contract;

import android.content.Context;

import com.telvitia.payporte.R;

import java.util.HashMap;

public class ViewBindAdaptor {
		
	private Context context;
	/**
	 * Keys are field names of the bound data and values are R.id constants; the caller's map is
	 * stored by reference, so the caller's later changes show here.
	 */
	private HashMap<String, Integer> dataMapper;	

	public ViewBindAdaptor(Context context, HashMap<String, Integer> dataMapper) {
		this.context = context;
		this.dataMapper = dataMapper;
	}
	
	/**
	 * Binds a category row's name text and image URL to their views.
	 */
	static public ViewBindAdaptor productListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		 dataMapper.put("name", R.id.category_item_name);
		 dataMapper.put("image_url", R.id.category_item_image);
		
		return new ViewBindAdaptor(context, dataMapper);
	}
	
	static public ViewBindAdaptor basicListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("value", R.id.spinner_item);
		dataMapper.put("label", R.id.product_list_spinner_dropdown_text);
			
		return new ViewBindAdaptor(context, dataMapper);
	}
	
	static public ViewBindAdaptor configListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("jsonString", R.id.product_json);
		dataMapper.put("option_title", R.id.product_label);
		dataMapper.put("option_value", R.id.product_value);
			
		return new ViewBindAdaptor(context, dataMapper);
	}	
	
	/**
	 * Maps the row's id field onto the more button's view as well as binding name, quantity and
	 * thumbnail.
	 */
	static public ViewBindAdaptor cartListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("name", R.id.cart_product_name);
		dataMapper.put("quantity", R.id.quantity);
		dataMapper.put("imageUrl", R.id.product_thumbnail);
		dataMapper.put("id", R.id.button_more);
			
		return new ViewBindAdaptor(context, dataMapper);
	}
	
	static public ViewBindAdaptor confirmationListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("name", R.id.bought_product_name);
		dataMapper.put("currency", R.id.bought_product_price);
		dataMapper.put("quantity", R.id.bought_product_quantity);
			
		return new ViewBindAdaptor(context, dataMapper);
	}
	
	static public ViewBindAdaptor shippingParentListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("label", R.id.shipping_method);
		
		return new ViewBindAdaptor(context, dataMapper);
	}	
	
	/**
	 * The child row binds label, street, address and a string form of the entry to the user detail
	 * views.
	 */
	static public ViewBindAdaptor shippingChildListAdaptor(Context context) {
		HashMap<String, Integer> dataMapper = new HashMap<String, Integer>();
		dataMapper.put("label", R.id.user_name);
		dataMapper.put("street", R.id.user_street);
		dataMapper.put("address", R.id.user_region);
		dataMapper.put("stringValue", R.id.user_json);
		return new ViewBindAdaptor(context, dataMapper);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the stored map itself, so edits to it change this adaptor's bindings.
	 */
	public HashMap<String, Integer> getDataMapper() {
		return dataMapper;
	}

	public void setDataMapper(HashMap<String, Integer> dataMapper) {
		this.dataMapper = dataMapper;
	}	
}
