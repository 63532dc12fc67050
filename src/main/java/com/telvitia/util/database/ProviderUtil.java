package com.telvitia.util.database;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvitia.application.BaseProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The content addresses of the app's tables, and the dispatch of a provider call to the handler
 * registered for its action and address.
 */
public class ProviderUtil {

	public static final Uri CATEGORY_TABLE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.CATEGORY_PROVIDER/CategoryData");

	public static final Uri TREND_TABLE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.TREND_PROVIDER/TrendData");

	public static final Uri TREND_TABLE_UPDATE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.TREND_PROVIDER/TrendUpdateData");

	/**
	 * A trend's own row lives in the trend table.
	 */
	public static final Uri TREND_ENTITY_TABLE_CONTENT_URI = TREND_TABLE_CONTENT_URI;

	public static final Uri CATALOG_TABLE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.CATALOG_PROVIDER/CatalogData");

	public static final Uri CART_TABLE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.CART_PROVIDER/CartData");

	/**
	 * Edits made here are sent on to the store's cart.
	 */
	public static final Uri CART_LIST_TABLE_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.CART_PROVIDER/CartListData");

	/**
	 * A bulk insert here replaces the cart with the store's copy of it.
	 */
	public static final Uri CART_LIST_BULK_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.CART_PROVIDER/CartListBulkData");

	public static final Uri USER_CONTENT_URI = Uri.parse("content://com.telvitia.payporte.USER_PROVIDER/UserData");

	/**
	 * Calls the provider's handler for the action on the uri and returns its result, or null when
	 * no handler is registered for them.
	 */
	public static Object getRequest(BaseProvider<?> provider, HashMap<String, HashMap<String, Method>> actionMap,
			UriMatcher uriMatcher, Uri uri, String action, Object... args) {
		HashMap<String, Method> handlers = actionMap.get(action);
		Method handler = handlers == null ? null : handlers.get(action + "_" + uriMatcher.match(uri));
		if (handler == null) {
			return null;
		}
		try {
			// A bulk insert hands its whole ContentValues[] over as the argument list.
			if (args instanceof ContentValues[]) {
				return handler.invoke(provider, (Object) args);
			}
			return handler.invoke(provider, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	public static <T> Cursor getQueryResultCursor(QueryBuilder<T, Integer> queryBuilder, Dao<T, Integer> dao) {
		try {
			return ((AndroidDatabaseResults) dao.iterator(queryBuilder.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			return null;
		}
	}
}
