/*
 * Lazily obtains an ORMLite DAO for AddressEntity from the DatabaseHelper singleton and caches it
 * in a static field shared by every caller.
 */
package com.telvitia.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.helper.DatabaseHelper;

import java.sql.SQLException;

public abstract class AddressDao  implements Dao<AddressEntity, Integer>{

	private static Dao<AddressEntity, Integer> dao 	= null;
	
	public static Dao<AddressEntity, Integer> getDao(Context context){
		if(dao == null){
			DatabaseHelper helper;

			try {				
				helper = databaseHelper(context);
				helper.getWritableDatabase();
				helper.getReadableDatabase();						
				dao = helper.getDao(AddressEntity.class);									
			} catch (SQLException e) {					
			}
		}
		// After the first success any context argument is ignored; a SQLException leaves the field
		// null, so null is returned and the next call retries.
		return dao;
	}
	
    public static DatabaseHelper databaseHelper(Context context) {
       return DatabaseHelper.getINSTANCE(context);
    }
}
