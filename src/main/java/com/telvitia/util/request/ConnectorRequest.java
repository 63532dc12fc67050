package com.telvitia.util.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * A POST to the store's connector whose body is the JSON set with setParams; the reply reaches the
 * listener as text.
 */
public class ConnectorRequest extends Request<String> {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Response.Listener<String> listener;

	private JSONObject params;

	public ConnectorRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
		// A POST changes the store, so it is sent once.
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
	}

	/**
	 * With relative true, path is taken relative to the connector's base address.
	 */
	public ConnectorRequest(String path, Response.Listener<String> listener, Response.ErrorListener errorListener,
			boolean relative) {
		this(relative ? RequestURlUtil.URL_CONNECTOR + path : path, listener, errorListener);
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return params == null ? null : params.toString().getBytes(UTF_8);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, UTF_8), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
