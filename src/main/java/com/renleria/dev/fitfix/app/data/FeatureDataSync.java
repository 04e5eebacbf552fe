/*
 * Fetches featured posts as a JSON array over HTTP, turns each post into a MapEntity and stores
 * the list through HeroImageLocalDao. It overrides the hooks of DefaultDataSync: getUrl names the
 * endpoint, and syncDataWithJson sends the GET. A successful array goes to asyncHandleHttpSuccess
 * and any error goes to handleHttpError. parseJsonData builds the entities, and updateDataToDB
 * writes them and reports whether that worked. Each entity holds scalar fields, two chains of
 * image URLs with size fallbacks, and a nested tag list under key 100.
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

public class FeatureDataSync extends DefaultDataSync<JSONArray, List<MapEntity>> {

    private static final String URL = "featured";

	/**
	 * Each sync object has its own DAO, and every updateDataToDB call on this instance writes
	 * through it.
	 */
	private HeroImageLocalDao heroImageDao = new HeroImageLocalDao();
	
	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public List<MapEntity> parseJsonData(JSONArray json) {
		// Posts are added here as they are parsed. If a JSONException occurs, the loop stops and
		// the catch returns the entities added before the bad item.
		List<MapEntity> resultList = new ArrayList<MapEntity>();
        try {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                JSONObject temp = json.getJSONObject(i);
                // required fields: nid, type, title, date
                if (!temp.has("nid") || !temp.has("type")
                        || !temp.has("title") || !temp.has("date")) {
                    // A post that lacks any of the four keys is skipped without logging, so the
                    // result can be shorter than the input array.
                    continue;
                }

                MapEntity entity = new MapEntity();
                entity.setValue(8,
                        temp.getString("nid"));

                // getString throws JSONException when "channel" is absent, and that ends the whole
                // parse. Only a present but empty value reaches the "unknown" fallback.
                String ch = temp.getString("channel");
                if (TextUtils.isEmpty(temp.getString("channel"))) {
                    ch = "unknown";
                    Loger.v("Nid " + temp.getString("nid")
                            + " is missing channel!");
                }
                entity.setValue(1, ch);

                entity.setValue(12,
                        temp.getString("title"));
                entity.setValue(13,
                        temp.getString("type"));
                entity.setValue(9,
                        temp.getString("date"));
                // An absent "url" key also throws, as with channel. An empty one is replaced by a
                // link that ends in the post's nid; for example, nid "42" gives a link ending in
                // "/42".
                String url = temp.getString("url");
                if (TextUtils.isEmpty(temp.getString("url"))) {
                    url = "http://posts.example/" + temp.getString("nid");
                }
                entity.setValue(14, url);

                // The heading is chosen in this order: an explicit "heading", then the first tag,
                // then the channel. The channel may already be the "unknown" placeholder.
                if (temp.has("heading")) {
                    entity.setValue(3,
                            temp.getString("heading"));
                } else if (temp.has("tags")
                        && temp.getJSONArray("tags").length() > 0) {
                    JSONArray jsonTags = temp.getJSONArray("tags");
                    entity.setValue(3,
                            jsonTags.getString(0));
                } else {
                    entity.setValue(3, ch);
                }
                // images: each larger size falls back to the next smaller one
                if (temp.has("images")) {
                    JSONObject images = temp.getJSONObject("images");
                    // If the images object is empty, none of keys 11, 7 and 5 is set at all.
                    if (images != null && images.length() > 0) {
                        // Key 11 starts empty so that the copies below always have a source. Keys
                        // 11, 7 and 5 form a chain: each larger size starts as a copy of the
                        // smaller one and is replaced only by a non-empty URL. For example, m "a",
                        // no l and xl "c" give 11 "a", 7 "a" and 5 "c".
                        entity.setValue(11, "");
                        if (images.has("m")) {
                            JSONObject sub = images.getJSONObject("m");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(
                                        11,
                                        sub.getString("url"));
                            }
                        }
                        entity.setValue(7,
                                entity.getString(11));
                        if (images.has("l")) {
                            JSONObject sub = images.getJSONObject("l");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(
                                        7,
                                        sub.getString("url"));
                            }
                        }
                        entity.setValue(5,
                                entity.getString(7));
                        if (images.has("xl")) {
                            JSONObject sub = images.getJSONObject("xl");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(
                                        5,
                                        sub.getString("url"));
                            }
                        }
                    }
                }

                // hero images
                if (temp.has("hero_images")) {
                    JSONObject images = temp.getJSONObject("hero_images");
                    if (images != null && images.length() > 0) {
                        // Hero images use the same chain over keys 10, 6 and 4. If only l is
                        // present, 10 stays empty and 6 and 4 both get the l URL.
                        entity.setValue(10, "");
                        if (images.has("m")) {
                            JSONObject sub = images.getJSONObject("m");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(
                                        10,
                                        sub.getString("url"));
                            }
                        }
                        entity.setValue(6,
                                entity.getString(10));
                        if (images.has("l")) {
                            JSONObject sub = images.getJSONObject("l");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(
                                        6,
                                        sub.getString("url"));
                            }
                        }
                        entity.setValue(4,
                                entity.getString(6));
                        if (images.has("xl")) {
                            JSONObject sub = images.getJSONObject("xl");
                            if (!TextUtils.isEmpty(sub.getString("url"))) {
                                entity.setValue(4,
                                        sub.getString("url"));
                            }
                        }
                    }
                }

                // Each tag string becomes its own MapEntity. It holds the same text under keys 2
                // and 1, the constant 1 under key 4 and the post's nid under key 5.
                // WorkoutDataSync puts 2 under key 4 instead.
                if (temp.has("tags")) {
                    List<MapEntity> tagslist = new ArrayList<MapEntity>();
                    JSONArray jsonTags = temp.getJSONArray("tags");
                    for (int k = 0; k < jsonTags.length(); k++) {
                        MapEntity tagMap = new MapEntity();
                        tagMap.setValue(2,
                                jsonTags.getString(k));
                        tagMap.setValue(1,
                                jsonTags.getString(k));
                        tagMap.setValue(4,
                                1);
                        tagMap.setValue(5,
                                temp.getString("nid"));
                        tagslist.add(tagMap);
                    }
                    // The list is stored only when "tags" exists. An empty tags array still stores
                    // an empty list.
                    entity.setValue(100, tagslist);
                }
				resultList.add(entity);
			}
			return resultList;
		} catch (JSONException ex) {
            // Only the message is logged, and the caller still gets the partial list.
            Loger.e(ex.getMessage());
		}
		return resultList;
	}

	@Override
	public void syncDataWithJson() {
        // Only an array response reaches asyncHandleHttpSuccess. Both failure forms go to
        // handleHttpError with the error body as text.
        sendHttpGet(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                asyncHandleHttpSuccess(jsonArray);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // A null error object is passed on as an empty string, not as null.
                handleHttpError(throwable,
                        errorResponse == null ? "" : errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                handleHttpError(throwable, s);
            }
        });
	}

	@Override
	public boolean updateDataToDB(List<MapEntity> data) {
		// The result is true only when insertHeros returns without a DBException. That exception
		// is logged; any other exception propagates to the caller.
		boolean result = false;
		try {
	    	heroImageDao.insertHeros(data);
	    	result = true;
		} catch (DBException e) {
			Loger.e("Failed to sync data for feature : " + e.getMessage());
		}
		return result;
	}

}
