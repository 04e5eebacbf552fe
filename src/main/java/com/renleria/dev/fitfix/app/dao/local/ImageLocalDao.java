package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

/**
 * This class is for processing image data
 *
 */
public class ImageLocalDao extends BaseLocalDao {

	/**
	 * Default constructor
	 */
	public ImageLocalDao() {
		
	}

	/**
	 * Insert image information entity to local database
	 * @param map
	 * 			image map data entity
	 */
	public void insertImage(MapEntity map) throws DBException {
		
		ContentValues values = new ContentValues();
		// Input keys 1 to 5 map to these columns in this fixed order.
		values.put("largeImageUrl", map.getString(1));
		values.put("mediumImageUrl", map.getString(2));
		values.put("nid", map.getString(3));
		values.put("smallImageUrl", map.getString(4));
		values.put("xLargeImageUrl", map.getString(5));
		insert("Image", values);
		
	}
	
	/**
	 * Get image entity by its nid
	 */
	public MapEntity selectImageByNid(int nid) throws DBException {
		Cursor cursor = query("Image", "nid", String.valueOf(nid));
		// Unlike the hero lookup, this returns null when no image has the nid.
		MapEntity entity = null;
		if (cursor.moveToFirst()) {
				entity = new MapEntity();
				// Column 0 is read as an int, and columns 1 to 5 are copied to the same keys used
				// on insert.
				entity.setValue(0, cursor.getInt(0));
				entity.setValue(1, cursor.getString(1));
				entity.setValue(2, cursor.getString(2));
				entity.setValue(3, cursor.getString(3));
				entity.setValue(4, cursor.getString(4));
				entity.setValue(5, cursor.getString(5));
		}
		cursor.close();
		return entity;
	}
	
	/**
	 * delete all images.
	 */
	public void deleteAll() throws DBException{
		getDBHandler().delete("Image", null, null);
	}
}
