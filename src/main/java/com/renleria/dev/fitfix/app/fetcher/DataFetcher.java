/*
 * Contract for loading a result from a parameter map and delivering it asynchronously through a
 * callback.
 */
package com.renleria.dev.fitfix.app.fetcher;

import java.util.Map;

public interface DataFetcher<T> {
    public void fetchData(Map<String, String> params, DataFetcherCallback<T> callback);
}
