/*
 * Keeps the cart table behind three paths of one authority, each with its own match code. Reads,
 * updates and deletes on CartData touch the local table only; an update on CartListData reuses
 * those local handlers, then reads the whole table and hands the parsed items to CartService; a
 * bulk insert on CartListBulkData empties the table before inserting. The databases and table name
 * are set up once in onCreate and shared by every handler.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.CartDao;
import com.telvitia.dataEntity.CartEntity;
import com.telvitia.helper.DatabaseHelper;
import com.telvitia.helper.ParserHelper_;
import com.telvitia.service.CartService;

/**
 * The cart kept on the phone. CartData reads and changes it here only; an edit through CartListData
 * is also sent to the store's cart; a bulk insert through CartListBulkData replaces it with the
 * store's copy.
 */
public class CartProvider extends BaseProvider<CartEntity> {

  private static final String CART_PATH = "CartData";
  private static final String CART_LIST_PATH = "CartListData";
  private static final String CART_LIST_BULK_PATH = "CartListBulkData";
  /**
   * The codes 0, 1 and 2 tell the three paths apart when a call is matched to its handler; two
   * paths sharing one code would collide.
   */
  private static final int CART = 0;
  private static final int CART_LIST = 1;
  private static final int CART_LIST_BULK = 2;
  private Dao<CartEntity, Integer> cartDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    cartDao = CartDao.getDao(getContext());
    helper = CartDao.databaseHelper(getContext());
    writableDatabase = helper.getWritableDatabase();
    readableDatabase = helper.getReadableDatabase();
    tableName = DatabaseTableConfig.extractTableName(CartEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<CartEntity, Integer> getDataAccessObject() {
    return cartDao;
  }

  @Override
  protected String getAuthority() {
    // Must equal the authority in ProviderUtil's cart URIs for those calls to arrive here.
    return "com.telvitia.payporte.CART_PROVIDER";
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = CART, mimeType = CART_PATH, path = CART_PATH)
  public Cursor getCartItems(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_UPDATE", code = CART, mimeType = CART_PATH, path = CART_PATH)
  public int updateCartItems(ContentValues values, String selection, String[] selectionArgs) {
    return writableDatabase.update(tableName, values, selection, selectionArgs);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_DELETE", code = CART, mimeType = CART_PATH, path = CART_PATH)
  public int deleteCartItems(String selection, String[] selectionArgs) {
    return writableDatabase.delete(tableName, selection, selectionArgs);
  }

  // Changes the rows, then sends the whole cart to the store
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_UPDATE", code = CART_LIST, mimeType = CART_LIST_PATH, path = CART_LIST_PATH)
  public int editCartItems(ContentValues values, String selection, String[] selectionArgs) {
    // The local update runs first so the cart read next already holds the change sent to the
    // store.
    int updated = updateCartItems(values, selection, selectionArgs);
    // Null projection, selection and order read every column of every row.
    Cursor cart = getCartItems(null, null, null, null);
    CartService.updateCart(getContext(), ParserHelper_.getInstance_(getContext()).getCartItems(cart));
    cart.close();
    // The count returned is the local update's, e.g. 2 when two rows matched the selection.
    return updated;
  }

  // Replaces the whole cart with the given rows
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = CART_LIST_BULK, mimeType = CART_LIST_BULK_PATH, path = CART_LIST_BULK_PATH)
  public int insertCartItems(ContentValues[] values) {
    // As with addresses, the result is the last inserted row id, -1 if that insert failed, and 0
    // for an empty array, which still empties the cart; null entries are skipped.
    int insertedRowId = 0;
    writableDatabase.delete(tableName, null, null);
    for (ContentValues value : values) {
      if (value != null) {
        insertedRowId = (int) writableDatabase.insert(tableName, null, value);
      }
    }
    return insertedRowId;
  }
}
