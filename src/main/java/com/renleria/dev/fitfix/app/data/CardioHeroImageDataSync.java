/*
 * Fetches one post object from the "post" endpoint and flattens it into a single MapEntity:
 * identity fields, a heading, three sizes each of post and hero image URLs, and a nested list of
 * tag entities, which HeroImageLocalDao.insertHero then stores. Parsing and storing run in
 * DefaultDataSync's background task after the GET from syncDataWithJson succeeds, and no request
 * parameters are required.
 */
package com.renleria.dev.fitfix.app.data;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardioHeroImageDataSync extends
		DefaultDataSync<JSONObject, MapEntity> {
	
	private static final String URL = "post";
	private HeroImageLocalDao heroImageDao;
	
	public CardioHeroImageDataSync(){
		heroImageDao = new HeroImageLocalDao();
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public MapEntity parseJsonData(JSONObject json) {
		MapEntity entity = new MapEntity();		
		try {
			
			JSONObject temp = json;
			// If any of nid, type, title or date is missing, the entity comes back empty and is
			// still passed on to be stored.
			if (!temp.has("nid") || !temp.has("type") || !temp.has("title")
					|| !temp.has("date"))
				return entity;
			
			entity.setValue(8, temp.getString("nid"));
			// getString throws when "channel" is absent, so that case lands in the catch below and
			// returns an entity holding only the nid; only an empty channel falls back to
			// "unknown".
			String channelName = temp.getString("channel");
			if (TextUtils.isEmpty(temp.getString("channel"))){
				channelName = "unknown";
				Loger.v("Nid "+ temp.getString("nid") + " is missing channel!");
			}
			entity.setValue(1,
					channelName);
			entity.setValue(12,
					temp.getString("title"));
			entity.setValue(13,
					temp.getString("type"));
			entity.setValue(9,
					temp.getString("date"));
			String url = temp.getString("url");
			// An empty url is replaced by a fixed media base followed by the nid.
			if (TextUtils.isEmpty(temp.getString("url"))){
				url = "http://media.example/"+temp.getString("nid");
			}
			entity.setValue(14,url);
			// Key 3 takes the heading if present, otherwise the first tag, otherwise the channel
			// name; a post with tags ["run","hiit"] and no heading gets "run".
			if (temp.has("heading")){
				entity.setValue(3,
						temp.getString("heading"));
			}else if(temp.has("tags") && temp.getJSONArray("tags").length() >0){
				 JSONArray jsonTags = temp.getJSONArray("tags");
				entity.setValue(3,
						jsonTags.getString(0));
			}else{
				entity.setValue(3,
						channelName);
			}
			
			/*
			 * post images
			 */
			if (temp.has("images")) {
				JSONObject images = temp.getJSONObject("images");
				if (images != null && images.length() > 0) {
					// Each size starts as a copy of the next smaller one and is overwritten only
					// by a non-empty URL of its own. With only "m" set, keys 11, 7 and 5 all hold
					// that URL; with only "xl", keys 11 and 7 stay empty and key 5 gets it. Key 11
					// is seeded with "" so the copy below has a value to read.
					entity.setValue(11, "");
					if (images.has("m")) {
						JSONObject obj = images.getJSONObject("m");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(11,
									obj.getString("url"));
						}
					}

					entity.setValue(7,
							entity.getString(11));
					if (images.has("l")) {
						JSONObject obj = images.getJSONObject("l");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(7,
									obj.getString("url"));
						}
					}

					entity.setValue(5,
							entity.getString(7));
					if (images.has("xl")) {
						JSONObject obj = images.getJSONObject("xl");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(5,
									obj.getString("url"));
						}
					}
				}
			}

			/*
			 * hero image
			 */
			if (temp.has("hero_images")) {
				JSONObject heroImages = temp.getJSONObject("hero_images");
				if (heroImages != null && heroImages.length() > 0) {
					// The same cascade as for the post images, writing the m, l and xl URLs into
					// keys 10, 6 and 4.
					entity.setValue(10, "");
					if (heroImages.has("m")) {
						JSONObject obj = heroImages.getJSONObject("m");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(10,
									obj.getString("url"));
						}
					}

					entity.setValue(6,
							entity.getString(10));
					if (heroImages.has("l")) {
						JSONObject obj = heroImages.getJSONObject("l");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(6,
									obj.getString("url"));
						}
					}

					entity.setValue(4,
							entity.getString(6));
					if (heroImages.has("xl")) {
						JSONObject obj = heroImages.getJSONObject("xl");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							entity.setValue(4,
									obj.getString("url"));
						}
					}
				}
			}

			/*
			 * tags
			 */
			if (temp.has("tags")){
				List<MapEntity> tagslist = new ArrayList<MapEntity>();
				 JSONArray jsonTags = temp.getJSONArray("tags");
				 for (int j=0;j< jsonTags.length();j++){
					// Each tag becomes its own entity, with the tag text under keys 1 and 2, the
					// constant 1 under key 4 and this post's nid under key 5.
					MapEntity tagMap = new MapEntity();
					tagMap.setValue(2, jsonTags.getString(j));
					tagMap.setValue(1, jsonTags.getString(j));
					tagMap.setValue(4, 1);
					tagMap.setValue(5, temp.getString("nid"));
					tagslist.add(tagMap);
				 }
				 entity.setValue(100, tagslist);
			}
		} catch (JSONException ex) {
			Loger.e(ex.getMessage());
		}
		return entity;
	}

	@Override
	public void syncDataWithJson() {
		sendHttpGet(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				asyncHandleHttpSuccess(jsonObject);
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
	public boolean updateDataToDB(MapEntity data) {
		// A DBException returns false, which DefaultDataSync reports through failed().
		boolean result = false;
		try {
			heroImageDao.insertHero(data);
			result= true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for feature : " + e.getMessage());
		}
		return result;
	}

	

	
}
