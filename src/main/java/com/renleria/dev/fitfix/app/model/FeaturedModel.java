/*
 * Reads all hero images from the local database for the featured list. It logs each call and
 * returns an empty list if the query fails.
 */
package com.renleria.dev.fitfix.app.model;

import android.util.Log;

import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class FeaturedModel extends BaseModel{

    private static final String TAG = "FeaturedModel";
	private HeroImageLocalDao localHeroImageDao;
	public FeaturedModel(){
		localHeroImageDao = new HeroImageLocalDao();
	}

	public List<MapEntity> getFeaturedList(){
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		try {
			// On DBException, the empty list created above is kept and returned.
			entitys = localHeroImageDao.selectHeros();
		} catch (DBException e) {
			e.printStackTrace();
		}
        Log.d(TAG, "getFeaturedList====");
		return entitys;
	}
}
