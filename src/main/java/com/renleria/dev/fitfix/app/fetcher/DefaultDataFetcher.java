/*
 * Base for fetchers that read the local database first and fall back to a network sync. fetchData
 * stores the params and callback, lets the subclass build its DataSync, then runs the local query
 * on a background AsyncTask. processFetchData uses that result to decide whether to report it,
 * start the HTTP sync, or both. After the sync succeeds, the local query runs again and its result
 * is delivered as is, because isFetchedFromHttp is already set. Params and callback live in
 * fields, so overlapping fetchData calls on one instance share them.
 */
package com.renleria.dev.fitfix.app.fetcher;

import android.os.AsyncTask;

import com.renleria.dev.fitfix.app.data.DataSync;
import com.renleria.dev.fitfix.app.data.DataSyncCallback;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.util.Loger;

import java.util.List;
import java.util.Map;

public abstract class DefaultDataFetcher<T> implements DataFetcher<T> {
    protected Map<String, String> mParams;
    protected DataFetcherCallback<T> mCallback;
    protected DataSync<?, ?> mDataSync;
    /**
     * Set just before an HTTP sync starts. After that, the next local result goes straight to
     * onSuccess, even when it is null or empty.
     */
    protected boolean isFetchedFromHttp = false;
    /**
     * Subclasses set this so that a local hit is delivered and is then still refreshed from the
     * network.
     */
    protected boolean isFetchFromHttpAfterLocalSuccess = false;

    @Override
    public void fetchData(Map<String, String> params, DataFetcherCallback<T> callback) {
        mParams = params;
        mCallback = callback;
        // Reset so that a reused fetcher starts again on the local-first path.
        isFetchedFromHttp = false;

        // Must run after mParams is set, because subclasses hand mParams to their sync, and before
        // the local query, which may need the sync.
        initDataSync();

        refetchData();
    }

    public abstract T fetchFromLocalDB(Map<String, String> params) throws DBException;

    public abstract void initDataSync();

    public void fetchFromHttp(Map<String, String> params) {
        // Throws if initDataSync never called setDataSync.
        if (mDataSync == null) {
            throw new IllegalArgumentException("Data Sync Object required");
        }

        mDataSync.syncDataWithJson();
    }

    public <P, R> void setDataSync(DataSync<P, R> dataSync) {
        mDataSync = dataSync;
        // The object the sync returns is ignored; on success the local database is read again
        // instead.
        dataSync.setCallback(new DataSyncCallback<R>() {
            @Override
            public void success(R obj) {
                refetchData();
            }

            @Override
            public void failed() {
                if (mCallback != null) {
                    mCallback.onFailure("Failed to fetch data from http");
                }
            }
        });
    }

    private void refetchData() {
        // Query data from local db
        new LocalQueryTask().execute(mParams);
    }

    private void processFetchData(T result) {
        if (isFetchedFromHttp) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        } else {
            boolean isNeedFetchDataFromHttp = false;
            // A null result or an empty List needs HTTP. A non-empty List, or any non-null object
            // that is not a List, counts as a local hit.
            if (result != null) {
                if (result instanceof List) {
                    if (((List) result).size() > 0) {
                        isNeedFetchDataFromHttp = false;
                    } else {
                        isNeedFetchDataFromHttp = true;
                    }
                }
            } else {
                isNeedFetchDataFromHttp = true;
            }

            if (!isNeedFetchDataFromHttp) {
                if (mCallback != null) {
                    mCallback.onSuccess(result);
                }
                // fetch data from http
                if (isFetchFromHttpAfterLocalSuccess) {
                    // Set before the sync so that its completion rereads and reports the data
                    // without another HTTP round.
                    isFetchedFromHttp = true;
                    fetchFromHttp(mParams);
                }
            } else {
                isFetchedFromHttp = true;
                fetchFromHttp(mParams);
            }
        }
    }

    // Asynchronous query data task
    protected class LocalQueryTask extends AsyncTask<Map<String, String>, Void, T> {
        /**
         * Holds any exception from the background query so that onPostExecute can handle it.
         */
        private Exception ex;

        @Override
        protected T doInBackground(Map<String, String>... params) {
            T result = null;
            try {
                // Any exception is captured here, including the IllegalArgumentException
                // subclasses throw for missing params.
                result = fetchFromLocalDB(params[0]);
            } catch (Exception ex) {
                this.ex = ex;
            }

            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            // A captured exception takes precedence over the result and goes to onFailure with its
            // message; no HTTP fallback is tried.
            if (ex == null) {
                processFetchData(result);
            } else {
                Loger.e("Failed to fetch data from local db: " + ex.getMessage());
                if (mCallback != null) {
                    mCallback.onFailure(ex.getMessage());
                }
            }
        }
    }
}
