/*
 * Pages through workout data while keeping the inherited retry and "workout" session flag
 * handling. When a sync returns exactly a full page, it resets the sync's paging parameters and
 * syncs again. An optional maximum can cap the number of extra pages.
 */
package com.renleria.dev.fitfix.app.data.callback;

import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

public class WorkoutDataSyncCallback extends RetryDataSyncWithLogCallback {
    private int mLimit;
    private int mOffset;
    private int mMaxCount;
    private int mCurrentCount;

    /**
     * A max count of 0 lets paging continue until a short or empty page arrives.
     */
    public static final int NO_MAX_COUNT_LIMIT = 0;

    public WorkoutDataSyncCallback(WorkoutDataSync dataSync, int limit, int offset, int loadMoreMaxCount) {
        super(dataSync, "workout");
        this.mLimit = limit;
        this.mOffset = offset;
        this.mMaxCount = loadMoreMaxCount;
        mCurrentCount = 0;
    }

    @Override
    public void success(List<MapEntity> objs) {
        super.success(objs);

        // A null, empty or short page (fewer than mLimit entries) is taken as the last one, so
        // paging stops.
        if (objs != null && !objs.isEmpty() && objs.size() == mLimit) {
            if (mMaxCount == NO_MAX_COUNT_LIMIT) {
                loadMore();
            } else {
                if (mCurrentCount < mMaxCount) {
                    loadMore();
                }
            }
        }
    }

    private void loadMore() {
        // The offset uses mCurrentCount before the increment. With limit 10 and offset 5, the
        // first load-more requests offset 5 and the second requests offset 15.
        mDataSync.setParams(WorkoutDataSync.buildParams(mLimit, mLimit * mCurrentCount + mOffset));
        mCurrentCount++;
        mDataSync.syncDataWithJson();
    }
}
