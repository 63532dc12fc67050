package com.telvitia.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitia.application.BaseIntentService;
import com.telvitia.helper.BroadcastNotifier;
import com.telvitia.payporte.Application;
import com.telvitia.provider.SortProvider;
import com.telvitia.util.constants.JSONUtil;
import com.telvitia.util.database.ProviderUtil;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;
import com.telvitia.util.request.RequestURlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling catalog related action in
 * background thread.
 * <p>
 * Helper method is provided to get catalog, product details, and product search
 * result.
 */
public class CatalogService extends BaseIntentService implements
		Response.Listener<String>, Response.ErrorListener {
	private static final String ACTION_GET_CATEGORY_PRODUCTS = "com.telvitia.payporte.ACTION_GET_CATEGORY_PRODUCTS";
	private static final String ACTION_GET_CATEGORY_PRODUCT_DETAILS = "com.telvitia.payporte.ACTION_GET_CATEGORY_PRODUCT_DETAILS";
	private static final String ACTION_SEARCH_PRODUCT = "com.telvitia.payporte.ACTION_SEARCH_PRODUCT";

	private static final String EXTRA_CATEGORY_ID = "com.telvitia.payporte.EXTRA_CATEGORY_ID";
	private static final String EXTRA_OFFSET = "com.telvitia.payporte.EXTRA_OFFSET";
	private static final String EXTRA_SORTING = "com.telvitia.payporte.EXTRA_SORTING";
	private static final String EXTRA_DIMENSION_WIDTH = "com.telvitia.payporte.EXTRA_DIMENSION_WIDTH";
	private static final String EXTRA_DIMENSION_HEIGHT = "com.telvitia.payporte.EXTRA_DIMENSION_HEIGHT";
	private static final String EXTRA_PRODUCT_ID = "com.telvitia.payporte.EXTRA_PRODUCT_ID";
	private static final String EXTRA_KEYWORD = "com.telvitia.payporte.EXTRA_KEYWORD";
	private static final String EXTRA_FILTER = "com.telvitia.payporte.EXTRA_FILTER";

	private static final String PREFERENCE_CATALOG_PRODUCT_LIMIT = "com.telvitia.payporte.PREFERENCE_CATALOG_PRODUCT_LIMIT";

	public static final int PRODUCT_DETAIL_STATE = 5;

	/**
	 * Valid dimension options(large, medium, and small) for specific service. User
	 * can choose one of these to set product image dimension of response.
	 */
	public enum Dimension {
		LARGE, MEDIUM, SMALL;
	}

	private String currentAction, categoryId, dimensionWidth, dimensionHeight, currentOffset;
	private ConnectorRequest request;
	private SharedPreferences preferences;
	private BroadcastNotifier broadcastNotifier;

	public CatalogService() {
		super(CatalogService.class.getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Service Id:", "::: " + startId + " - or -" + this.hashCode());
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method retrieves category products from the web service.
	 * 
	 * @param The
	 *            category id.
	 * @param The
	 *            index of the first item in the requested item set.
	 * @param The
	 *            dimension of the image.
	 * @param The
	 *            sort option.
	 */
	public static void getProducts(String categoryId, String offset,
			Dimension imageDimension, String sort, HashMap<String, String> filter) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR
				.concat("catalog/get_category_products/"));

		Intent intention = new Intent(Application.getAppContext(),
				CatalogService.class);
		intention = intention.setData(uri)
				.setAction(ACTION_GET_CATEGORY_PRODUCTS)
				.putExtra(EXTRA_CATEGORY_ID, categoryId)
				.putExtra(EXTRA_OFFSET, offset);

		if (filter != null) {
			intention = intention.putExtra(EXTRA_FILTER, new JSONObject(filter).toString());
		}

		if (sort != null) {
			intention = intention.putExtra(EXTRA_SORTING, sort);
		}

		int dimension[] = getDimensionInfo(imageDimension);
		intention = intention.putExtra(EXTRA_DIMENSION_WIDTH, dimension[0]);
		intention = intention.putExtra(EXTRA_DIMENSION_HEIGHT, dimension[1]);

		Application.getAppContext().startService(intention);
	}

	/**
	 * This method retrieves category products from the web service.
	 * 
	 * @param categoryId
	 * @param The
	 *            index of the first item in the requested item set.
	 * @param imageDimension
	 * @param sort
	 */
	public static void getProducts(String categoryId, String offset,
			Dimension imageDimension, String sort) {
		getProducts(categoryId, offset, imageDimension, sort, null);
	}

	/**
	 * This method retrieves category products from the web service.
	 * 
	 * @param categoryId
	 * @param The
	 *            index of the first item in the requested item set.
	 * @param imageDimension
	 */
	public static void getProducts(String categoryId, String offset,
			Dimension imageDimension) {
		getProducts(categoryId, offset, imageDimension, null);
	}

	/**
	 * This method retrieves product detail from the web service.
	 * 
	 * @param productId
	 * @param dimension
	 */
	public static void getProductDetail(String productId, Dimension dimension) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR
				.concat("catalog/get_product_detail/"));

		Intent intention = new Intent(Application.getAppContext(),
				CatalogService.class);
		intention = intention.setData(uri)
				.setAction(ACTION_GET_CATEGORY_PRODUCT_DETAILS)
				.putExtra(EXTRA_PRODUCT_ID, productId);

		int dimensionSize[] = getDimensionInfo(dimension);
		intention = intention.putExtra(EXTRA_DIMENSION_WIDTH, dimensionSize[0]);
		intention = intention.putExtra(EXTRA_DIMENSION_HEIGHT,
				dimensionSize[1]);

		Application.getAppContext().startService(intention);
	}

	/**
	 * This method retrieves product search result from web service.
	 * 
	 * @param keyword
	 * @param offset
	 */
	public static void searchProduct(String keyword, String offset) {
		Uri uri = Uri.parse(RequestURlUtil.URL_CONNECTOR
				.concat("catalog/search_products/"));

		Intent intention = new Intent(Application.getAppContext(),
				CatalogService.class);
		intention = intention.setData(uri)
				.setAction(ACTION_SEARCH_PRODUCT)
				.putExtra(EXTRA_KEYWORD, keyword)
				.putExtra(EXTRA_OFFSET, offset);

		int dimensionSize[] = getDimensionInfo(Dimension.MEDIUM);
		intention = intention.putExtra(EXTRA_DIMENSION_WIDTH, dimensionSize[0]);
		intention = intention.putExtra(EXTRA_DIMENSION_HEIGHT,
				dimensionSize[1]);

		Application.getAppContext().startService(intention);
	}

	/**
	 * This method translate Dimension constance to width and height value.
	 * 
	 * @param dimension
	 * @return
	 */
	protected static int[] getDimensionInfo(Dimension dimension) {
		int[] dimensionSize;
		switch (dimension) {
		case LARGE:
			dimensionSize = new int[] { 600, 600 };
			break;

		case MEDIUM:
			dimensionSize = new int[] { 400, 400 };
			break;

		default:
			dimensionSize = new int[] { 200, 200 };
			break;
		}

		return dimensionSize;
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		String url = intent.getDataString();
		IntentRequestListener listener = new IntentRequestListener(intent);
		request = new ConnectorRequest(url, listener, listener);
		broadcastNotifier = new BroadcastNotifier(getApplicationContext());

		dimensionWidth = String.valueOf(intent
				.getIntExtra(EXTRA_DIMENSION_WIDTH, 0));
		dimensionHeight = String.valueOf(intent.getIntExtra(
				EXTRA_DIMENSION_HEIGHT, 0));

		if (intent.getAction() == ACTION_GET_CATEGORY_PRODUCTS) {
			handleCategoryProducts(intent);
		} else if (intent.getAction() == ACTION_GET_CATEGORY_PRODUCT_DETAILS) {
			handleProductDetail(intent);
		} else if (intent.getAction() == ACTION_SEARCH_PRODUCT) {
			handleSearchProduct(intent);
		}
	}

	private void handleCategoryProducts(Intent intent) {
		currentAction = ACTION_GET_CATEGORY_PRODUCTS;
		categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
		String offset = intent.getStringExtra(EXTRA_OFFSET);

		String sort = intent.getStringExtra(EXTRA_SORTING);
		String filter = intent.getStringExtra(EXTRA_FILTER);
		JSONObject params = getJSONObject(categoryId, offset, dimensionWidth,
				dimensionHeight, sort, filter);

		request.setParams(params);
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private void handleProductDetail(Intent intent) {
		currentAction = ACTION_GET_CATEGORY_PRODUCT_DETAILS;
		String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);

		request.setParams(getProductDetailParam(productId, dimensionWidth,
				dimensionHeight));
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	private void handleSearchProduct(Intent intent) {
		currentAction = ACTION_SEARCH_PRODUCT;
		String keyword = intent.getStringExtra(EXTRA_KEYWORD);
		currentOffset = intent.getStringExtra(EXTRA_OFFSET);

		String dimensionWidth = String.valueOf(intent.getIntExtra(
				EXTRA_DIMENSION_WIDTH, -1));
		String dimensionHeight = String.valueOf(intent.getIntExtra(
				EXTRA_DIMENSION_HEIGHT, -1));

		request.setParams(getSearchParam(keyword, currentOffset,
				dimensionWidth, dimensionHeight));
		Application.getINSTANCE().getRequestQueue().add(request);
	}

	/**
	 * Puts back the action, category and offset that handling the intent set.
	 */
	@Override
	protected void restore(Intent intent) {
		currentAction = intent.getAction();
		categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
		currentOffset = intent.getStringExtra(EXTRA_OFFSET);
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			String result = jsonObject.get("status")
					.toString();

			if ("FAIL".equalsIgnoreCase(result)) {
				Notification.toast(
						getApplicationContext(),
						getMessage(String.valueOf(jsonObject
								.get("message"))));
				getBroadcastNotifier().broadcastIntentWithState(3);
				getBroadcastNotifier().broadcastCatalogUpdateIntent(12);
			} else {
				if (currentAction != ACTION_GET_CATEGORY_PRODUCT_DETAILS) {
					storeSortOption(jsonObject);
				}

				writeToDatabase(new JSONArray(jsonObject
						.get("data").toString()));
			}
		} catch (JSONException e) {
		}
	}

	private String getMessage(String message) throws JSONException {
		JSONArray array = new JSONArray(message);
		return String.valueOf(array.get(0));
	}

	/**
	 * This method retrieve sort option from the JSON object and store it into
	 * database if it exists.
	 * 
	 * @param jsonObject
	 */
	private void storeSortOption(JSONObject jsonObject) {
		JSONObject sortOptions = null;
		try {
			String sortObject = jsonObject.get(
					"layerednavigation").toString();
			sortOptions = JSONUtil.getJSONObject(sortObject);
		} catch (JSONException e) {
			if (Application.getINSTANCE().isDebugMode()) {
				e.printStackTrace();
			}
		}

		if (sortOptions != null) {
			try {
				JSONArray jsonArray = sortOptions
						.getJSONArray("layer_filter");

				Uri uri = SortProvider.TABLE_CONTENT_URI;
				getContentResolver().bulkInsert(
						uri,
						getContentValues(appendCategoryId(jsonArray,
								categoryId)));
			} catch (JSONException e) {
				// unavailable sort option.
			}
		}
	}

	/**
	 * This method is triggered after category product details or search product
	 * result retrieved from webservice. It stores the result into database.
	 * 
	 * @param jsonArray
	 */
	public void writeToDatabase(JSONArray jsonArray) throws JSONException {
		Uri uri = ProviderUtil.CATALOG_TABLE_CONTENT_URI;

		if (currentAction == ACTION_GET_CATEGORY_PRODUCT_DETAILS) {
			broadcastProductDetail(jsonArray);
		} else {
			if (currentAction == ACTION_SEARCH_PRODUCT) {
				categoryId = String.valueOf(-1234567890);
				// Clean the previous search result.
				if (currentOffset.equalsIgnoreCase("0")) {
					getContentResolver()
							.delete(uri,
									"category_id = ?",
									new String[] { categoryId });
				}
			}

			// If search result is available, broadcast update message.
			int count = jsonArray.length();
			if (count > 0) {
				getBroadcastNotifier().broadcastCatalogUpdateIntent(12);
			}

			getContentResolver().bulkInsert(
					uri,
					getContentValues(appendCategoryId(jsonArray, categoryId)));
		}
	}

	/**
	 * This method broadcast the product detail result.
	 * 
	 * @param jsonArray
	 */
	private void broadcastProductDetail(JSONArray jsonArray) {
		broadcastNotifier.broadcastIntentWithState(PRODUCT_DETAIL_STATE,
				jsonArray.toString());
	}

	/**
	 * This method inserts category id to all products contained inside the
	 * retrieved results using specified category id param.
	 * 
	 * @param jsonArray
	 * @param categoryId
	 * @return
	 * @throws JSONException
	 */
	private JSONArray appendCategoryId(JSONArray jsonArray, String categoryId)
			throws JSONException {
		for (int counter = 0; counter < jsonArray.length(); counter++) {
			JSONObject jsonObject = jsonArray.getJSONObject(counter);
			jsonObject.put("category_id",
					categoryId);
			jsonArray.put(counter, jsonObject);
		}
		return jsonArray;
	}

	/**
	 * This method create category product JSON object format request parameter.
	 * 
	 * @param categoryId
	 * @param offset
	 * @param dimensionWidth
	 * @param dimensionHeight
	 * @param option
	 * @param filter
	 * @return
	 */
	private JSONObject getJSONObject(String categoryId, String offset,
			String dimensionWidth, String dimensionHeight, String option,
			String filter) {
		Map<String, Object> jsonParams = new HashMap<String, Object>();
		jsonParams.put("category_id", categoryId);
		jsonParams.put("offset", offset);

		preferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
		String limit = preferences.getString(PREFERENCE_CATALOG_PRODUCT_LIMIT, "20");
		jsonParams.put("limit", limit);
		jsonParams.put("width",
				dimensionWidth);
		jsonParams.put("height",
				dimensionHeight);

		if (option != null) {
			jsonParams.put("sort_option",
					Integer.parseInt(option));
		}

		if (filter != null) {
			jsonParams.put("filter",
					JSONUtil.getJSONObject(filter));
		}

		return new JSONObject(jsonParams);
	}

	/**
	 * This method create product detail JSON object format request parameter.
	 * 
	 * @param productId
	 * @param dimensionWidth
	 * @param dimensionHeight
	 * @return
	 */
	private JSONObject getProductDetailParam(String productId,
			String dimensionWidth, String dimensionHeight) {
		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("product_id", productId);
		jsonParams.put("width",
				dimensionWidth);
		jsonParams.put("height",
				dimensionHeight);

		return new JSONObject(jsonParams);
	}

	private JSONObject getSearchParam(String keyword, String offset,
			String dimensionWidth, String dimensionHeight) {
		Map<String, String> jsonParams = new HashMap<String, String>();

		preferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
		String limit = preferences.getString(PREFERENCE_CATALOG_PRODUCT_LIMIT, "20");

		jsonParams.put("key_word", keyword);
		jsonParams.put("limit", limit);
		jsonParams.put("offset", offset);
		jsonParams.put("width",
				dimensionWidth);
		jsonParams.put("height",
				dimensionHeight);

		return new JSONObject(jsonParams);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.getMessage();

		getBroadcastNotifier().broadcastCatalogUpdateIntent(13);
	}
}
