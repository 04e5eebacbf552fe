/*
 * Stores the image URLs of a video, one row per nid, in the VideoImage table. VideoLocalDao writes
 * through insertVideoImage and reads through selectImageByNid when it loads a video.
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

public class VideoImageLocalDao extends BaseLocalDao {

    public void insertVideoImage(MapEntity videoImageEntity) throws DBException {

        ContentValues values = new ContentValues();
        // Keys 1 to 5 map to the columns written here, and selectImageByNid reads them back under
        // the same keys.
        values.put("largeImageUrl", videoImageEntity.getString(1));
        values.put("mediumImageUrl", videoImageEntity.getString(2));
        values.put("nid", videoImageEntity.getString(3));
        values.put("smallImageUrl", videoImageEntity.getString(4));
        values.put("xLargeImageUrl", videoImageEntity.getString(5));
        insert("VideoImage", values);
    }

    public MapEntity selectImageByNid(int nid) throws DBException {
        Cursor imageCursor = query("VideoImage", "nid", String.valueOf(nid));

        MapEntity image = new MapEntity();
        // Only the first matching row is read. With no row an empty entity is returned, never
        // null, so a caller that checks for null still receives an entity.
        if (imageCursor.moveToFirst()) {

            image.setValue(0, imageCursor.getInt(0));
            image.setValue(1, imageCursor.getString(1));
            image.setValue(2, imageCursor.getString(2));
            image.setValue(3, imageCursor.getString(3));
            image.setValue(4, imageCursor.getString(4));
            image.setValue(5, imageCursor.getString(5));
        }
        imageCursor.close();
        return image;
    }

    public void deleteAll() throws DBException {
        getDBHandler().delete("VideoImage", null, null);
    }
}
