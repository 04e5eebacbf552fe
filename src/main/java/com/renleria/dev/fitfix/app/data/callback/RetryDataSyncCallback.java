/*
 * Retries a failed list sync by asking the same DataSync to sync again, up to three extra
 * attempts, and logs each retry with the sync's URL. Success does nothing here, so subclasses add
 * their own handling on top.
 */
package com.renleria.dev.fitfix.app.data.callback;

import com.renleria.dev.fitfix.app.data.DataSync;
import com.renleria.dev.fitfix.app.data.DataSyncCallback;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

import java.util.List;

public class RetryDataSyncCallback implements DataSyncCallback<List<MapEntity>> {
    /**
     * Counts the retries already started. It is never reset, so the three-retry limit covers this
     * object's whole life.
     */
    protected int mCurrentRetryCount;
    protected DataSync<?, List<MapEntity>> mDataSync;
    public static final int RETRY_COUNT = 3;

    public RetryDataSyncCallback(DataSync<?, List<MapEntity>> dataSync) {
        this.mDataSync = dataSync;
        mCurrentRetryCount = 0;
    }

    @Override
    public void success(List<MapEntity> objs) {

    }

    @Override
    public void failed() {
        // With RETRY_COUNT at 3, failures one to three each start a resync and the fourth failure
        // is dropped silently.
        if (mCurrentRetryCount < RETRY_COUNT) {
            mCurrentRetryCount++;
            Loger.v(String.format("Retry(%d) sync:{%s}", mCurrentRetryCount, mDataSync.getUrl()));
            mDataSync.syncDataWithJson();
        }
    }
}
