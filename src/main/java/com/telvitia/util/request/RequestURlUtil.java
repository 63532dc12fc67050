package com.telvitia.util.request;

/**
 * Addresses of the store's connector. The base is read from the "payporte.connector" setting (a
 * Java system property) and defaults to the store's own address.
 */
public class RequestURlUtil {

	public static final String URL_CONNECTOR = System.getProperty("payporte.connector",
			"https://m.store.example/connector/");

	public static final String URL_CATEGORY = URL_CONNECTOR + "catalog/get_categories/";

	public static final String URL_PRODUCTS_FOR_CATEGORY = URL_CONNECTOR + "catalog/get_category_products/";

	public static final String URL_TREND = URL_CONNECTOR + "catalog/get_trends/";

	/**
	 * The placeholder takes the date of the last trend shown.
	 */
	public static final String URL_TREND_NEXT = URL_CONNECTOR + "catalog/get_trends/?date=%s";
}
