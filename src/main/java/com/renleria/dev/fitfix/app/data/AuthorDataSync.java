/*
 * Fetches author records from the "author" endpoint for the ids passed under the "uids" parameter,
 * turns each element of the returned JSON array into a MapEntity and writes the list through
 * AuthorLocalDao. DefaultDataSync sets the order: syncDataWithJson sends the GET, the success
 * handler parses and stores off the UI thread, and the callback then receives success or failure.
 */
package com.renleria.dev.fitfix.app.data;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renleria.dev.fitfix.app.dao.local.AuthorLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDataSync extends DefaultDataSync<JSONArray, List<MapEntity>> {
	
	public static final String PARAMS_KEY_UIDS = "uids";

	private AuthorLocalDao authorDao;
	
	public AuthorDataSync(){
		authorDao = new AuthorLocalDao();
	}

	@Override
	public String getUrl() {
		return "author";
	}

	@Override
	protected RequestParams convertToRequestParams() {
		// This check runs inside sendHttpGet after the job is already marked as syncing, so a
		// missing or empty uids value throws out of syncDataWithJson before any request is sent.
		if (mParams == null || !mParams.containsKey(PARAMS_KEY_UIDS)
				|| TextUtils.isEmpty(mParams.get(PARAMS_KEY_UIDS))) {
			throw new RuntimeException("Parameter[uids] required");
		}
		return super.convertToRequestParams();
	}

	@Override
	public List<MapEntity> parseJsonData(JSONArray json) {
		List<MapEntity> resultList = new ArrayList<MapEntity>();
		// A JSONException, such as an element lacking "avatar_url", ends the loop, and the entries
		// parsed so far are returned; a bad third element leaves a list of two.
		try {

			int count = json.length();
			for (int i = 0; i < count; i++) {
				JSONObject temp = json.getJSONObject(i);
				MapEntity entity = new MapEntity();
				entity.setValue(1, temp.getInt("uid"));
				entity.setValue(2, temp.getString("name"));
				entity.setValue(3,
						temp.getString("avatar_url"));
				resultList.add(entity);
			}
		} catch (JSONException ex) {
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
		boolean result = false;
		// A DBException yields false, which DefaultDataSync turns into a failed() callback.
		try {
			authorDao.insertAuthors(data);
			result= true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for authors : " + e.getMessage());
		}
		return result;
	}
	
}
