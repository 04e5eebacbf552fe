/*
 * Fetches posts as a JSON array and stores them through WorkoutLocalDao. Each post becomes a
 * MapEntity with scalar fields plus nested maps for images, video or gallery details, and tags.
 * syncDataWithJson sends the GET and passes an array to asyncHandleHttpSuccess or any failure to
 * handleHttpError. parseJsonData does the conversion, and updateDataToDB writes the list and
 * reports success. The nested data sits under keys 100 to 103 of each post entity, and each nested
 * map also carries the post's nid.
 */
package com.renleria.dev.fitfix.app.data;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDataSync extends
        DefaultDataSync<JSONArray, List<MapEntity>> {

    private static final String URL = "posts";

    /**
     * Each sync object has its own DAO, and every updateDataToDB call on this instance writes
     * through it.
     */
    private WorkoutLocalDao workoutDao = new WorkoutLocalDao();

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public List<MapEntity> parseJsonData(JSONArray json) {
        // Posts are collected in input order. A JSONException stops the loop, and the method
        // returns the posts finished before it.
        List<MapEntity> resultList = new ArrayList<MapEntity>();
        try {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                JSONObject temp = json.getJSONObject(i);
                // required fields: nid, type, title, date
                if (!temp.has("nid") || !temp.has("type")
                        || !temp.has("title") || !temp.has("date")) {
                    // A post that lacks any of the four keys is skipped without logging, so the
                    // output can be shorter than the input.
                    continue;
                }
                MapEntity entity = new MapEntity();
                entity.setValue(6, temp.getString("nid"));
                // getString throws when "channel" is absent, which ends the whole parse. Only an
                // empty value becomes "unknown".
                String ch = temp.getString("channel");
                if (TextUtils.isEmpty(temp.getString("channel"))) {
                    ch = "unknown";
                    Loger.v("Nid " + temp.getString("nid")
                            + " is missing channel!");
                }
                entity.setValue(3, ch);
                entity.setValue(4, temp.getString("date"));
                // The heading is chosen in this order: an explicit "heading", then the first tag,
                // then the channel, which may be "unknown".
                if (temp.has("heading")) {
                    entity.setValue(5,
                            temp.getString("heading"));
                } else if (temp.has("tags")
                        && temp.getJSONArray("tags").length() > 0) {
                    JSONArray jsonTags = temp.getJSONArray("tags");
                    entity.setValue(5,
                            jsonTags.getString(0));
                } else {
                    entity.setValue(5, ch);
                }
                // Site, summary and body are read with getString and are therefore needed in
                // practice. A post lacking any of them ends the whole parse, not only that post.
                entity.setValue(7, temp.getString("site"));
                entity.setValue(8,
                        temp.getString("summary"));
                entity.setValue(11, temp.getString("title"));
                entity.setValue(12,
                        temp.getString("type"));
                // The author is optional and is stored as an empty string when absent.
                if (temp.has("author")) {
                    entity.setValue(1,
                            temp.getString("author"));
                } else {
                    entity.setValue(1, "");
                }
                entity.setValue(2, temp.getString("body"));
                // An absent "url" throws. An empty one is replaced by a link ending in the nid, so
                // nid "42" gives a link ending in "/42".
                String url = temp.getString("url");
                if (TextUtils.isEmpty(temp.getString("url"))) {
                    url = "http://posts.example/" + temp.getString("nid");
                }
                entity.setValue(13, url);
                // images: a missing "m" or "l" size falls back to "s" or "xl"
                if (temp.has("images")) {
                    // The sizes map to keys s 4, xl 5, m 2 and l 1, with the nid under 3. For
                    // example, if only s "a" and xl "d" are present, key 2 gets "a" and key 1 gets
                    // "d".
                    MapEntity imageMap = new MapEntity();
                    JSONObject jso = temp.getJSONObject("images");
                    if (jso.has("s")) {
                        JSONObject jsonSub = jso.getJSONObject("s");
                        imageMap.setValue(4,
                                jsonSub.getString("url"));
                    }
                    if (jso.has("xl")) {
                        JSONObject jsonSub = jso.getJSONObject("xl");
                        imageMap.setValue(5,
                                jsonSub.getString("url"));
                    }
                    if (jso.has("m")) {
                        JSONObject jsonSub = jso.getJSONObject("m");
                        imageMap.setValue(2,
                                jsonSub.getString("url"));
                    } else {
                        imageMap.setValue(2,
                                imageMap.getString(4));
                    }
                    if (jso.has("l")) {
                        JSONObject jsonSub = jso.getJSONObject("l");
                        imageMap.setValue(1,
                                jsonSub.getString("url"));
                    } else {
                        imageMap.setValue(1,
                                imageMap.getString(5));
                    }
                    imageMap.setValue(3, temp.getString("nid"));
                    entity.setValue(100, imageMap);
                }
                
                // temp.get returns the raw value, so only a string equal to "video" or "gallery"
                // selects one of these branches. Posts of any other type get neither map.
                if ("video".equals(temp.get("type"))) { 
                    MapEntity videoMap = new MapEntity();
                    // A video post must have video_url; a missing one throws and ends the whole
                    // parse. The duration is optional and defaults to empty.
                    videoMap.setValue(3, temp.getString("video_url"));
                    videoMap.setValue(2, (temp.has("duration") ? temp.getString("duration") : ""));
                    videoMap.setValue(1, temp.getString("nid"));
                    // Video thumbnails use the same size keys and fallbacks as the post images.
                    // They are nested under key 100 of the video map, not of the post.
                    if (temp.has("video_images")) {
                        MapEntity imageMap = new MapEntity();
                        JSONObject jso = temp.getJSONObject("video_images");
                        if (jso.has("s")) {
                            JSONObject jsonSub = jso.getJSONObject("s");
                            imageMap.setValue(4,
                                    jsonSub.getString("url"));
                        }
                        if (jso.has("xl")) {
                            JSONObject jsonSub = jso.getJSONObject("xl");
                            imageMap.setValue(5,
                                    jsonSub.getString("url"));
                        }
                        if (jso.has("m")) {
                            JSONObject jsonSub = jso.getJSONObject("m");
                            imageMap.setValue(2,
                                    jsonSub.getString("url"));
                        } else {
                            imageMap.setValue(2,
                                    imageMap.getString(4));
                        }
                        if (jso.has("l")) {
                            JSONObject jsonSub = jso.getJSONObject("l");
                            imageMap.setValue(1,
                                    jsonSub.getString("url"));
                        } else {
                            imageMap.setValue(1,
                                    imageMap.getString(5));
                        }
                        imageMap.setValue(3, temp.getString("nid"));
                        videoMap.setValue(100, imageMap);
                    }
                    entity.setValue(101, videoMap);
                } else if ("gallery".equals(temp.get("type"))) {
                    MapEntity galleryMap = new MapEntity();
                    // slide_count is kept as a string and defaults to empty when absent.
                    galleryMap.setValue(2, (temp.has("slide_count") ? temp.getString("slide_count") : ""));
                    galleryMap.setValue(1, temp.getString("nid"));
                    entity.setValue(102, galleryMap);
                }
                // Each tag becomes its own MapEntity, with the text under keys 2 and 1, the
                // constant 2 under key 4 and the nid under key 5. FeatureDataSync puts 1 under key
                // 4 instead.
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
                                2);
                        tagMap.setValue(5,
                                temp.getString("nid"));
                        tagslist.add(tagMap);
                    }
                    // The list is stored only when "tags" exists. An empty tags array stores an
                    // empty list.
                    entity.setValue(103, tagslist);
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
        // Only an array response reaches asyncHandleHttpSuccess. Both failure forms go to
        // handleHttpError.
        sendHttpGet(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                asyncHandleHttpSuccess(jsonArray);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                handleHttpError(throwable, s);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // A null error object is passed on as an empty string.
                handleHttpError(throwable, errorResponse == null ? "" : errorResponse.toString());
            }
        });
    }
    
    @Override
    public boolean updateDataToDB(List<MapEntity> data) {
        // The result is true only if insertWorkouts returns without a DBException. That exception
        // is logged; any other exception propagates to the caller.
        boolean result = false;
        try {
            workoutDao.insertWorkouts(data);
            result = true;
        } catch (DBException e) {
            Loger.e("Failed to sync data for workout : " + e.getMessage());
        }
        return result;
    }
}
