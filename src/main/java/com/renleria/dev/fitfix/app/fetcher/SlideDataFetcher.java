/*
 * Fetches the slides for a node id from the local database. When the list comes back null or
 * empty, it falls back to a SlideDataSync given the same parameters.
 */
package com.renleria.dev.fitfix.app.fetcher;

import android.text.TextUtils;

import com.renleria.dev.fitfix.app.dao.local.SlideLocalDao;
import com.renleria.dev.fitfix.app.data.SlideDataSync;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;
import java.util.Map;

public class SlideDataFetcher extends DefaultDataFetcher<List<MapEntity>> {

    private SlideLocalDao slideDao;

    public SlideDataFetcher() {
        slideDao = new SlideLocalDao();
    }

    @Override
    public List<MapEntity> fetchFromLocalDB(Map<String, String> params) throws DBException {
        // A missing or empty "nid" throws; the base task reports the exception through onFailure.
        if (!params.containsKey("nid") || TextUtils.isEmpty(params.get("nid"))) {
            throw new IllegalArgumentException("Parameters [nid] required");
        }
        // A non-numeric nid throws NumberFormatException, which the base task likewise turns into
        // a failure.
        Integer nid = Integer.parseInt(params.get("nid"));

        return slideDao.selectSlidesByNid(nid);
    }

    @Override
    public void initDataSync() {
        SlideDataSync slideSync = new SlideDataSync();
        slideSync.setParams(mParams);
        setDataSync(slideSync);
    }
}
