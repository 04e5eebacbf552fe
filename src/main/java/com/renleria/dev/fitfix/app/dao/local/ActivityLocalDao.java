package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Local DAO for the Activity table: the recently viewed posts, nid in column 5 and the time last
 * viewed (epoch ms) in column 2.
 */
public class ActivityLocalDao extends BaseLocalDao {

    /**
     * Number of stored views of the nid; 0 when none or when the query fails.
     */
    public int getActivityItemCount(String nid) {
        int count = 0;
        try {
            // Each stored view of the nid is its own row, so the count is the number of rows.
            Cursor cursor = query("Activity", "nid", nid);
            count = cursor.getCount();
            cursor.close();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sets the time viewed of every row with the nid to now, in epoch ms; a failure is printed and
     * dropped.
     */
    public void updateActivityItemTime(String nid) {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        try {
            update("Activity", values, "nid = ?", new String[] { nid });
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys 1 to 6 go to the columns of the same index; returns the new row id.
     */
    public long insertActivity(MapEntity activity) throws DBException {
        ContentValues values = new ContentValues();
        values.put("extra1", activity.getString(1));
        // Key 2 is a time in ms, too large for getInt.
        values.put("date", activity.getString(2));
        values.put("extra3", activity.getString(3));
        values.put("extra4", activity.getString(4));
        values.put("nid", activity.getString(5));
        values.put("extra6", activity.getString(6));
        return insert("Activity", values);
    }

    /**
     * The viewed posts, newest view first, each as {2: time viewed in ms, 100: workout}. Posts
     * missing from the Workout table are skipped.
     */
    public List<MapEntity> selectActivities() throws DBException {
        WorkoutLocalDao workoutDao = new WorkoutLocalDao();
        List<MapEntity> list = new ArrayList<MapEntity>();
        // queryOrderBy needs the words ORDER BY in the clause.
        Cursor cursor = queryOrderBy("Activity", "ORDER BY date DESC");
        if (cursor.moveToFirst()) {
            do {
                // Column 5 is nid and column 2 is date, in the order of the table definition.
                MapEntity entity = workoutDao.selectWorkoutByNid4ListView(cursor.getString(5));
                if (!entity.isEmpty()) {
                    // Overwrites key 2 of the workout entity with the time viewed, as a string.
                    entity.setValue(2, cursor.getString(2));
                    list.add(entity);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
