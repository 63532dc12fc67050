/*
 * Lazily obtains an ORMLite DAO for WishlistProductEntity from the DatabaseHelper singleton and
 * caches it in a static field shared by every caller.
 */
package com.telvitia.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telvitia.dataEntity.WishlistProductEntity;
import com.telvitia.helper.DatabaseHelper;

import java.sql.SQLException;

public abstract class WishlistProductDao  implements Dao<WishlistProductEntity, Integer>{

	private static Dao<WishlistProductEntity, Integer> dao 	= null;
	
	public static Dao<WishlistProductEntity, Integer> getDao(Context context){
		if(dao == null){
			DatabaseHelper helper;

			try {				
				helper = databaseHelper(context);
				helper.getWritableDatabase();
				helper.getReadableDatabase();						
				dao = helper.getDao(WishlistProductEntity.class);									
			} catch (SQLException e) {					
				// The failure is only printed, so the field stays null, this call returns null and
				// the next call tries again; once set, later context arguments are ignored.
				e.printStackTrace();
			}
		}
		return dao;
	}
	
    public static DatabaseHelper databaseHelper(Context context) {
       return DatabaseHelper.getINSTANCE(context);
    }
}
