/*
 * Exposes wishlist product rows through a content provider. onCreate sets up the helper, the table
 * name, the DAO and both database handles. The two annotated handlers share code 8 and the
 * WishlistProduct path. getWishlistProductList runs the caller's query unchanged.
 * insertWishlistProductItemList uses plain insert, so a row whose key clashes is rejected rather
 * than replaced.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.WishlistProductDao;
import com.telvitia.dataEntity.WishlistProductEntity;
import com.telvitia.helper.DatabaseHelper;
import com.telvitia.util.database.ProviderUtil;

public class WishlistProductProvider extends BaseProvider<WishlistProductEntity> {

  private static final int WISHLIST_PRODUCT_LIST_QUERY = 8;

  private static final String WISHLIST_ID_COLUMN = "wishlist_id";
  private static final String PATH = "WishlistProduct";
  private DatabaseHelper helper;

  private Dao<WishlistProductEntity, Integer> productItemdao;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  String tableName;

  @Override
  public boolean onCreate() {
    helper = WishlistProductDao.databaseHelper(getContext());
    tableName = DatabaseTableConfig.extractTableName(WishlistProductEntity.class);
    productItemdao = WishlistProductDao.getDao(getContext());
    writableDatabase = helper.getWritableDatabase();
    readableDatabase = helper.getReadableDatabase();
    return super.onCreate();
  }

  @Override
  protected Dao<WishlistProductEntity, Integer> getDataAccessObject() {
    return productItemdao;
  }

  @Override
  protected String getAuthority() {
    return "com.telvitia.payporte.WISHLIST_PRODUCT_AUTHORITY";
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = WISHLIST_PRODUCT_LIST_QUERY, mimeType = PATH, path = PATH)
  public Cursor getWishlistProductList(String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
    // Group-by and having are null, so the cursor holds the matching rows directly, ordered by the
    // caller's sortOrder.
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  private Cursor getQueryResultCursor() {
    // Builds a cursor through ProviderUtil from the base class's query builder and the wishlist
    // product DAO.
    return ProviderUtil.getQueryResultCursor(getQueryBuilder(), productItemdao);
  }


  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = WISHLIST_PRODUCT_LIST_QUERY, mimeType = PATH, path = PATH)
  public int insertWishlistProductItemList(ContentValues[] values) {
    int resultCount = 0;
    for (int counter = 0; counter < values.length; counter++) {
      // Every entry is passed to insert without filtering. The result is the row id returned for
      // the last entry, -1 if that insert failed, or 0 for an empty array.
      resultCount = (int) writableDatabase.insert(tableName, null,
          values[counter]);
    }
    return resultCount;
  }
}
