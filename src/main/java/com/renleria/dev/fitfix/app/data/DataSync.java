package com.renleria.dev.fitfix.app.data;

import java.util.Map;

/**
 * Defined the interface of data synchronizing process.</br>
 * This include three parts : get(sync) data from Server,Parse JSON data object
 * to useful MapEntity object,update MapEntity object to local SQLite table.
 * 
 *
 * @param <P> The json object type. JSONObject or JSONArray
 * @param <R>
 *            The result type of json object after parsing,like MapEntity or
 *            List<MapEntity>
 */
public interface DataSync<P, R> {

	/**
	 * Get url of current job.
	 * 
	 * @return
	 */
	public String getUrl();

	/**
	 * Set the key-value pair params for current job.
	 * 
	 * @param params
	 */
	public void setParams(Map<String, String> params);

	/**
	 * Set the callback method for current job.
	 * 
	 * @param callback
	 */
	public void setCallback(DataSyncCallback<R> callback);

	/**
	 * Parse json object to result object(MapEntity or List<MapEntity>)
	 * @param json
	 * @return parsed result
	 */
	public R parseJsonData(P json);

	/**
	 * Start data synchronizing.The process includes visit remote url and get
	 * json,parse json to object.
	 */
	public void syncDataWithJson();

	/**
	 * Insert parsed data object to local sqlite table
	 * @param data
	 * @return true for success ,false for failure
	 */
	public boolean updateDataToDB(R data);

	/**
	 * Get the status of current job.
	 * @return
	 */
	public boolean isSyncing();
	

}
