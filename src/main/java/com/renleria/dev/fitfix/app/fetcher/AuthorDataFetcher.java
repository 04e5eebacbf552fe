/*
 * Fetches one author entity. The local lookup selects the author by the "uids" parameter, and the
 * HTTP fallback runs an AuthorDataSync given the same parameter map.
 */
package com.renleria.dev.fitfix.app.fetcher;

import android.text.TextUtils;

import com.renleria.dev.fitfix.app.dao.local.AuthorLocalDao;
import com.renleria.dev.fitfix.app.data.AuthorDataSync;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.Map;

public class AuthorDataFetcher extends DefaultDataFetcher<MapEntity> {

    private AuthorLocalDao authorDao;

    public AuthorDataFetcher() {
        authorDao = new AuthorLocalDao();
    }

    @Override
    public MapEntity fetchFromLocalDB(Map<String, String> params) throws DBException {
        // A missing or empty "uids" throws here. The base class's background task catches the
        // exception and reports it through onFailure.
        if (!params.containsKey("uids") || TextUtils.isEmpty(params.get("uids"))) {
            throw new IllegalArgumentException("Parameters [uids] required");
        }
        String uid = params.get("uids");

        return authorDao.selectAuthorByUid(uid);
    }

    @Override
    public void initDataSync() {
        // Runs from fetchData after mParams is assigned, so the sync receives the caller's map.
        AuthorDataSync authorSync = new AuthorDataSync();
        authorSync.setParams(mParams);
        setDataSync(authorSync);
    }
}
