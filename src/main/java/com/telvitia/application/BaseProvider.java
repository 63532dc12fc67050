/*
 * Content provider base that sends each query, insert, update, delete and bulk insert to a
 * subclass method marked with QueryUriHandler. At creation it scans the subclass's own declared
 * methods. It records each marked method under its action joined with its code, registers the
 * method's path and code with the URI matcher, and stores a directory MIME type under that code.
 * Each entry point then passes the action name, the URI and the call's arguments to
 * ProviderUtil.getRequest. The write paths notify observers of the URI only when a result comes
 * back.
 */
package com.telvitia.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.util.database.ProviderUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class BaseProvider<T extends Serializable> extends ContentProvider {

    /**
     * Action names that handler annotations declare; the annotation's default action equals QUERY,
     * so a handler that sets no action serves queries.
     */
    public static final String QUERY        = "com.telvitia.payporte.ACTION_QUERY";
    public static final String INSERT       = "com.telvitia.payporte.ACTION_INSERT";
    public static final String BULK_INSERT  = "com.telvitia.payporte.ACTION_BULK_INSERT";
    public static final String UPDATE       = "com.telvitia.payporte.ACTION_UPDATE";
    public static final String DELETE       = "com.telvitia.payporte.ACTION_DELETE";
    	
	/**
	 * Built once in onCreate from the subclass DAO, and left null when that DAO is null.
	 */
	private QueryBuilder<T, Integer> queryBuilder;	
	
    /**
     * The root URI matches code 0, handler paths are added with their own codes, and a URI
     * matching nothing gives UriMatcher.NO_MATCH.
     */
    private final UriMatcher uriMatcher = new UriMatcher(0);
    private final SparseArray<String> mimeTypes = new SparseArray<String>();
    
    /**
     * Holds every handler keyed as action_code; actionMap points each registered action at this
     * same map, so the key itself keeps actions apart.
     */
    private final HashMap<String, Method> providerController = new HashMap<String, Method>();
    private final HashMap<String, HashMap<String, Method>> actionMap = new HashMap<String, HashMap<String,Method>>();
    
	@Override
	public boolean onCreate() {
		if(this.getDataAccessObject() != null){
			queryBuilder = this.getDataAccessObject().queryBuilder();
		}
		
		initializeProviderHandler();
		return true;
	}
    
	/**
	 * Scan the methods of this class to locate methods registered as Content Handlers
	 */
	public synchronized void initializeProviderHandler() {
		String action_path;
		String action;
		Integer action_code;
		String action_mime_type;
		
		Class<? extends BaseProvider> handler = getClass();
		// getDeclaredMethods sees only methods declared on the runtime class itself, so handlers
		// inherited from a parent class are not registered.
		for (Method method : handler.getDeclaredMethods()) {
			if (method.getAnnotation(QueryUriHandler.class) != null) {
				QueryUriHandler handler_method = method.getAnnotation(QueryUriHandler.class);
		
				action_code = handler_method.code();
				action = handler_method.action();
				action_path = handler_method.path();
				action_mime_type = handler_method.mimeType();

				// Keys join action and code, e.g. ACTION_QUERY with code 3 gives
				// "com.telvitia.payporte.ACTION_QUERY_3".
				providerController.put(action+"_"+action_code, method);
				
				actionMap.put(action, providerController);
				
				uriMatcher.addURI(getAuthority(), action_path, action_code);
				// Example: authority "auth" and mimeType "item" give
				// "vnd.android.cursor.dir/vnd.auth.item".
				mimeTypes.put(action_code, "vnd.android.cursor.dir/vnd." + getAuthority() + "." + action_mime_type);
			}
		}
	}	
	 
	/**
	 * Provides a configured {@link QueryBuilder} instance.
	 * 
	 * @return
	 */
	protected QueryBuilder<T, Integer> getQueryBuilder(){
		return this.queryBuilder;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {		
		// The dispatched result is cast to Cursor, so a handler for QUERY must return a Cursor or
		// null.
		return (Cursor) ProviderUtil.getRequest(this, actionMap, uriMatcher, uri, QUERY, projection, selection, selectionArgs, sortOrder);
	}	
	
	@Override
	public String getType(Uri uri) {
		// Returns the type stored for the matched code, or null when no type was stored under it.
		return mimeTypes.get(uriMatcher.match(uri));
	}	
	 	
	@Override
	public Uri insert(Uri uri, ContentValues values) {	
		Long result = (Long) ProviderUtil.getRequest(this, actionMap, uriMatcher, uri, INSERT, values);	
		// A null result means nothing was inserted, so no change is broadcast and the caller gets
		// null.
		if (result == null) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the URI, e.g. ".../items" with 42 gives ".../items/42".
		return Uri.withAppendedPath(uri, Long.toString(result));
	}
	
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Integer result = (Integer) ProviderUtil.getRequest(this, actionMap, uriMatcher, uri, DELETE, selection, selectionArgs);	
		// A missing result counts as zero rows and skips the change notification; update and
		// bulkInsert follow the same rule.
		if (result == null)  return 0;		
		getContext().getContentResolver().notifyChange(uri, null);			
		return result;
	}	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {		
		Integer result = (Integer) ProviderUtil.getRequest(this, actionMap, uriMatcher, uri, UPDATE, values, selection, selectionArgs);	
		if (result == null)  return 0;		
		getContext().getContentResolver().notifyChange(uri, null);			
		return result;		
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// A one-element array is moved into a two-slot array whose second slot stays null before
		// dispatch; empty and longer arrays pass unchanged.
		if (values.length == 1) {
			ContentValues tempContentValue [] = new ContentValues[2];
			
			tempContentValue[0] 	= values[0];
			values 					= tempContentValue;
		}
		Integer result = (Integer) ProviderUtil.getRequest(this, actionMap, uriMatcher, uri, BULK_INSERT, values);	
		
		
		if (result == null)  return 0;		
		getContext().getContentResolver().notifyChange(uri, null);			
		return result;
	}
	
	protected String[] getArgs (ContentValues[] values, String IDColumn){
		// Empty input gives null; otherwise one argument, the first row's ID column as text, and
		// String.valueOf turns an absent value into "null".
		if(values.length == 0){
			return null;
		}else {
			String args[] 	= new String[1];
			args[0] 		= String.valueOf(values[0].get(IDColumn));
			return args;
		}
	}
	
	/**
	 * Provides the authority of the Content Provider - CONTENT_AUTHORITY
	 * @return
	 */
	protected abstract String getAuthority();
	
	/**
	 * Provides a configured instance of the generated <class>Dao.
	 * @return
	 */
	protected abstract Dao<T, Integer> getDataAccessObject();
}
