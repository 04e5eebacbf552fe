/*
 * Receives a fetch's outcome: the result on success, or a message on failure.
 */
package com.renleria.dev.fitfix.app.fetcher;

public interface DataFetcherCallback<T> {
    public void onSuccess(T result);

    public void onFailure(String message);
}
