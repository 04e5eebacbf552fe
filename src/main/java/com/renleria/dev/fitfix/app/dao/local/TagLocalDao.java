/*
 * Keeps the tags of content items in the Tag table. insertTags stores a list of tag entities,
 * selectTagsByNid returns the type "2" tags for one nid, and deleteAll clears the table.
 * WorkoutLocalDao also queries this table directly by tag name.
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TagLocalDao extends BaseLocalDao {

    /**
     * Tag 表格插入
     *
     * @param tagList
     * @throws DBException
     */
    public void insertTags(List<MapEntity> tagList) throws DBException {

        // Read once before the loop, so every row written by one call gets the same createDate in
        // milliseconds.
        long datetime = new Date().getTime();
        for (MapEntity tagEntity : tagList) {
            ContentValues values = new ContentValues();
            // The nid comes from key 5 and the type from key 4; key 3 of the input is not written.
            values.put("nid", tagEntity.getString(5));
            values.put("name", tagEntity.getString(1));
            values.put("displayName", tagEntity.getString(2));
            values.put("type", tagEntity.getString(4));
            values.put("createDate", datetime);
            insert("Tag", values);
        }

    }

    public List<MapEntity> selectTagsByNid(int nid) throws DBException {
        String sql = "select * from Tag where type = ? and nid = ?";
        // Only type "2" rows are returned, with the type bound as the text "2".
        String[] selectionArgs = {"2", String.valueOf(nid)};

        Cursor tagCursor = querySql(sql, selectionArgs);
        List<MapEntity> tagsList = new ArrayList<MapEntity>();
        if (tagCursor.moveToFirst()) {
            do {
                MapEntity tagEntity = new MapEntity();
                tagEntity.setValue(1, tagCursor.getString(1));
                tagEntity.setValue(2, tagCursor.getString(2));
                // Each key n holds column n; column 4, the type, is read as an int while the
                // others are read as strings.
                tagEntity.setValue(4, tagCursor.getInt(4));
                tagEntity.setValue(5, tagCursor.getString(5));
                tagEntity.setValue(3, tagCursor.getString(3));
                tagsList.add(tagEntity);
            } while (tagCursor.moveToNext());
        }
        tagCursor.close();
        return tagsList;

    }

    public void deleteAll() throws DBException {
        getDBHandler().delete("Tag", null, null);
    }

}
