/*
 * Stores search terms in the SearchItem table and reads them back as suggestions.
 * insertSearchItems writes one row per call. getSearchItemCount reads the stored count for an
 * exact term. getSearchItemsList returns up to SELECT_SIZE terms that start with a prefix, highest
 * count first, and deleteAll empties the table.
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchItemLocalDao extends BaseLocalDao {

    private static final String TAG = "LocalSearchItemDao";

    /**
     * Row cap spliced into the LIMIT clause of getSearchItemsList.
     */
    private static int SELECT_SIZE = 10;

    public void insertSearchItems(MapEntity entity) throws DBException {
        ContentValues values = new ContentValues();

        // Key 1 supplies the count and key 3 the term; the date is the insert time in
        // milliseconds.
        values.put("count", entity.getString(1));
        values.put("date", new Date().getTime());
        values.put("searchTerm", entity.getString(3));
        insert("SearchItem", values);
        Log.d(TAG, "insert-----" + values.toString());
    }

    public int getSearchItemCount(String searchItem) {
        try {
            Cursor c = query("SearchItem",
                    "searchTerm", searchItem);
            c.moveToFirst();
            // With no matching row the method falls through and returns -1, which is also the
            // result when the query throws a DBException.
            if (c.getCount() != 0) {
                Log.d(TAG, "count-----" + c.getInt(1));
                int count = c.getInt(1);
                c.close();
                return count;
            }
            c.close();
        } catch (DBException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "count------1");
        return -1;
    }

    public List<MapEntity> getSearchItemsList(String searchTerm)
            throws DBException {

        String sql = "select * from SearchItem where searchTerm like ? order by count desc limit "
                + SELECT_SIZE;
        // Only a trailing wildcard is added, so "pu" matches "push up" but not "sit up".
        String[] selectionArgs = {searchTerm + "%"};
        Cursor c = querySql(sql, selectionArgs);

        List<MapEntity> list = new ArrayList<MapEntity>();
        if (c.moveToFirst()) {
            do {
                MapEntity e = new MapEntity();
                // Each result carries only the term, under key 3 as in insertSearchItems.
                e.setValue(3, c.getString(3));
                list.add(e);
            } while (c.moveToNext());
        }
        c.close();
        Log.d(TAG, "selectSearchItems-----size: " + list.size());

        return list;
    }

    public void deleteAll() throws DBException {
        getDBHandler().delete("SearchItem", null, null);
        Log.d(TAG, "deleteAll----");
    }
}
