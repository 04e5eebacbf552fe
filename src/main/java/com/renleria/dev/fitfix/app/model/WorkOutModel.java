/*
 * Wraps WorkoutLocalDao to read a workout by nid, filter workouts by tag names, count matching
 * tags and write a workout's sync state. Most methods catch DBException and return an empty entity
 * or 0; getLocalShareInfo passes the exception to its caller.
 */
package com.renleria.dev.fitfix.app.model;

import android.content.ContentValues;
import android.util.Log;

import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

public class WorkOutModel extends BaseModel {

	private static final String TAG = "WorkOutModel";

	public static final int TYPE_ALL = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_OTHER = 3;

	private WorkoutLocalDao workoutLocalDao;

	public WorkOutModel(){
		workoutLocalDao = new WorkoutLocalDao();
	}

	/**
	 * nid is parsed with Integer.valueOf, so a non-numeric nid throws NumberFormatException, which
	 * is not caught here.
	 */
	public MapEntity getWorkOutInfo(String nid) {
		MapEntity entity =  new MapEntity();
		try {
			entity = workoutLocalDao.selectWorkoutByNid(Integer.valueOf(nid));
		} catch (DBException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"workoutLocalDao====");
		return entity;
	}
	
	/**
	 * Writes both columns on each Workout row with this nid. For example, syncStatus 3 stores
	 * syncStatus 3 and sync 2, while 0, 1 or 2 store sync 1.
	 */
	public void updateSyncStatus(int syncStatus, String nid){
		ContentValues contentValues = new ContentValues();
		contentValues.put("syncStatus", syncStatus);
		// the sync flag is 2 while the workout is fully synced, 1 otherwise
		contentValues.put("sync", syncStatus == 3 ? 2 : 1);
		String[] whereArgs = {nid};
		try {
			workoutLocalDao.update("Workout", contentValues, "nid = ?", whereArgs);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in two steps: resolve the tag nids from the level names and time, then load the
	 * workouts carrying those tags. A DBException in either step leaves the empty entity.
	 */
	public MapEntity selectWorkOutsByTags(String lev1Name, String lev2Name, String time){
		MapEntity entity = new MapEntity();
		try {
			List<String> tagNids = workoutLocalDao.selectTagNids(lev1Name, lev2Name, time);
			Log.d(TAG, "==" + tagNids.size());
			entity = workoutLocalDao.selectWorkOutsByTags(tagNids);	
			Log.d(TAG,"====" + entity.toString());
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Counts the tag nids that match both level names, with no time filter (the empty string).
	 * Returns 0 when the DAO fails.
	 */
	public int getCategoryCount(String lev1Name, String lev2Name) {
		int categoryCount = 0;
		try {
			List<String> tagNids = workoutLocalDao.selectTagNids(lev1Name, lev2Name, "");
			categoryCount = tagNids.size();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return categoryCount;
	}
	
	public MapEntity getLocalShareInfo(String nid) throws DBException{
		return workoutLocalDao.getLocalShareInfo(nid);
	}
}
