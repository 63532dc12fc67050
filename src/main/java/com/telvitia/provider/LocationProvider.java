/*
 * Stores and serves location rows through a content provider. Its authority and the public
 * LOCATION_CONTENT_URI are built from constants. onCreate fills in the DAO, the helper, both
 * database handles and the table name, which the two annotated handlers share. insertLocations
 * empties the table and then inserts the given rows. getLocation runs the caller's query unchanged
 * against the same table.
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
import com.telvitia.dao.LocationDao;
import com.telvitia.dataEntity.LocationEntity;
import com.telvitia.helper.DatabaseHelper;

public class LocationProvider extends BaseProvider<LocationEntity>
{

  private static final String AUTHORITY = "com.telvitia.autority.LOCATION_AUTHORITY";
  private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
  private static final String LOCATION_DATA = "com.telvitia.uri.LOCATION_DATA";
  /**
   * LOCATION_CONTENT_URI is the authority URI with the LOCATION_DATA string appended as one path
   * segment, which matches the path the handlers are annotated with.
   */
  public static final Uri LOCATION_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, LOCATION_DATA);
  private static final int GET_COUNTRY_METHOD = 0;
  private Dao<LocationEntity, Integer> locationDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  private String tableName;

  @Override
  public boolean onCreate()
  {
    locationDao = LocationDao.getDao(getContext());
    helper = LocationDao.databaseHelper(getContext());
    writableDatabase = helper.getWritableDatabase();
    readableDatabase = helper.getReadableDatabase();
    tableName = DatabaseTableConfig.extractTableName(LocationEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<LocationEntity, Integer> getDataAccessObject()
  {
    return locationDao;
  }

  @Override
  protected String getAuthority()
  {
    return AUTHORITY;
  }

  // Replaces all stored locations with the given values
  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = GET_COUNTRY_METHOD, mimeType = LOCATION_DATA, path = LOCATION_DATA)
  public int insertLocations(ContentValues[] values)
  {

    int insertedRowId = 0;
    // A delete with a null where clause removes every row. It runs before the loop even when
    // values is empty, so an empty array leaves the table empty.
    writableDatabase.delete(tableName, null, null);
    for (int counter = 0; counter < values.length; counter++)
    {
      if (values[counter] != null)
      {
        // insertedRowId keeps only the row id from the last non-null entry, which is -1 if that
        // insert failed. The method returns 0 when nothing is inserted.
        insertedRowId = (int) writableDatabase.insert(tableName, null,values[counter]);
      }
    }
    return insertedRowId;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = GET_COUNTRY_METHOD, mimeType = LOCATION_DATA, path = LOCATION_DATA)
  public Cursor getLocation(String[] projection, String selection,
      String[] selectionArgs, String sortOrder)
  {
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

}
