/*
 * Lazily obtains an ORMLite DAO for ProductEntity from the DatabaseHelper singleton and caches it
 * in a static field shared by every caller.
 */
package com.telvitia.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telvitia.dataEntity.ProductEntity;
import com.telvitia.helper.DatabaseHelper;

import java.sql.SQLException;

public abstract class ProductDao  implements Dao<ProductEntity, Integer>{

	private static Dao<ProductEntity, Integer> dao 	= null;
	
	public static Dao<ProductEntity, Integer> getDao(Context context){
		if(dao == null){
			DatabaseHelper helper;

			try {				
				helper = databaseHelper(context);
				helper.getWritableDatabase();
				helper.getReadableDatabase();						
				dao = helper.getDao(ProductEntity.class);									
			} catch (SQLException e) {					
			}
		}
		// Once cached, later context arguments are ignored; a SQLException leaves the field null,
		// so null comes back and the next call retries.
		return dao;
	}
	
    public static DatabaseHelper databaseHelper(Context context) {
       return DatabaseHelper.getINSTANCE(context);
    }
}
