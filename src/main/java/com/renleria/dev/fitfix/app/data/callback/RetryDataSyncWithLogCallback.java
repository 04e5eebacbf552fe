/*
 * Adds a session flag under a given key to the retry behaviour: it is set true on each successful
 * sync and false on each failure, so other code can read how the last attempt for that key ended.
 */
package com.renleria.dev.fitfix.app.data.callback;

import com.renleria.dev.fitfix.app.data.DataSync;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

public class RetryDataSyncWithLogCallback extends RetryDataSyncCallback {
    protected String mDataSyncKey;

    public RetryDataSyncWithLogCallback(DataSync<?, List<MapEntity>> dataSync, String dataSyncKey) {
        super(dataSync);
        this.mDataSyncKey = dataSyncKey;
    }

    @Override
    public void success(List<MapEntity> objs) {
        super.success(objs);
        Session.setDataSyncFlag(mDataSyncKey, true);
    }

    @Override
    public void failed() {
        // The flag is set false on every failure, including failures that start a retry.
        super.failed();
        Session.setDataSyncFlag(mDataSyncKey, false);
    }
}
