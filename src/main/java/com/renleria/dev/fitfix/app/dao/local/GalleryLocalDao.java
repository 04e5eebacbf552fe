package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

/**
 * Local DAO for the Gallery table: a gallery post's nid (key 1) and slide count (key 2).
 */
public class GalleryLocalDao extends BaseLocalDao {

    public void insertGallery(MapEntity gallery) throws DBException {
        ContentValues values = new ContentValues();
        values.put("nid", gallery.getString(1));
        values.put("slideCount", gallery.getString(2));
        insert("Gallery", values);
    }

    /**
     * Returns null when no gallery has the nid.
     */
    public MapEntity selectGalleryByNid(int nid) throws DBException {
        // The nid is bound as text; the INTEGER affinity of the column makes it compare as a
        // number.
        Cursor cursor = query("Gallery", "nid", String.valueOf(nid));
        MapEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = new MapEntity();
            // Key 0 holds the row id; nid and slide count are copied as strings.
            entity.setValue(0, cursor.getInt(0));
            entity.setValue(1, cursor.getString(1));
            entity.setValue(2, cursor.getString(2));
        }
        cursor.close();
        return entity;
    }

    /**
     * Removes every gallery row.
     */
    public void deleteAll() throws DBException {
        getDBHandler().delete("Gallery", null, null);
    }
}
