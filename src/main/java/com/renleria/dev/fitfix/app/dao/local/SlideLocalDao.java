/*
 * Saves and loads, in the Slide table, the slides that belong to a content item identified by nid.
 * insertSlides writes a whole list at most once, using isExist as its guard. selectSlidesByNid
 * turns the rows for one nid back into entities, and deleteAll empties the table.
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class SlideLocalDao extends BaseLocalDao {

    public void insertSlides(List<MapEntity> slidesList) throws DBException {
        // An empty list writes nothing. Only the first slide's nid (key 1) is checked: if any
        // Slide row already has it, the whole list is skipped, so the slides in one call are
        // expected to share that nid.
        if ( !slidesList.isEmpty() ) {
            MapEntity slideEntity = slidesList.get(0);
            if ( !isExist(slideEntity.getString(1)) ) {
                for (MapEntity entity : slidesList) {
                    ContentValues values = new ContentValues();
                    // Entity keys 1 to 8 map to the columns in the order written here, and
                    // selectSlidesByNid reads them back under the same keys.
                    values.put("nid", entity.getInt(1));
                    values.put("body", entity.getString(2));
                    values.put("imageHeight", entity.getInt(3));
                    values.put("imageSource", entity.getString(4));
                    values.put("imageUrlString", entity.getString(5));
                    values.put("imageWidth", entity.getInt(6));
                    values.put("thumbnailUrlString", entity.getString(7));
                    values.put("title", entity.getString(8));
                    insert("Slide", values);
                }
            }
        }
    }

    public Boolean isExist(String id) throws DBException {
        // The nid arrives as text; insertSlides passes key 1 read as a string.
        Cursor c = query("Slide", "nid", id);
        // True when at least one row matches.
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public List<MapEntity> selectSlidesByNid(int nid) throws DBException {
        Cursor slidesCursor = query("Slide", "nid", String.valueOf(nid));
        List<MapEntity> slidesList = new ArrayList<MapEntity>();
        if (slidesCursor.moveToFirst()) {

            do {
                MapEntity slide = new MapEntity();
                // Key 0 holds column 0, which insertSlides never writes. Each row becomes one
                // entity, and no rows give an empty list.
                slide.setValue(0, slidesCursor.getInt(0));
                slide.setValue(1, slidesCursor.getInt(1));
                slide.setValue(2, slidesCursor.getString(2));
                slide.setValue(3, slidesCursor.getInt(3));
                slide.setValue(4, slidesCursor.getString(4));
                slide.setValue(5, slidesCursor.getString(5));
                slide.setValue(6, slidesCursor.getInt(6));
                slide.setValue(7, slidesCursor.getString(7));
                slide.setValue(8, slidesCursor.getString(8));
                slidesList.add(slide);

            } while (slidesCursor.moveToNext());
        }
        slidesCursor.close();
        return slidesList;
    }

    public void deleteAll() throws DBException {
        getDBHandler().delete("Slide", null, null);
    }
}
