/*
 * Connects the routine screens to the local routine store and to the server's "list" endpoint. The
 * read methods wrap RoutineLocalDao queries and return an empty list or entity when a DBException
 * is thrown. The network methods chain asynchronously. addRoutine posts a new list, stores it
 * locally and, when a workout nid is given, unlinks that workout locally and hands off to
 * movePostToRoutine. removePostFromRoutine first empties the previous list on the server, then
 * makes the same hand-off. movePostToRoutine writes the local routine–workout link only after the
 * server accepts its PUT, and only then calls the caller's callback.
 */
package com.renleria.dev.fitfix.app.model;

import android.content.ContentValues;
import android.util.Log;

import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.http.AuthJsonHttpResponseHandler;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRoutinesModel extends BaseModel {
	private static final String TAG = "MyRoutinesModel";

    /**
     * The type strings select the query in getListInfo and are passed to queryCount in
     * getRoutineCount. The *_COUNT ints are the keys of the entity that getRoutineCount returns.
     */
    public static final String MY_ROUTINE_TYPE_KEY = "MY_ROUTINE_TYPE" ;
	public static final String MY_ROUTINE_TYPE_ROUTINE = "1" ;
	public static final int ROUTINE_COUNT = 1 ;
	public static final int SYNCHED_COUNT = 3 ;

	public static final String MY_ROUTINE_TYPE_WORKOUT = "2" ;
	public static final int WORKOUT_COUNT = 2 ;
	
  public static final String MY_ROUTINE_TYPE_SYNCHED = "3" ;
	public static final int ROUTINE_NAME = 1;
	public static final int ROUTINE_IMG = 2;

	/**
	 * Created in the constructor and used for every local read and write in this class, including
	 * those made inside the HTTP handlers.
	 */
	private RoutineLocalDao routineLocalDao;

	public MyRoutinesModel(){
		routineLocalDao = new RoutineLocalDao();
	}

	public List<MapEntity> getRoutines(String uid) {
		Log.d(TAG, "getRountines==== " + uid);
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		try {
			entitys = routineLocalDao.selectRoutines();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entitys;
	}

	/**
	 * A DBException leaves the fresh empty MapEntity as the result, so callers never see the DAO's
	 * exception.
	 */
	public MapEntity selectRoutine4Workout(String workoutNid){
		MapEntity entity = new MapEntity();
		try {
			entity = routineLocalDao.selectRoutine4Workout(workoutNid);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Type "1" reads routines, "2" reads workouts and any other value reads the synced list. A
	 * DBException leaves the empty list created below.
	 */
	public List<MapEntity> getListInfo(final String myRoutineType) {
		Log.d(TAG, "myRoutineType==== " + myRoutineType);
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		try {
			if (MY_ROUTINE_TYPE_ROUTINE.equals(myRoutineType)) {
				entitys = routineLocalDao.selectRoutines();
				// A blank entity is placed at position 0, so the routine list has one more entry
				// than the DAO returned; for example, 3 stored routines give 4 entries.
				MapEntity routine0 = new MapEntity();
				entitys.add(0,routine0);
			} else if (MY_ROUTINE_TYPE_WORKOUT.equals(myRoutineType)) {
				// The empty string adds no extra condition to the workout query, unlike
				// getRoutinesDetailListInfo, which passes an id filter.
				entitys = routineLocalDao.selectWorkouts("");
			}
			else {
	      // Any other type, including MY_ROUTINE_TYPE_SYNCHED and null, reads the synced list.
	      entitys = routineLocalDao.selectSynched();      
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "MyRoutinesModel.getListInfo====");
		return entitys;
	}

    /**
     * Stores the routine name under key 5, the nid under key 6 and the user id under key 8, the
     * same keys addRoutine uses. It then attaches one workout, with its nid under key 2, in a list
     * under key 100.
     */
    public void insertRoutine(String routineName, Long nid, Long userId, Long workOutNId) {
        MapEntity entity = new MapEntity();
        entity.setValue(5, routineName);
        entity.setValue(6, nid);
        entity.setValue(8, userId);
        List<MapEntity> workoutList = new ArrayList<MapEntity>();
        MapEntity workOutEntity = new MapEntity();
        workOutEntity.setValue(2,
                workOutNId);
        workoutList.add(workOutEntity);
        // workouts to be linked to the new routine
        entity.setValue(100, workoutList);
        try {
            routineLocalDao.insertRoutine(entity);
            Log.d(TAG, "insertRoutine: " + entity.toString());
            Log.d(TAG,
                    "insertRoutineRelation: " + workOutEntity.toString());
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

	public void insertWorkoutRelation(Long routineId, Long workOutId) {
		routineLocalDao.insertWorkoutRelation(routineId, workOutId);
		Log.d(TAG, "insertWorkoutRelation:======== " + routineId + ", " + workOutId);
	}

	/**
	 * Updates the Routine row whose id matches. The id is bound as a "?" argument instead of being
	 * written into the SQL text.
	 */
	public void updateRoutine(int id, ContentValues contentValues) {
		Log.d(TAG, "updateRoutine==== ");
		String[] params = {String.valueOf(id)};
		try {
			routineLocalDao.update("Routine", contentValues, "id = ? ", params);
		} catch (DBException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "update-----" + contentValues.toString());
	}
	
	/**
	 * Fills keys 1, 2 and 3 in that order. If a DBException is thrown partway, the keys after the
	 * failing query stay unset.
	 */
	public MapEntity getRoutineCount() {
		MapEntity entity = new MapEntity();
	    try {
	    	entity.setValue(ROUTINE_COUNT, routineLocalDao.queryCount(MY_ROUTINE_TYPE_ROUTINE));
	    	entity.setValue(WORKOUT_COUNT, routineLocalDao.queryCount(MY_ROUTINE_TYPE_WORKOUT));
	    	entity.setValue(SYNCHED_COUNT, routineLocalDao.queryCount(MY_ROUTINE_TYPE_SYNCHED));
	    } catch (DBException e) {
	      e.printStackTrace();
	    }
	    return entity;
	}
	
	public List<MapEntity> getRoutinesDetailListInfo(int id) {
		Log.d(TAG, "getRoutinesDetailListInfo==== " + id);
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		// The DAO appends this fragment to its query. Because id is an int, the fragment holds
		// only digits; for example, id 7 gives " and Routine.id = 7".
		String addedCondition = " and Routine.id = " + id;
		try {
			entitys = routineLocalDao.selectWorkouts(addedCondition);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entitys;
	}
	
	public void deleteWorkoutRelation(int workoutId) {
		try {
            routineLocalDao.deleteWorkoutRelation(workoutId);
            Log.d(TAG, "deleteWorkoutRelation:======== " + workoutId);
        } catch (DBException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Posts the title to "list", then stores the server's nid and title locally with the given
	 * sync value and the session uid.
	 */
	public void addRoutine(final String title, final DataFetcherCallback<MapEntity> callBack, final String workOutNid, final int sync) {
	    JSONObject params = new JSONObject();
	    try {
	    	    params.put("title", title);
	    } catch (JSONException e) {
	      Loger.e(e.getMessage());
	    }
	    
        HttpHelper.postWithJson("list", params, new AuthJsonHttpResponseHandler() {
          
          @Override
          public void onSuccess(JSONObject json) {
              System.out.println(json.toString());
              MapEntity entity = new MapEntity();
              try {
                // Keys 6 and 5 hold the server nid and title. removePostFromRoutine later reads
                // the title back from key 5.
                entity.setValue(6, json.getString("nid"));
                entity.setValue(5, json.getString("title"));
                entity.setValue(7, sync);
                entity.setValue(8, Session.getUid());
                // rid, the new local row id, is the routine that movePostToRoutine links the
                // workout to.
                Long rid = routineLocalDao.insertRoutine(entity);
                // With an empty workOutNid, the new entity goes straight to the callback.
                // Otherwise the workout's old local link is dropped first, and the callback is
                // reached through movePostToRoutine.
                if(!"".equals(workOutNid)){
                	deleteWorkoutRelation(Integer.valueOf(workOutNid));
                	movePostToRoutine(title, workOutNid, entity.getString(6), rid, callBack);
                }else{
                	callBack.onSuccess(entity);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (DBException e) {
                e.printStackTrace();
              }
          }

          // This handler only prints the error; the callback is not called here.
          @Override
          public void onFailure(Throwable throwable, JSONObject errorResponse) {
              super.onFailure(throwable, errorResponse);
              System.out.println(errorResponse.toString());
          }
      });
    }
	
	/**
	 * Sends the previous routine, under its own stored title, an empty "nids" (the server keeps
	 * its posts), then drops the local link and moves the workout into the target routine, title.
	 */
	public void removePostFromRoutine(String title, final String workoutNid, final String preRoutineNid, final String preRoutineId, final String routineNid, final Long routineId, final DataFetcherCallback<MapEntity> callBack){
		JSONObject params = new JSONObject();
		
		try {
		      // The title sent is the one stored locally for preRoutineId, not the title
		      // parameter, which is passed on to the target routine.
		      params.put("title", routineLocalDao.selectRoutineById(Long.valueOf(preRoutineId)).getString(5));
		      params.put("nids", new JSONArray());
	    } catch (JSONException e) {
	      Loger.e(e.getMessage());
	    }
		
		
		HttpHelper.putWithJson("list/" + preRoutineNid, params, new AuthJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
                System.out.println(json.toString());
                // The local link is dropped only after the server accepts the emptied list, and
                // the move to the target starts after that.
                deleteWorkoutRelation(Integer.valueOf(workoutNid));
                movePostToRoutine(title, workoutNid, routineNid, routineId, callBack);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                System.out.println(errorResponse.toString());
            }
        });
	}
	
	/**
	 * Sends a PUT to list/routineNid with the title and a one-element nids array holding the
	 * workout nid as an int; for example, workoutNid "42" sends nids [42]. The nid must parse as
	 * an integer.
	 */
	public void movePostToRoutine(String title, final String workoutNid, final String routineNid, final Long rid, final DataFetcherCallback<MapEntity> callBack){
		JSONObject params = new JSONObject();
		
		try {
		      params.put("title", title);
		      params.put("nids", new JSONArray().put(Integer.valueOf(workoutNid)));
	    } catch (JSONException e) {
	      Loger.e(e.getMessage());
	    }
		
		
		HttpHelper.putWithJson("list/" + routineNid, params, new AuthJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
            	MapEntity entity = new MapEntity();
                System.out.println(json.toString());
                // The local link is written only after the server succeeds, so the local and
                // server data are not changed when the PUT fails.
                insertWorkoutRelation(rid, Long.valueOf(workoutNid));
            	callBack.onSuccess(entity);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                System.out.println(errorResponse.toString());
            }
        });
	}

    /**
     * Deletes list/routineNid on the server. On success it removes all local workout links for
     * routineId.
     */
    public void deletePostToRoutine(final int routineId, final String routineNid, final DataFetcherCallback<MapEntity> callBack){
        HttpHelper.deleteWithJson("list/" + routineNid, new AuthJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
                MapEntity entity = new MapEntity();
                System.out.println(json.toString());
                try {
                    routineLocalDao.deleteWorkoutRelationByRoutineId(Integer.valueOf(routineId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (DBException e) {
                    e.printStackTrace();
                }
                // Success is reported even if the local delete threw, because both exceptions are
                // caught above.
                callBack.onSuccess(entity);
            }

            // Unlike the other handlers in this class, this one forwards the failure to the
            // callback as the error body's string.
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                System.out.println(errorResponse.toString());
                callBack.onFailure(errorResponse.toString());
            }
        });
    }

}
