package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is for processing hero images
 * 
 */
public class HeroImageLocalDao extends BaseLocalDao {

	private TagLocalDao tagDao = new TagLocalDao();

	/**
	 * Constructor
	 */
	public HeroImageLocalDao() {
		
	}
	
	/**
	 * Insert Hero into database
	 * 
	 * @param heroImage
	 *            hero image entity to be inserted
	 * @throws DBException
	 */
	public void insertHero(MapEntity heroImage) throws DBException {
		// Nid (key 8) is the dedup key: a hero whose nid is already stored is skipped entirely,
		// including its tags, so later calls never refresh an existing row.
		if (!isExist(heroImage.getString(8))) {
			ContentValues values = new ContentValues();
			values.put("channelName", heroImage.getString(1));
			// Key 2 of the input is ignored; downloadDate is stamped with the current time in
			// milliseconds since the epoch, and selectHeros reads it back as column 2.
			values.put("downloadDate", new Date().getTime());
			values.put("heading", heroImage.getString(3));
			values.put("largeImageUrlString", heroImage.getString(4));
			values.put("largeSquareImageUrlString", heroImage.getString(5));
			values.put("mediumImageUrlString", heroImage.getString(6));
			values.put("mediumSquareImageUrlString", heroImage.getString(7));
			values.put("nid", heroImage.getString(8));
			values.put("postingDate", heroImage.getString(9));
			values.put("smallImageUrlString", heroImage.getString(10));
			values.put("smallSquareImageUrlString", heroImage.getString(11));
			values.put("title", heroImage.getString(12));
			values.put("type", heroImage.getString(13));
			values.put("urlString", heroImage.getString(14));
			insert("HeroImage", values);
			// Tags travel under key 100 as a list of entities and are inserted only when the hero
			// itself was new.
			if (heroImage.containsKey(100)) {
				List<MapEntity> tagList = (List<MapEntity>) heroImage.getValue(100);
				tagDao.insertTags(tagList);
			}
		}
	}
	
	/**
	 * Insert Heros list into database
	 * 
	 * @param heroImageList
	 *            hero image list to be inserted
	 * @throws DBException
	 */
	public void insertHeros(List<MapEntity> heroImageList) throws DBException {
		// Each element goes through insertHero, so duplicates within the list or against the table
		// are skipped one by one.
		for (Iterator<MapEntity> it = heroImageList.iterator(); it.hasNext();) {
			MapEntity heroImage = it.next();
			insertHero(heroImage);
		}
	}
	
	/**
	 * Check exist Hero image based on nid by query database
	 * 
	 * @param nid
	 *            HeroImage nid
	 * @return true or false
	 */
	public Boolean isExist(String nid) throws DBException {
		// The cursor is only tested for a first row.
		Cursor cursor = query("HeroImage", "nid", nid);

		boolean bln = cursor.moveToFirst();
		cursor.close();
		return bln;
	}
	
	/**
	 * Get Hero image list from database in order postingDate DESC
	 * @return Hero Image list
	 * NOTICE:Maximal Count 20
	 */
	public List<MapEntity> selectHeros() throws DBException {
		// Only the 20 newest rows by postingDate are read; postingDate is stored as a string, so
		// the order is textual.
		Cursor cursor = queryOrderByLimit("HeroImage",
						"ORDER BY postingDate DESC", 20);
		List<MapEntity> heroList = new ArrayList<MapEntity>();
		if (cursor.moveToFirst()) {
			do {
				MapEntity heroImage = new MapEntity();
				// Cursor columns 1 to 14 are copied to the same map keys, matching the keys
				// insertHero reads; key 2 comes back as the download time in milliseconds.
				heroImage.setValue(1, cursor.getString(1));
				heroImage.setValue(2, cursor.getLong(2));
				heroImage.setValue(3, cursor.getString(3));
				heroImage.setValue(4, cursor.getString(4));
				heroImage.setValue(5,
										cursor.getString(5));
				heroImage.setValue(6, cursor.getString(6));
				heroImage.setValue(7,
										cursor.getString(7));
				heroImage.setValue (8, cursor.getString(8));
				heroImage.setValue(9, cursor.getString(9));
				heroImage.setValue(10, cursor.getString(10));
				heroImage.setValue(11,
										cursor.getString(11));
				heroImage.setValue(12, cursor.getString(12));
				heroImage.setValue(13, cursor.getString(13));
				heroImage.setValue(14, cursor.getString(14));
				heroList.add(heroImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return heroList;
	}

	
	/**
	 * Query hero by nid and return itself
	 * @param nid
	 * 			hero id
	 * @return Hero Image entity, empty when not found
	 */
	public MapEntity selectHeroImageByNid(int nid) throws DBException {
		// On no match the returned entity is empty rather than null, so callers must check keys
		// instead of null.
		Cursor cursor = query("HeroImage", "nid", String.valueOf(nid));
		MapEntity entity = new MapEntity();
		if (cursor.moveToFirst()) {
			entity.setValue(1, cursor.getString(1));
			entity.setValue(2, cursor.getLong(2));
			entity.setValue(3, cursor.getString(3));
			entity.setValue(4, cursor.getString(4));
			entity.setValue(5,
					cursor.getString(5));
			entity.setValue(6, cursor.getString(6));
			entity.setValue(7,
					cursor.getString(7));
			entity.setValue(8, cursor.getString(8));
			entity.setValue(9, cursor.getString(9));
			entity.setValue(10, cursor.getString(10));
			entity.setValue(11,
					cursor.getString(11));
			entity.setValue(12, cursor.getString(12));
			entity.setValue(13, cursor.getString(13));
			entity.setValue(14, cursor.getString(14));
		}
		cursor.close();
		return entity;
	}
	
	
	/**
	 * Get Hero image list from database in order postingDate DESC with tags
	 * @param tagsList
	 * 				tags list which user chose
	 * @return heros image list with tags
	 * NOTICE return max count : 10
	 */
	public List<MapEntity> selectHerosByTags(List<String> tagsList) throws DBException {
		// No chosen tag matches no hero.
		if (tagsList.isEmpty()) {
			return new ArrayList<MapEntity>();
		}
		StringBuffer heroSql = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Matches heroes that have at least one tag named in the list, using the Tag table's nid
		// link.
		heroSql.append("select * from HeroImage hi where hi.nid in ( ");
		heroSql.append("select distinct t.nid from Tag t where ");
		
		for(String tag : tagsList){
			// Only the stored name is lower-cased, so the given tags must already be lower case to
			// match; each tag is bound as a parameter.
			heroSql.append("LOWER(t.name) = ? OR ");
			args.add(tag);
		}
		// drop the trailing "OR "
		int or = heroSql.lastIndexOf("OR ");
		heroSql.delete(or, or + 3);
		// At most 10 heroes, newest postingDate first.
		heroSql.append(") ORDER BY hi.postingDate DESC limit 10");
	
		Cursor cursor = querySql(heroSql.toString(), args.toArray(new String[0]));
		List<MapEntity> heroList = new ArrayList<MapEntity>();
		if (cursor.moveToFirst()) {
			do {
				MapEntity heroImage = new MapEntity();
				heroImage.setValue(1, cursor.getString(1));
				heroImage.setValue(2, cursor.getLong(2));
				heroImage.setValue(3, cursor.getString(3));
				heroImage.setValue(4, cursor.getString(4));
				heroImage.setValue(5,
										cursor.getString(5));
				heroImage.setValue(6, cursor.getString(6));
				heroImage.setValue(7,
										cursor.getString(7));
				heroImage.setValue (8, cursor.getString(8));
				heroImage.setValue(9, cursor.getString(9));
				heroImage.setValue(10, cursor.getString(10));
				heroImage.setValue(11,
										cursor.getString(11));
				heroImage.setValue(12, cursor.getString(12));
				heroImage.setValue(13, cursor.getString(13));
				heroImage.setValue(14, cursor.getString(14));
				heroList.add(heroImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return heroList;
	}
	
	/**
	 * delete all hero images.
	 */
	public void deleteAll() throws DBException{
		// Removes every hero row; Tag rows are not touched here.
		getDBHandler().delete("HeroImage", null , null);
	}
}
