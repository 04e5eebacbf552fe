/*
 * Downloads the fixed routines JSON array, turns each routine into a MapEntity holding its name
 * and a nested list of workout entities, and stores the whole list through
 * RoutineLocalDao.insertRoutineList. It relies on DefaultDataSync for the request, the background
 * parsing and the callback, and DataSyncManager sets no query parameters for it.
 */
package com.renleria.dev.fitfix.app.data;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRoutineDataSync extends DefaultDataSync<JSONArray,List<MapEntity>>{
	private static final String URL="http://www.media.example/static/mobile-app/channels/data/routines.json";
	
	private RoutineLocalDao routineDao;
	public DefaultRoutineDataSync(){
		routineDao = new RoutineLocalDao();
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public List<MapEntity> parseJsonData(JSONArray json) {
		List<MapEntity> resultList = new ArrayList<MapEntity>();
		// A JSONException stops parsing and returns the routines finished so far, so a malformed
		// third routine leaves a list of two.
		try{
			
			int count = json.length();
			for (int i=0;i< count;i++){
				JSONObject temp = json.getJSONObject(i);
				MapEntity entity = new MapEntity();
				entity.setValue(5, temp.getString("name"));
				// Each entry of "workouts" is read as an integer; [{"name":"A","workouts":[3,7]}]
				// yields one entity named A with two child entities holding 3 and 7 under key 2.
				JSONArray workouts = temp.getJSONArray("workouts");
				int workoutsCount = workouts.length();
				List<MapEntity> workoutList = new ArrayList<MapEntity>();
				for (int j =0;j<workoutsCount;j++){
					MapEntity workout = new MapEntity();
					workout.setValue(2, workouts.getInt(j));
					workoutList.add(workout);
				}
				entity.setValue(100, workoutList);
				
				resultList.add(entity);
			}
		}catch(JSONException ex){
			Loger.e(ex.getMessage());
		}
		return resultList;
	}

	@Override
	public void syncDataWithJson() {
		sendHttpGet(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray jsonArray) {
				asyncHandleHttpSuccess(jsonArray);
			}
			
			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				handleHttpError(throwable,errorResponse==null?"":errorResponse.toString());
			}
			
			@Override
			public void onFailure(Throwable throwable, String error) {
				handleHttpError(throwable,error);
			}
		});
	}

	@Override
	public boolean updateDataToDB(List<MapEntity> data) {
		// A DBException gives false, so the callback's failed() runs.
		boolean result = false;
		try {
			routineDao.insertRoutineList(data);
			result= true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for default routines : " + e.getMessage());
		}
		return result;
	}


}
