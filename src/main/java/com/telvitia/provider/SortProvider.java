/*
 * Serves the sort table through a content provider. onCreate takes the table name from SortEntity
 * and opens the DAO, the helper and both database handles that the handlers use. insertSortList
 * writes each non-null row with replace, overwriting any row whose key clashes. getSortList
 * returns a cursor over the caller's query. Both handlers use code SORT_FILTER_LIST and the
 * sortData path.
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
import com.telvitia.dao.SortFilterDao;
import com.telvitia.dataEntity.SortEntity;
import com.telvitia.helper.DatabaseHelper;

public class SortProvider extends BaseProvider<SortEntity> {

  private static final String SORT_AUTHORITY = "com.telvitia.payporte.SORT_PROVIDER";
  private static final int SORT_FILTER_LIST = 1;

  public static final Uri SORT_CONTENT_URI = Uri.parse("content://"+ SORT_AUTHORITY);
  private static final String URI_PUT_SORT = "sortData";
  /**
   * TABLE_CONTENT_URI appends URI_PUT_SORT to SORT_CONTENT_URI, so it names the same path the
   * handlers below are annotated with.
   */
  public static final Uri TABLE_CONTENT_URI = Uri.withAppendedPath(SORT_CONTENT_URI,
      URI_PUT_SORT);

  private static final String AUTHORITY = "com.telvitia.payporte.SORT_PROVIDER";
  private static final int GET_SORT_FILTER = 2;
  private Dao<SortEntity, Integer> sortFilterDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private SQLiteDatabase readableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    tableName = DatabaseTableConfig.extractTableName(SortEntity.class);
    sortFilterDao = SortFilterDao.getDao(getContext());
    helper = SortFilterDao.databaseHelper(getContext());
    readableDatabase = helper.getReadableDatabase();
    writableDatabase = helper.getWritableDatabase();
    return super.onCreate();
  }

  @Override
  protected Dao<SortEntity, Integer> getDataAccessObject() {
    return sortFilterDao;
  }

  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = SORT_FILTER_LIST, mimeType = URI_PUT_SORT, path = URI_PUT_SORT)
  public int insertSortList(ContentValues[] values) {

    int insertedRowId = 0;
    for (int counter = 0; counter < values.length; counter++)
    {
      ContentValues value = values[counter];
      if(value != null)
      {
        // Each replace overwrites insertedRowId. The result is the row id from the last non-null
        // entry, which is -1 if that replace failed. It is 0 when no entry is written, and it is
        // not a row count.
        insertedRowId = (int) writableDatabase.replace(tableName, null, value);
      }
    }
    return insertedRowId;
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = SORT_FILTER_LIST, mimeType = URI_PUT_SORT, path = URI_PUT_SORT)
  public Cursor getSortList(String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // No grouping is applied, and the caller's sort order is passed through unchanged.
    Cursor cursor = readableDatabase.query(tableName, projection, selection, selectionArgs, null,
        null, sortOrder);
    return cursor;
  }
}
