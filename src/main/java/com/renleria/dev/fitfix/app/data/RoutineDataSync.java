/*
 * Downloads routine lists as a JSON array and saves them through RoutineLocalDao. Each routine
 * becomes a MapEntity that carries its child workout ids and is stamped with the session uid. The
 * constructor sets the request parameters up front. syncDataWithJson parses the raw response text
 * itself before handing the array on, and updateDataToDB reports whether the save succeeded.
 */
package com.renleria.dev.fitfix.app.data;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineDataSync extends DefaultDataSync<JSONArray, List<MapEntity>> {
    private static final String URL = "lists";

    private RoutineLocalDao routineDao = new RoutineLocalDao();
    
    public RoutineDataSync(){
    	// Parameters are set at construction, so every request sent from this instance carries
    	// them.
    	setParams(buildParams(100));
    }
    
	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public List<MapEntity> parseJsonData(JSONArray json) {
		List<MapEntity> resultList = new ArrayList<MapEntity>();
		try {
			int count = json.length();
			for (int i = 0; i < count; i++) {
                MapEntity entity = new MapEntity();
				// There are no field checks here. A missing title, nid, date or children, or a nid
				// or date that is not an integer, throws and ends the loop; the routines parsed so
				// far are returned.
				JSONObject temp = json.getJSONObject(i);
				entity.setValue(5, temp.getString("title"));
				entity.setValue(6, temp.getInt("nid"));
				entity.setValue(1, temp.getInt("date"));
				// The uid is taken from the current session at parse time, not from the response.
				entity.setValue(8, Session.getUid());
				JSONArray workouts = temp.getJSONArray("children");
				int wc = workouts.length();
                List<MapEntity> workoutList = new ArrayList<MapEntity>();
				// Each child id becomes a MapEntity holding that id under key 2. For example,
				// children [12, 34] give a two-element list under key 100.
				for (int j = 0; j < wc; j++) {
                    MapEntity workout = new MapEntity();
					workout.setValue(2, workouts.getInt(j));
                    workoutList.add(workout);
				}
				entity.setValue(100, workoutList);
                resultList.add(entity);
			}
			return resultList;
		} catch (JSONException ex) {
			Loger.e(ex.getMessage());
		}
		return resultList;
	}

	@Override
	public void syncDataWithJson() {
        sendHttpGet(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The plain handler delivers text, so the parsing happens here. A body that is
                    // not a JSON array goes to handleHttpError with a fixed message and never
                    // reaches asyncHandleHttpSuccess.
                    JSONArray jsonArray = new JSONArray(json);
                    Loger.v(json);
                    asyncHandleHttpSuccess(jsonArray);
                } catch (JSONException e) {
                    Loger.e(e.getMessage());
                    handleHttpError(e, "Can't parse routine json.");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                handleHttpError(throwable, s);
            }
        });

	}

	@Override
	public boolean updateDataToDB(List<MapEntity> data) {
		// The result is true only if insertOrUpdateRoutineList finishes without a DBException.
		boolean result = false;
		try {
	    	routineDao.insertOrUpdateRoutineList(data);
	    	result = true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for routines : " + e.getMessage());
		}
		return result;
	}

}
