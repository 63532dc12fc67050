/*
 * Lazily obtains an ORMLite DAO for ProductEntity through DatabaseHelper.getINSTANCE and caches it
 * in a static field of its own, apart from ProductDao's field.
 */
package com.telvitia.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telvitia.dataEntity.ProductEntity;
import com.telvitia.helper.DatabaseHelper;

import java.sql.SQLException;

public abstract class TrendProductDao  implements Dao<ProductEntity, Integer>{

	private static Dao<ProductEntity, Integer> dao 	= null;
	
	public static Dao<ProductEntity, Integer> getDao(Context context){
		if(dao == null){
			DatabaseHelper helper;

			try {				
				helper = DatabaseHelper.getINSTANCE(context);
				helper.getWritableDatabase();
				helper.getReadableDatabase();						
				dao = helper.getDao(ProductEntity.class);									
			} catch (SQLException e) {					
			}
		}
		// A SQLException is swallowed, leaving the field null, so null is returned and the next
		// call retries.
		return dao;
	}
	
}
