/*
 * Stores product rows through BaseProvider, with one query, one bulk insert and one delete handler
 * on the CatalogData path. Unlike the cart and address providers, a bulk insert here never clears
 * the table, so rows gather across categories until they are removed through the delete handler
 * with a selection.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.ProductDao;
import com.telvitia.dataEntity.ProductEntity;
import com.telvitia.helper.DatabaseHelper;

/**
 * The products of the categories and searches shown, one row per product and category.
 */
public class CatalogProvider extends BaseProvider<ProductEntity> {

  private static final String PATH = "CatalogData";
  private static final int PRODUCT_LIST = 0;
  private Dao<ProductEntity, Integer> productDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    productDao = ProductDao.getDao(getContext());
    helper = ProductDao.databaseHelper(getContext());
    writableDatabase = helper.getWritableDatabase();
    readableDatabase = helper.getReadableDatabase();
    tableName = DatabaseTableConfig.extractTableName(ProductEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<ProductEntity, Integer> getDataAccessObject() {
    return productDao;
  }

  @Override
  protected String getAuthority() {
    return "com.telvitia.payporte.CATALOG_PROVIDER";
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = PRODUCT_LIST, mimeType = PATH, path = PATH)
  public Cursor getProducts(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  // A product already stored for the same category is replaced
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = PRODUCT_LIST, mimeType = PATH, path = PATH)
  public int insertProducts(ContentValues[] values) {
    int insertedRowId = 0;
    for (ContentValues value : values) {
      if (value != null) {
        // SQLite REPLACE removes any row that clashes with a unique constraint of the product
        // table and then inserts the new one, so loading a category again overwrites its rows
        // instead of failing.
        insertedRowId = (int) writableDatabase.replace(tableName, null, value);
      }
    }
    // The result is the last row id written, or -1 if that replace failed; with no values it stays
    // 0.
    return insertedRowId;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_DELETE", code = PRODUCT_LIST, mimeType = PATH, path = PATH)
  public int deleteProducts(String selection, String[] selectionArgs) {
    // Returns the number of rows removed; a null selection removes every product.
    return writableDatabase.delete(tableName, selection, selectionArgs);
  }
}
