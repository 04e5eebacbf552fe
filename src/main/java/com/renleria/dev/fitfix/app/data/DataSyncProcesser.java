package com.renleria.dev.fitfix.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage data synchronizing process.
 * 
 *
 */
@Deprecated
public class DataSyncProcesser {
	
	private List<DataSync<?,?>> mSyncEntityList = new ArrayList<DataSync<?,?>>();

	public DataSyncProcesser() {
		
	}

	/**
	 * Start synchronizing all data. This method run asynchronously.
	 */
	public void dataSync() {
		// Only starts each job; the results arrive asynchronously through each job's callback.
		for (DataSync<?,?> dataSync : mSyncEntityList) {
			dataSync.syncDataWithJson();
		}
	}

	/**
	 * Add a DataSync job
	 * @param dataSync
	 */
	public void add(DataSync<?,?> dataSync) {
		mSyncEntityList.add(dataSync);
	}

	/**
	 * Add a list of DataSync job
	 * @param mSyncList
	 */
	public void add(List<DataSync<?,?>> mSyncList) {
		// The jobs are added by reference, so later changes to a job also affect the run.
		mSyncEntityList.addAll(mSyncList);
	}

	/**
	 * Clear job list
	 */
	public void clear() {
		mSyncEntityList.clear();
	}

}
