/*
 * Base for the sync jobs. sendHttpGet marks the job busy and issues the GET, and the subclass's
 * response handler passes a successful body to asyncHandleHttpSuccess. That method parses and
 * stores the body on an AsyncTask background thread, and onPostExecute then calls the callback's
 * success or failed on the UI thread. handleHttpError takes the failure path directly, and
 * DataSyncManager reads the syncing flag to skip jobs already in flight.
 */
package com.renleria.dev.fitfix.app.data;

import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.util.Loger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DefaultDataSync<P,R> implements DataSync<P,R> {
	
	protected Map<String, String> mParams;
	protected DataSyncCallback<R> mCallback;
	/**
	 * The last parsed result, kept so that onPostExecute can hand it to success().
	 */
	protected R mResult;
	private boolean syncing=false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParams(Map<String, String> params) {
		mParams = params;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCallback(DataSyncCallback<R> callback) {
		mCallback = callback;
	}
	
	/**
	 * Build query params
	 * @param limit
	 * @return
	 */
	public static Map<String,String> buildParams(Integer limit){
		return buildParams(limit, null);
	}
	
	public static Map<String,String> buildParams(Integer limit,Integer offset){
		// Null arguments are left out: buildParams(10) gives only limit "10", and buildParams(10,
		// 30) adds offset "30".
		Map<String,String> params = new HashMap<String, String>();
		if (limit!=null)
			params.put("limit", limit.toString());
		if (offset!=null)
			params.put("offset", offset.toString());
		return params;
	}
	
	protected void sendHttpGet(AsyncHttpResponseHandler handler){
		setSyncing(true);
		RequestParams requestParams = convertToRequestParams();
		HttpHelper.get(getUrl(), requestParams, handler);
	}
	
	/**
	 * Convert Map<String,String> to RequestParams 
	 * @return
	 */
	protected RequestParams convertToRequestParams(){
		// With no params set this returns null, which sendHttpGet passes to HttpHelper.get as it
		// is.
		RequestParams params = null;
		if (mParams!=null){
			params= new RequestParams();
			Set<String> keys = mParams.keySet();
			for (String key : keys) {
				params.put(key, mParams.get(key));
			}
			return params;
		}
		return params;
	}
	
	/**
	 * Parse JSON object and store the result in the local database.
	 * @param jsonResult
	 * @return true if the parsed result was stored
	 */
	private boolean handleHttpSuccess(P jsonResult){
		mResult = parseJsonData(jsonResult);
		Loger.v(jsonResult.toString());
		boolean success = updateDataToDB(mResult);
		Loger.v("suceess to sync data");
		// The flag clears only after parsing and storing, so the job counts as busy while the
		// database write runs.
		setSyncing(false);
		return success; 
	}
	
	protected void asyncHandleHttpSuccess(P jsonResult){
		new JsonSuccessTask().execute(jsonResult);
	}
	
	protected void handleHttpError(Throwable throwable,String error){
		Loger.e(error);
		setSyncing(false);
		if (mCallback!=null){
			mCallback.failed();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSyncing() {
		return syncing;
	}

	public synchronized void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}


	private class JsonSuccessTask extends AsyncTask<P, Void, Boolean> {

		@Override
		protected Boolean doInBackground(P ... params) {
			boolean result=false;
			try{
			 // Any exception from parsing or storing is logged and reported as a false result,
			 // which onPostExecute turns into failed().
			 result = handleHttpSuccess(params[0]);
			}catch(Exception ex){
				Loger.e(ex.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (mCallback != null)
					mCallback.success(mResult);
			} else {
				if (mCallback != null)
					mCallback.failed();
			}
		}

	}
}
