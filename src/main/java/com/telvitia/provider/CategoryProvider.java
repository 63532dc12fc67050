/*
 * Exposes the category table through a content provider. onCreate loads the DAO, the database
 * helper, a readable and a writable SQLiteDatabase, and the table name taken from the
 * CategoryEntity mapping, and both annotated handlers share these fields. getCategories passes the
 * caller's projection, selection, arguments and sort order straight into a SQLite query.
 * insertCategoryItems writes rows one by one with replace and returns how many succeeded. Both
 * handlers use code LIST_QUERY and the CategoryData path, and differ only in their action.
 */
package com.telvitia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telvitia.application.BaseProvider;
import com.telvitia.contract.QueryUriHandler;
import com.telvitia.dao.CategoryDao;
import com.telvitia.dataEntity.CategoryEntity;
import com.telvitia.helper.DatabaseHelper;

public class CategoryProvider extends BaseProvider<CategoryEntity> {
  private static final int LIST_QUERY = 0;
  private static final int ITEM_QUERY = 1;
  private static final int INVALID_URI = -1;

  private static final String CATEGORY_PATH = "CategoryData";
  private static final String PARENT_ID_COLUMN = "parent_id";


  private Dao<CategoryEntity, Integer> categoryDao;
  private DatabaseHelper helper;
  private SQLiteDatabase readableDatabase;
  private SQLiteDatabase writableDatabase;
  private String tableName;

  @Override
  public boolean onCreate() {
    // Every field is assigned before super.onCreate() is called, so all of them are already set
    // when the base class's onCreate runs.
    categoryDao = CategoryDao.getDao(getContext());
    helper = CategoryDao.databaseHelper(getContext());
    readableDatabase = helper.getReadableDatabase();
    writableDatabase = helper.getWritableDatabase();
    // The table name comes from the ORMLite mapping of CategoryEntity, so the raw SQLite calls
    // below use the same table the DAO maps.
    tableName = DatabaseTableConfig.extractTableName(CategoryEntity.class);
    return super.onCreate();
  }

  @Override
  protected Dao<CategoryEntity, Integer> getDataAccessObject() {
    return categoryDao;
  }

  @Override
  protected String getAuthority() {
    return "com.telvitia.payporte.CATEGORY_PROVIDER";
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_QUERY", code = LIST_QUERY, mimeType = CATEGORY_PATH, path = CATEGORY_PATH)
  public Cursor getCategories(String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
    // No group-by or having clause is applied. A null projection returns every column, as
    // SQLiteDatabase.query defines.
    return readableDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  @QueryUriHandler(action = "com.telvitia.payporte.ACTION_BULK_INSERT", code = LIST_QUERY, mimeType = CATEGORY_PATH, path = CATEGORY_PATH)
  public int insertCategoryItems(ContentValues[] values) {
    // Example: for three values where the second is empty, replace is called twice, and the method
    // returns 2 if both calls succeed.
    int resultCount = 0;
    for (int counter = 0; counter < values.length; counter++)
    {
      // Null and empty ContentValues are skipped, not written.
      if (values[counter] != null && values[counter].size() != 0) {
        // replace overwrites any row with a clashing key instead of failing. The result counts
        // the rows written; a failed replace returns -1 and is not counted.
        if (writableDatabase.replace(tableName, null,
            values[counter]) != -1) {
          resultCount++;
        }
      }
    }
    return resultCount;
  }
}
