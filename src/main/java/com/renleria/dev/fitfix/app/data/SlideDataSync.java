/*
 * Fetches the slides of one post and stores them through SlideLocalDao; the post is named by a
 * required nid request parameter. convertToRequestParams refuses to build a request without that
 * nid. parseJsonData stamps the same nid onto every slide it builds from the JSON array, and
 * updateDataToDB saves the list and reports success. Network results go to asyncHandleHttpSuccess
 * or handleHttpError.
 */
package com.renleria.dev.fitfix.app.data;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renleria.dev.fitfix.app.dao.local.SlideLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideDataSync extends DefaultDataSync<JSONArray, List<MapEntity>> {

	/**
	 * Callers must put a non-empty value under this key before any request parameters are built.
	 */
	public static final String PARAMS_KEY_NID = "nid";
	
	private SlideLocalDao slideDao = new SlideLocalDao();
	
	@Override
	public String getUrl() {
		return "slides";
	}

	@Override
	protected RequestParams convertToRequestParams() {
		// Params that are missing, lack this key or hold an empty value all throw an unchecked
		// exception before the base class builds anything.
		if (mParams == null || !mParams.containsKey(PARAMS_KEY_NID) || TextUtils.isEmpty(mParams.get(PARAMS_KEY_NID))) {
			throw new RuntimeException("Parameter[" + PARAMS_KEY_NID + "] required");
		}
		return super.convertToRequestParams();
	}
	
	@Override
	public List<MapEntity> parseJsonData(JSONArray json) {
		List<MapEntity> resultList = new ArrayList<MapEntity>();
		// The nid comes from the request params, not from the response, so each slide is linked to
		// the post that was requested.
		String nid = mParams.get(PARAMS_KEY_NID);
        try {
           
            int count = json.length();
            for (int i = 0; i < count; i++) {
            	MapEntity entity = new MapEntity();
	            JSONObject temp = json.getJSONObject(i);
	            entity.setValue(1, nid);
	            // Title, body and image source are optional and default to empty strings.
	            entity.setValue(8, (temp.has("title") ? temp.getString("title") : ""));
	            entity.setValue(2, (temp.has("body") ? temp.getString("body") : ""));
	            entity.setValue(4, (temp.has("image_source") ? temp.getString("image_source") : ""));
                if(temp.has("images")){
                    // When "images" is present, both the "s" and "xl" sizes must exist, and xl
                    // must have its url, w and h. Any missing one throws and ends parsing,
                    // returning the slides built so far.
                    JSONObject imageJson = temp.getJSONObject("images");
                    JSONObject sImageJson = imageJson.getJSONObject("s");
                    JSONObject xlImageJson = imageJson.getJSONObject("xl");
                    entity.setValue(5, xlImageJson.getString("url"));
                    entity.setValue(6, xlImageJson.getInt("w"));
                    entity.setValue(3, xlImageJson.getInt("h"));
                    entity.setValue(7, sImageJson.getString("url"));
                }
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
        sendHttpGet(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                asyncHandleHttpSuccess(jsonArray);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // A null error object is passed on as an empty string.
                handleHttpError(throwable, errorResponse == null ? "" : errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                handleHttpError(throwable, s);
            }
        });
	}

	@Override
	public boolean updateDataToDB(List<MapEntity> data) {
		// The result is true only if insertSlides returns without a DBException.
		boolean result = false;
		try {
	    	slideDao.insertSlides(data);
	    	result = true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for slides : " + e.getMessage());
		}
		return result;
	}
}
