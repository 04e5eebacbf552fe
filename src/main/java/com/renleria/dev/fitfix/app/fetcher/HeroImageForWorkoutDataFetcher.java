/*
 * Fetches the first hero image matching a comma-separated "tags" parameter from the local
 * database. It then also runs a feature sync limited to 20, whether or not a local image was
 * found.
 */
package com.renleria.dev.fitfix.app.fetcher;

import android.text.TextUtils;

import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.fitfix.app.data.FeatureDataSync;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HeroImageForWorkoutDataFetcher extends DefaultDataFetcher<MapEntity> {
    private HeroImageLocalDao heroImageDao;

    public HeroImageForWorkoutDataFetcher() {
        heroImageDao = new HeroImageLocalDao();
        // A local hit is reported first and then refreshed over HTTP.
        isFetchFromHttpAfterLocalSuccess = true;
    }

    @Override
    public MapEntity fetchFromLocalDB(Map<String, String> params) throws DBException {
        if (!params.containsKey("tags") || TextUtils.isEmpty(params.get("tags"))) {
            throw new IllegalArgumentException("Parameters [tags] required");
        }
        String tags = params.get("tags");

        // Tags "a,b" become ["a","b"]. The first match is returned, or null when none match, which
        // sends the base class to HTTP.
        List<MapEntity> result = heroImageDao.selectHerosByTags(Arrays.asList(tags.split(",")));
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public void initDataSync() {
        FeatureDataSync featureSync = new FeatureDataSync();
        // Writes "limit" into the caller's own map, so the caller and the later local queries see
        // this key too.
        mParams.put("limit", "20");
        featureSync.setParams(mParams);
        setDataSync(featureSync);
    }
}
