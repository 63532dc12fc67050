/*
 * Opens the app's SQLite database through ORMLite and creates or recreates the entity tables.
 * onCreate builds every table on a fresh install. onUpgrade drops every table except the store
 * table and rebuilds them through onCreate, so cart, wishlist, user and the other rows are lost on
 * a version bump while store rows stay. getINSTANCE caches one helper obtained from ORMLite's
 * OpenHelperManager.
 */
package com.telvitia.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.dataEntity.CartEntity;
import com.telvitia.dataEntity.CategoryEntity;
import com.telvitia.dataEntity.LocationEntity;
import com.telvitia.dataEntity.ProductEntity;
import com.telvitia.dataEntity.SortEntity;
import com.telvitia.dataEntity.StoreEntity;
import com.telvitia.dataEntity.TrendItemEntity;
import com.telvitia.dataEntity.UserEntity;
import com.telvitia.dataEntity.WishlistProductEntity;
import com.telvitia.payporte.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file in android app directory
	private static final String		DATABASE_NAME			= "payporte_db";

	/**
	 * Raising this number makes SQLite call onUpgrade on existing installs.
	 */
	private static final int		DATABASE_VERSION		= 3;
	/**
	 * Raw resource holding ORMLite's table configuration, handed to the superclass constructor.
	 */
	private static final int		CONFIG_FILE					= R.raw.ormlite_config;

	private static DatabaseHelper	INSTANCE;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, CONFIG_FILE);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CartEntity.class);
			TableUtils.createTable(connectionSource, ProductEntity.class);
			TableUtils.createTable(connectionSource, UserEntity.class);
			TableUtils.createTable(connectionSource, WishlistProductEntity.class);
			TableUtils.createTable(connectionSource, AddressEntity.class);
			TableUtils.createTable(connectionSource, CategoryEntity.class);
			TableUtils.createTable(connectionSource, TrendItemEntity.class);
			// the store table is kept across upgrades, so it may already exist
			TableUtils.createTableIfNotExists(connectionSource, StoreEntity.class);
			TableUtils.createTable(connectionSource, SortEntity.class);
			TableUtils.createTable(connectionSource, LocationEntity.class);
		} catch (SQLException e) {
			// A failure is only printed: tables created before it remain, and the ones after it
			// are not created.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores a missing table instead of throwing, so the upgrade proceeds
			// from any older schema.
			TableUtils.dropTable(connectionSource, CartEntity.class, true);
			TableUtils.dropTable(connectionSource, WishlistProductEntity.class, true);
			TableUtils.dropTable(connectionSource, AddressEntity.class, true);
			TableUtils.dropTable(connectionSource, UserEntity.class, true);
			TableUtils.dropTable(connectionSource, ProductEntity.class, true);
			TableUtils.dropTable(connectionSource, CategoryEntity.class, true);
			TableUtils.dropTable(connectionSource, TrendItemEntity.class, true);
			TableUtils.dropTable(connectionSource, SortEntity.class, true);
			TableUtils.dropTable(connectionSource, LocationEntity.class, true);

			onCreate(database, connectionSource);
		} catch (SQLException e) {

		}
	}

	public static DatabaseHelper getINSTANCE(Context context) {
		if (INSTANCE == null) {
			// The result is kept in a static field, so later calls return the same helper whatever
			// context they pass.
			INSTANCE = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return INSTANCE;
	}

}
