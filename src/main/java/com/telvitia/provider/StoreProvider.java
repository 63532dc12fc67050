/*
 * Exposes store rows through a content provider whose authority builds the public CONTENT_URI and
 * TABLE_CONTENT_URI. onCreate takes the table name from StoreEntity, the DAO from StoreDao and the
 * database helper from ProductDao. It then opens the readable and writable handles that the
 * handlers share. getStores queries the table ordered by store_id. bulkInsert writes each non-null
 * row with replace, so a row whose key clashes overwrites the stored one.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.ProductDao;
import com.telvitia.dao.StoreDao;
import com.telvitia.dataEntity.StoreEntity;
import com.telvitia.helper.DatabaseHelper;
import com.telvitia.util.database.ProviderUtil;

public class StoreProvider extends BaseProvider<StoreEntity> {
  private static final String AUTHORITY = "com.telvitia.payporte.AUTHORITY_STORE";
  public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);

  private static final String STORE_ID_COLUMN = "store_id";
  private static final String TABLE_NAME = "Store";
  private static final String PATH = "Store";
  private static final int LIST_QUERY = 1;

  public static final Uri TABLE_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);
  private Dao<StoreEntity, Integer> storeDao;
  private DatabaseHelper helper;
  private SQLiteDatabase readableDatabase;
  private SQLiteDatabase writableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    // Queries use the table name from the entity mapping. TABLE_NAME is a separate constant that
    // is only used to build TABLE_CONTENT_URI.
    tableName = DatabaseTableConfig.extractTableName(StoreEntity.class);
    storeDao = StoreDao.getDao(getContext());
    // The helper comes from ProductDao, so every read and write here goes through whichever
    // database that helper opens.
    helper = ProductDao.databaseHelper(getContext());
    readableDatabase = helper.getReadableDatabase();
    writableDatabase = helper.getWritableDatabase();
    return super.onCreate();
  }

  @Override
  protected Dao<StoreEntity, Integer> getDataAccessObject() {
    return storeDao;
  }

  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }

  // Stores are always ordered by store id; the requested sort order is not used
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = LIST_QUERY, mimeType = PATH, path = PATH)
  public Cursor getStores(String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
    // Passing STORE_ID_COLUMN as the orderBy clause sorts rows ascending by that column, because
    // SQLite sorts ascending by default.
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, STORE_ID_COLUMN);
  }

  private Cursor getQueryResultCursor()
  {
    // Builds a cursor through ProviderUtil from the base class's query builder and the store DAO.
    return ProviderUtil.getQueryResultCursor(getQueryBuilder(), storeDao);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = LIST_QUERY, mimeType = PATH, path = PATH)
  public int bulkInsert(ContentValues[] values) {
    int insertedRowId = 0;
    for (int counter = 0; counter < values.length;counter++)
    {
      if(values[counter] != null) {
        // Only the id from the last non-null replace is kept, and it is -1 if that replace failed.
        // The method returns 0 when the array is empty or every entry is null.
        insertedRowId =  (int)writableDatabase.replace(tableName, null, values[counter]);
      }
    }
    return insertedRowId;
  }
}
