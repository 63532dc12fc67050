/*
 * Serves trend items through a content provider with one query route on TrendData and two
 * bulk-insert routes, TrendData and TrendUpdateData. Both insert routes end in insertTrends.
 * onCreate fills in the DAO, the helper, both database handles and the table name that the
 * handlers share. insertTrends deletes every row before writing, so either route replaces the
 * whole trend list instead of merging into it.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.TrendItemDao;
import com.telvitia.dataEntity.TrendItemEntity;
import com.telvitia.helper.DatabaseHelper;

import java.sql.SQLException;

public class TrendProvider extends BaseProvider<TrendItemEntity> {
  private static final int TREND_LIST_QUERY = 0;
  private static final int TREND_ITEM_QUERY = 1;
  private static final int TREND_LIST_UPDATE = 2;
  private static final int INVALID_URI = -1;

  private static final String PATH = "TrendData";
  private Dao<TrendItemEntity, Integer> trendItemDao;
  private DatabaseHelper helper;
  private SQLiteDatabase writableDatabase;
  private String tableName;
  private SQLiteDatabase readableDatabase;

  @Override
  public boolean onCreate() {
    trendItemDao = TrendItemDao.getDao(getContext());
    helper = TrendItemDao.databaseHelper(getContext());
    readableDatabase = helper.getWritableDatabase();
    writableDatabase = helper.getWritableDatabase();
    tableName = DatabaseTableConfig.extractTableName(TrendItemEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<TrendItemEntity, Integer> getDataAccessObject() {
    return trendItemDao;
  }

  @Override
  protected String getAuthority() {
    return "com.telvitia.payporte.TREND_PROVIDER";
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = TREND_LIST_QUERY, mimeType = PATH, path = PATH)
  public Cursor getTrendList(String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
    // The sortOrder argument is not used, and a null orderBy leaves the row order to SQLite.
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, null);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = TREND_LIST_QUERY, mimeType = PATH, path = PATH)
  public int insertTrendList(ContentValues[] values) throws SQLException {
    // Delegates to insertTrends, so a plain bulk insert also clears the existing rows first.
    return insertTrends(values);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = TREND_LIST_UPDATE, mimeType = "TrendUpdateData", path = "TrendUpdateData")
  public int updateTrendList(ContentValues[] values) throws SQLException {
    return insertTrends(values);
  }

  // Clears the table, then stores every non-empty row
  private int insertTrends(ContentValues[] values) throws SQLException {
    int resultCount = 0;
    // The clear runs even for an empty array, which leaves the table empty and the result 0.
    writableDatabase.delete(tableName, null, null);
    for (int counter = 0; counter < values.length; counter++)
    {
      if(values[counter] != null && values[counter].size() > 0)
      {
        // resultCount is overwritten with each returned row id. It ends as the id of the last row
        // written, or -1 if that replace failed, rather than a count of rows.
        resultCount = (int) writableDatabase.replace(tableName, null, values[counter]);
      }
    }
    return resultCount;
  }
}
