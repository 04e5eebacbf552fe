package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is for processing routine data
 * 
 */
public class RoutineLocalDao extends BaseLocalDao {

	private static final String TAG = "RoutineLocalDao";
	/**
	 * Common data process object, referring to "WorkoutLocalDao" class
	 */
	private WorkoutLocalDao workoutDao = new WorkoutLocalDao();

	/**
	 * Default constructor
	 */
	public RoutineLocalDao() {

	}

	/**
	 * Insert routines into database. firstly check routine existence, if exist,
	 * don't insert, if not exist insert it
	 * 
	 * @param routinesList
	 *            routines with workouts inside list
	 * @throws DBException
	 */
	public void insertRoutineList(List<MapEntity> routinesList)
			throws DBException {
		for (Iterator<MapEntity> iterator = routinesList.iterator(); iterator
				.hasNext();) {
			MapEntity entity = iterator.next();
			// Routines are matched by name (key 5), so a second routine with an existing name is
			// silently dropped.
			if (!isExist(entity.getString(5))) {
				insertRoutine(entity);
			}
		}
	}

	/**
	 * Insert or update routines into database. firstly check routine existence,
	 * if exist, update it, if not exist insert it
	 * 
	 * @param routinesList
	 *            routines with workouts inside list
	 * @throws DBException
	 */
	public void insertOrUpdateRoutineList(List<MapEntity> routinesList)
			throws DBException {
		for (Iterator<MapEntity> iterator = routinesList.iterator(); iterator
				.hasNext();) {
			MapEntity entity = iterator.next();
			// Existing routines are found by name and only their nid is refreshed; their workout
			// relations are left as they are.
			if (!isExist(entity.getString(5))) {
				insertRoutine(entity);
			} else {
				updateRoutine(entity);
			}
		}
	}

	/**
	 * Get selected routine with workouts data
	 * 
	 * @param rid
	 *            selected routine id
	 * @return selected routine entity with workouts
	 */
	public MapEntity selectRoutineById(Long rid) {
		MapEntity routine = new MapEntity();
		// Database errors are printed and swallowed; the caller then gets an empty or partly
		// filled entity instead of an exception.
		try {
			Cursor cursor = query("Routine", "id", String.valueOf(rid));
			if (cursor.moveToFirst()) {
				routine.setValue(0, cursor.getInt(0));
				routine.setValue(1, cursor.getLong(1));
				routine.setValue(2, cursor.getInt(2));
				routine.setValue(3, cursor.getInt(3));
				routine.setValue(4, cursor.getInt(4));
				routine.setValue(5, cursor.getString(5));
				routine.setValue(6, cursor.getInt(6));
				routine.setValue(7, cursor.getInt(7));
				routine.setValue(8, cursor.getInt(8));
				routine.setValue(9, cursor.getInt(9));
				int routineId = cursor.getInt(0);
				List<MapEntity> workoutRelations = selectWorkoutRelationsByRoutineId(routineId);
				// Key 100 holds the full workout entities of the routine, not the raw relation
				// rows.
				routine.setValue(100, workoutRelations);
			}
			cursor.close();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return routine;
	}

	/**
	 * Insert a routine into database
	 * 
	 * @param routineMap
	 *            new inserting routine entity
	 * @throws DBException
	 */
	public Long insertRoutine(MapEntity routineMap) throws DBException {
		long current = new Date().getTime();
		ContentValues values = new ContentValues();
		// Missing date falls back to the current time; deleted, sync and schedule default to 2,
		// and the list queries treat deleted = 2 as a live routine.
		if (routineMap.containsKey(1)) {
			values.put("date",
					routineMap.getInt(1));
		} else {
			values.put("date", current);
		}
		if (routineMap.containsKey(2)) {
			values.put("deleted",
					routineMap.getInt(2));
		} else {
			values.put("deleted", 2);
		}
		if (routineMap.containsKey(3)) {
			values.put("eventId",
					routineMap.getInt(3));
		}
		if (routineMap.containsKey(4)) {
			values.put("modified",
					routineMap.getInt(4));
		}
		values.put("name", routineMap.getString(5));
		if (routineMap.containsKey(6)) {
			values.put("nid",
					routineMap.getInt(6));
		}
		if (routineMap.containsKey(7)) {
			values.put("sync",
					routineMap.getInt(7));
		} else {
			values.put("sync", 2);
		}
		if (routineMap.containsKey(8)) {
			values.put("userId",
					routineMap.getInt(8));
		}
		if (routineMap.containsKey(9)) {
			values.put("schedule",
					routineMap.getInt(9));
		} else {
			values.put("schedule", 2);
		}
		// The new row id is used as the foreign key for the relation rows below, so the routine
		// must be inserted first.
		long routineId = insert("Routine", values);

		// Workouts under key 100 are linked by their key 2 value, which is stored as workoutId.
		if (routineMap.containsKey(100)) {
			List<MapEntity> workoutList = (List<MapEntity>) routineMap
					.getValue(100);
			insertWorkoutRelations(routineId, workoutList);
		}
		Log.d(TAG, "insertRoutine===" + values.toString());
		return routineId;
	}

	/**
	 * Update a exist routine in the db
	 * 
	 * @param routineMap
	 *            new updating routine entity
	 * @throws DBException
	 */
	public void updateRoutine(MapEntity routineMap) throws DBException {
		ContentValues values = new ContentValues();
		if (routineMap.containsKey(6)) {
			values.put("nid",
					routineMap.getInt(6));
		}
		// The update matches on name, so every routine sharing that name is changed.
		String[] where = { routineMap.getString(5) };
		update("Routine", values, "name=?", where);
	}

	/**
	 * Check exist routine based on name by query database
	 * 
	 * @param name
	 *            routine name
	 * @return true or false
	 */
	public Boolean isExist(String name) throws DBException {
		// As in the hero lookup, the cursor is only probed for a first row.
		Cursor cursor = query("Routine", "name", name);
		boolean isExist = cursor.moveToFirst();
		cursor.close();
		return isExist;
	}

	/**
	 * Get routine which the selected workout belongs to
	 * 
	 * @param workoutNid
	 *            selected workout nid
	 * @return routine workout belongs to
	 */
	public MapEntity selectRoutine4Workout(String workoutNid)
			throws DBException {
		MapEntity entity = new MapEntity();
		// When a workout is in several routines only the first relation row found is used; column
		// 1 is read as the routine id.
		Cursor cursor = query("RoutineWorkoutRelation",
				"workoutId", workoutNid);
		if (cursor.moveToFirst()) {
			Long rid = cursor.getLong(1);
			entity = selectRoutineById(rid);
		}
		cursor.close();
		return entity;
	}

	/**
	 * Get saved routine list from database
	 * 
	 * @return routines with workout list
	 */
	public List<MapEntity> selectRoutines() throws DBException {

		String selections = "";
		String[] selectionArgs;
		// guest user logic
		if (!Session.isLogin()) {
			selections = "deleted = ? and userId is null";
			selectionArgs = new String[] { String.valueOf(2) };
		} else {
			selections = "deleted = ? and (userId is null or userId = ?)";
			selectionArgs = new String[] { String.valueOf(2),
					String.valueOf(Session.getUid()) };
		}

		Cursor cursor = query("Routine", selections, selectionArgs,
				"date DESC");

		List<MapEntity> routineList = new ArrayList<MapEntity>();
		if (cursor.moveToFirst()) {
			do {
				MapEntity routine = new MapEntity();

				routine.setValue(0, cursor.getInt(0));
				routine.setValue(1, cursor.getLong(1));
				routine.setValue(2, cursor.getInt(2));
				routine.setValue(3, cursor.getInt(3));
				routine.setValue(4, cursor.getInt(4));
				routine.setValue(5, cursor.getString(5));
				routine.setValue(6, cursor.getInt(6));
				routine.setValue(7, cursor.getInt(7));
				routine.setValue(8, cursor.getInt(8));
				routine.setValue(9, cursor.getInt(9));

				int routineId = cursor.getInt(0);
				List<MapEntity> workoutRelations = selectWorkoutRelationsByRoutineId(routineId);
				routine.setValue(100, workoutRelations);

				routineList.add(routine);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return routineList;
	}

	/**
	 * Batch inserting data of routine and workout relation
	 * 
	 * @param routineId
	 *            selected routine id
	 * @param workoutList
	 *            workout list inside routine
	 * @throws DBException
	 */
	public void insertWorkoutRelations(Long routineId,
			List<MapEntity> workoutList) throws DBException {
		// All relations from one call share the same createDate.
		Long current = new Date().getTime();
		for (Iterator<MapEntity> iterator = workoutList.iterator(); iterator
				.hasNext();) {
			MapEntity entity = iterator.next();
			ContentValues values = new ContentValues();
			values.put("routineId", routineId);
			values.put("workoutId",
					entity.getInt(2));
			values.put("createDate", current);
			insert("RoutineWorkoutRelation", values);
		}
	}

	/**
	 * Insert workout-routine relational data into database
	 * 
	 */
	public void insertWorkoutRelation(Long routineId, Long workoutId) {
		Long current = new Date().getTime();
		ContentValues values = new ContentValues();
		values.put("routineId", routineId);
		values.put("workoutId", workoutId);
		values.put("createDate", current);
		try {
			insert("RoutineWorkoutRelation", values);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Select workouts data by routine id
	 * 
	 */
	public List<MapEntity> selectWorkoutRelationsByRoutineId(int routineId)
			throws DBException {
		// The routine id is an int joined straight into the SQL; workouts are joined on nid,
		// newest first.
		String querySQL = "select Workout.* from Workout, RoutineWorkoutRelation "
				+ " where Workout.nid = RoutineWorkoutRelation.workoutId and RoutineWorkoutRelation.routineId = "
				+ routineId + " order by Workout.date desc";
		Cursor cursor = querySql(querySQL);
		List<MapEntity> workoutList = new ArrayList<MapEntity>();
		if (cursor.moveToFirst()) {
			do {
				MapEntity workout = new MapEntity();
				workout.setValue(0,
						cursor.getInt(0));
				workout.setValue(1,
						cursor.getString(1));
				workout.setValue(2,
						cursor.getString(2));
				workout.setValue(3, cursor.getString(3));
				workout.setValue(4,
						cursor.getInt(4));
				workout.setValue(5,
						cursor.getString(5));
				workout.setValue(6,
						cursor.getString(6));
				workout.setValue(7, cursor.getString(7));
				workout.setValue(8, cursor.getString(8));
				workout.setValue(9,
						cursor.getInt(9));
				workout.setValue(10, cursor.getInt(10));
				workout.setValue(11, cursor.getString(11));
				workout.setValue(12,
						cursor.getString(12));
				workout.setValue(13, cursor.getString(13));
				workout.setValue(14,
						cursor.getString(14));
				// Column 6 is the workout nid and column 12 its type; both drive the lookup of
				// related data.
				int nid = cursor.getInt(6);
				String type = cursor.getString(12);
				// select related data for each workout
				workoutDao.selectWorkoutRelations(nid, type, workout);
				workoutList.add(workout);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return workoutList;
	}
	

	public void deleteAll() throws DBException{
		getDBHandler().delete("Routine", null , null);
	}

	/**
	 * Get the number of rows of the given list type
	 * @param myRoutineType
	 * 			"1" routines, "2" routine workouts, otherwise synced workouts
	 * @return row count
	 * @throws DBException
	 */
	public int queryCount(String myRoutineType) throws DBException {
		String querySQL = "";
		if ("1".equals(myRoutineType)) {
			querySQL = "select * from Routine where Routine.deleted = "
					+ 2;
		} else if ("2".equals(myRoutineType)) {
			querySQL = "select * from Routine, RoutineWorkoutRelation "
					+ " where Routine.id = RoutineWorkoutRelation.routineId "
					+ " and Routine.deleted = "
					+ 2;
		} else {
			querySQL = "select * from Workout where Workout.sync = "
					+ 2;
		}
		
		String condition = "";
		// The "3" test is never true in the else branch, so Workout-only counts still get the
		// Routine.userId condition when myRoutineType is "3"; for other non-"1"/"2" values the
		// condition is also added.
		if (!"3".equals(myRoutineType)) {
			// login check
			if (!Session.isLogin()) {
				condition = " and Routine.userId is null ";
			} else {
				condition = " and (Routine.userId = " + Session.getUid()
					+ " OR Routine.userId is null)";
			}
		}
		querySQL += condition;
		Cursor cursor = querySql(querySQL);
		// Returns the number of rows; with type "2" that is one per routine-workout link, not per
		// routine.
		return cursor.getCount();
	}

	/**
	 * Get workouts of the saved routines from database
	 * 
	 * @param addedCondition
	 *            extra SQL condition appended to the query
	 * @return workout items with download size and routine id
	 */
	public List<MapEntity> selectWorkouts(String addedCondition)
			throws DBException {
		List<MapEntity> workoutList = new ArrayList<MapEntity>();
		String querySQL = "select Workout.*, Routine.id routineId from Routine, RoutineWorkoutRelation, Workout "
				+ " where Routine.id = RoutineWorkoutRelation.routineId "
				+ " and RoutineWorkoutRelation.workoutId = Workout.nid" + " and Routine.deleted = "
				+ 2;

		String condition = "";
		// login check
		if (!Session.isLogin()) {
			condition = " and Routine.userId is null ";
		} else {
			condition = " and (Routine.userId = " + Session.getUid()
					+ " OR Routine.userId is null)";
		}
		querySQL += condition;
		// addedCondition is appended as raw SQL after the user filter, so it must begin with " and
		// ..." and be built only from controlled values.
		querySQL += addedCondition;
		querySQL += " order by Workout.date DESC";
		Cursor cursor = querySql(querySQL);
		if (cursor.moveToFirst()) {
			do {
				MapEntity item = new MapEntity();
				MapEntity workout = new MapEntity();
				workout.setValue(0,
						cursor.getInt(0));
				workout.setValue(1,
						cursor.getString(1));
				workout.setValue(2,
						cursor.getString(2));
				workout.setValue(3, cursor.getString(3));
				workout.setValue(4,
						cursor.getInt(4));
				workout.setValue(5,
						cursor.getString(5));
				workout.setValue(6,
						cursor.getString(6));
				workout.setValue(7, cursor.getString(7));
				workout.setValue(8, cursor.getString(8));
				workout.setValue(9,
						cursor.getInt(9));
				workout.setValue(10, cursor.getInt(10));
				workout.setValue(11, cursor.getString(11));
				workout.setValue(12,
						cursor.getString(12));
				workout.setValue(13, cursor.getString(13));
				workout.setValue(14, cursor.getString(14));
				
				String type = cursor.getString(12);
				workoutDao.selectWorkoutRelations(cursor.getInt(6), type,
						workout);
				int done = 0;
				int size = 0;
				// size is 5 for video, 4 for other types, and for galleries 4 plus the count in
				// key 2 of the entity under key 102, e.g. a count of "6" gives 10. A non-numeric
				// count throws NumberFormatException.
				if ("video".equals(type)) {
					size = 5;
				} else if ("gallery".equals(type)) {
					size = Integer.valueOf(workout.getMapEntity(102)
									.getString(2)) + 4;
				} else {
					size = 4;

				}
				item.setValue(200, size);
				item.setValue(201, done);
				item.setValue(2, "");
				// Column 15 is the routineId alias added after Workout.*, which assumes Workout
				// has exactly 15 columns.
				item.setValue(0, cursor.getInt(15));
				item.setValue(100, workout);
				workoutList.add(item);
			} while (cursor.moveToNext());
		}
		return workoutList;
	}
	
	/**
	 * Select synched exercise list
	 * @return workoutList
	 * @throws DBException
	 */
	public List<MapEntity> selectSynched() throws DBException {
		List<MapEntity> workoutList = new ArrayList<MapEntity>();
		// Lists workouts with sync = 2 regardless of user or routine, newest first.
		String querySQL = "select Workout.* from Workout" + " where Workout.sync = "
				+ 2 + " order by Workout.date DESC";
		Cursor cursor = querySql(querySQL);
		if (cursor.moveToFirst()) {
			do {
				MapEntity item = new MapEntity();
				MapEntity workout = new MapEntity();
				workout.setValue(0,
						cursor.getInt(0));
				workout.setValue(1,
						cursor.getString(1));
				workout.setValue(2,
						cursor.getString(2));
				workout.setValue(3, cursor.getString(3));
				workout.setValue(4,
						cursor.getInt(4));
				workout.setValue(5,
						cursor.getString(5));
				workout.setValue(6,
						cursor.getString(6));
				workout.setValue(7, cursor.getString(7));
				workout.setValue(8, cursor.getString(8));
				workout.setValue(9,
						cursor.getInt(9));
				workout.setValue(10, cursor.getInt(10));
				workout.setValue(11, cursor.getString(11));
				workout.setValue(12,
						cursor.getString(12));
				workout.setValue(13, cursor.getString(13));
				workout.setValue(14, cursor.getString(14));
				
				String type = cursor.getString(12);
				workoutDao.selectWorkoutRelations(cursor.getInt(6), type,
						workout);
				item.setValue(2, "");
				item.setValue(100, workout);
				workoutList.add(item);
			} while (cursor.moveToNext());
		}
		return workoutList;
	}
	
	/**
	 * remove the workout-relation of the given workout
	 * @param workoutId
	 */
	public void deleteWorkoutRelation(int workoutId) throws DBException{
		String whereClause = "workoutId=?";
		String[] whereArgs = { String.valueOf(workoutId) };
		// Deletes this workout's links from all routines; the Workout row itself is kept.
		getDBHandler().delete("RoutineWorkoutRelation", whereClause, whereArgs);
	}

	
	/**
	 * remove all workout-relations of the given routine
	 * @param routineId
	 */
	public void deleteWorkoutRelationByRoutineId(int routineId) throws DBException{
		String whereClause = "routineId=? ";
		String[] whereArgs = { String.valueOf(routineId) };
		getDBHandler().delete("RoutineWorkoutRelation", whereClause, whereArgs);
	}
}
