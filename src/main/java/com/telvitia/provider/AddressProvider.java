/*
 * Serves the address table through BaseProvider: onCreate opens the ORMLite DAO and the helper's
 * databases, and each annotated method handles one action on the AddressData path. Reads go to the
 * readable database and writes to the writable one, both held for the provider's whole life.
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
import com.telvitia.dao.AddressDao;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.helper.DatabaseHelper;

/**
 * The customer's saved addresses.
 */
public class AddressProvider extends BaseProvider<AddressEntity> {

  private static final String AUTHORITY = "com.telvitia.payporte.ADDRESS_PROVIDER";
  private static final String PATH = "AddressData";
  /**
   * Public so callers can aim queries and bulk inserts at this provider; it joins AUTHORITY and
   * PATH exactly as the annotations name them.
   */
  public static final Uri ADDRESS_BULK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
  private static final int ADDRESS_LIST = 0;
  private Dao<AddressEntity, Integer> addressDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    addressDao = AddressDao.getDao(getContext());
    helper = AddressDao.databaseHelper(getContext());
    writableDatabase = helper.getWritableDatabase();
    readableDatabase = helper.getReadableDatabase();
    // The table name comes from AddressEntity's ORMLite annotations, so the SQL here stays in step
    // with the entity.
    tableName = DatabaseTableConfig.extractTableName(AddressEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<AddressEntity, Integer> getDataAccessObject() {
    return addressDao;
  }

  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = ADDRESS_LIST, mimeType = PATH, path = PATH)
  public Cursor getAddresses(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  // Replaces all stored addresses with the given values
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = ADDRESS_LIST, mimeType = PATH, path = PATH)
  public int insertAddresses(ContentValues[] values) {
    // Returns the last inserted row id, not a count: for three values the result is the third
    // row's id; an empty array deletes everything and returns 0, null entries are skipped, and a
    // failed last insert yields -1.
    int insertedRowId = 0;
    writableDatabase.delete(tableName, null, null);
    for (ContentValues value : values) {
      if (value != null) {
        insertedRowId = (int) writableDatabase.insert(tableName, null, value);
      }
    }
    return insertedRowId;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_DELETE", code = ADDRESS_LIST, mimeType = PATH, path = PATH)
  public int deleteAddresses(String selection, String[] selectionArgs) {
    return writableDatabase.delete(tableName, selection, selectionArgs);
  }
}
