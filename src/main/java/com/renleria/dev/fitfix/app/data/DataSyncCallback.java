package com.renleria.dev.fitfix.app.data;

/**
 * Result listener for a DataSync job; it is called from onPostExecute or the HTTP failure handler.
 */
public interface DataSyncCallback<T>{

	/**
	 * Current job is successful.
	 * @param result The incoming parameter is the final result object of job.
	 */
	public void success(T result);
	
	/**
	 * Current job failed.
	 */
	public void failed();
	
}
