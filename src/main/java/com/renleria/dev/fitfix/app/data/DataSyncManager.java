/*
 * Builds lists of sync jobs (feature, routine and paged workout fetches), gives each one a
 * retry-style callback, and starts every job that is not already running. The start methods clear
 * the list, fill it and run it once. startSyncRecent also schedules a Timer that posts a message
 * to a Handler every three minutes, and handleMessage runs the same list again on the Handler's
 * thread; stopSync cancels that timer.
 */
package com.renleria.dev.fitfix.app.data;

import android.os.Handler;
import android.os.Message;

import com.renleria.dev.fitfix.app.data.callback.RetryDataSyncCallback;
import com.renleria.dev.fitfix.app.data.callback.RetryDataSyncWithLogCallback;
import com.renleria.dev.fitfix.app.data.callback.WorkoutDataSyncCallback;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DataSyncManager {
	
	public static final int WORKOUT_THREAD_COUNT = 8;
	public static final int LIMIT_20 = 20;
	public static final int LIMIT_10 = 10;
	/**
	 * 1000*60*3 = 180000 ms, used both as the first delay and as the period.
	 */
	public static final int AUTO_REFRESH_INTERVAL = 1000*60*3;
	public static final int MSG_AUTO_REFRESH = 1;

	/**
	 * Every init call appends new jobs; each start call clears the list first, so repeated start
	 * calls do not add duplicate jobs.
	 */
	private List<DataSync<?,?>> mSyncTaskList = new ArrayList<DataSync<?,?>>();
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	/**
	 * Runs the feature and routine jobs with error logging plus eight workout pages, and does not
	 * start the timer.
	 */
	public void startSyncAll(){
		mSyncTaskList.clear();
		initTaskWithExecOnce(true);
		initWorkoutTaskWithExecMore(WORKOUT_THREAD_COUNT);
		processSync();
	}
	
	public void startSyncRecent(){
		mSyncTaskList.clear();
		initTaskWithExecOnce(false);
		initWorkoutTaskWithExecOnce(2);
		startSyncWithTimer();
	}
	
	public void startSyncRecentWithoutTimer(){
		mSyncTaskList.clear();
		initTaskWithExecOnce(false);
		initWorkoutTaskWithExecOnce(2);
		processSync();
	}
	
	/**
	 * Re-adds only the jobs whose Session flag for "feature", "routine" or "workout" is false.
	 * They are appended without being started and run the next time processSync walks the list,
	 * such as on a timer tick.
	 */
	public void redoSyncDataWhileSyncError(){
		if (!Session.getDataSyncFlag("feature"))
			initFeatureTask(true);
		if (!Session.getDataSyncFlag("routine"))
			initRoutineTask(true);
		if (!Session.getDataSyncFlag("workout"))
			initWorkoutTaskWithExecMore(WORKOUT_THREAD_COUNT);
	}
	

	
	private void startSyncWithTimer(){
		processSync();
		startUpdateAutomatically();
	}
	
	public void stopSync(){
		stopUpdateAutomatically();
	}
	
	private void processSync() {
		for (DataSync<?,?> dataSync : mSyncTaskList) {
			// A job still in flight from an earlier pass is skipped rather than sent again.
			if (!dataSync.isSyncing())
				dataSync.syncDataWithJson();
		}
	}
	
	private TimerTask buildTimeTask(){
		return new TimerTask() {
			
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so it only posts a message and
				// leaves processSync to the Handler's thread.
				myHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
			}
		};
	}
	
	private void startUpdateAutomatically() {
		// The null check keeps repeated starts from stacking a second timer;
		// stopUpdateAutomatically resets both fields to null so that a later start can create a
		// new one.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = buildTimeTask();
			mTimer.schedule(mTimerTask, AUTO_REFRESH_INTERVAL, AUTO_REFRESH_INTERVAL);
		}
	}
	
	private void stopUpdateAutomatically() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimerTask.cancel();
			mTimer = null;
			mTimerTask =null;
		}
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * manager, so the manager must be created on a thread that has a Looper, such as the main
	 * thread.
	 */
	private Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_AUTO_REFRESH:
					Loger.d("Update data automatically");
					processSync();
					break;
			}
		}

	};
	
	private void initTaskWithExecOnce(boolean isLogError){
		initFeatureTask(isLogError);
		initRoutineTask(isLogError);
	}
	
	/**
	 * Add the feature sync task to the task list
	 */
	private void initFeatureTask(boolean isLogError){
		FeatureDataSync featureDataSync = new FeatureDataSync();
		featureDataSync.setParams(FeatureDataSync.buildParams(LIMIT_20));
		if (isLogError)
			featureDataSync.setCallback(new RetryDataSyncWithLogCallback(featureDataSync,"feature"));
		else
			featureDataSync.setCallback(new RetryDataSyncCallback(featureDataSync));
		mSyncTaskList.add(featureDataSync);
	}
	
	private void initRoutineTask(boolean isLogError){
		DefaultRoutineDataSync defaultRoutine = new DefaultRoutineDataSync();
		if (isLogError)
			defaultRoutine.setCallback(new RetryDataSyncWithLogCallback(defaultRoutine,"routine"));
		else 
			defaultRoutine.setCallback(new RetryDataSyncCallback(defaultRoutine));
		mSyncTaskList.add(defaultRoutine);
	}
	
	/**
	 * init workout task
	 */
	private void initWorkoutTaskWithExecOnce(int taskCount){
		// With taskCount 2, the first job requests limit 10 with no offset and the second requests
		// limit 10 at offset 10, covering the first twenty workouts.
		for (int i = 0; i < taskCount; i++) {
			WorkoutDataSync workoutDataSync = new WorkoutDataSync();
			if (i == 0)
				workoutDataSync.setParams(WorkoutDataSync.buildParams(LIMIT_10));
			else
				workoutDataSync.setParams(WorkoutDataSync.buildParams(LIMIT_10,
						i * LIMIT_10));
			workoutDataSync.setCallback(new RetryDataSyncCallback(
					workoutDataSync));
			mSyncTaskList.add(workoutDataSync);
		}
	}
	
	private void initWorkoutTaskWithExecMore(int taskCount) {
		for (int i = 0; i < taskCount; i++) {
			WorkoutDataSync workoutDataSync = new WorkoutDataSync();
			// Set query params(limit and offset)
			int offset = i * LIMIT_20;
			// Jobs are spaced 20 apart but each fetches 10, and the callback gets the offset 10
			// past the start. For i=3 the request uses offset 60 and the callback 70; the last of
			// eight uses 140 and 150.
			int callbackOffset = offset + LIMIT_10;
			workoutDataSync.setParams(WorkoutDataSync.buildParams(LIMIT_10,
					offset));
			// Set callback for this thread
			if (i == taskCount - 1) // Set log flag for last thread to save count
									// of workout
				workoutDataSync.setCallback(new WorkoutDataSyncCallback(
						workoutDataSync, LIMIT_10, callbackOffset, WorkoutDataSyncCallback.NO_MAX_COUNT_LIMIT));
			else
				workoutDataSync.setCallback(new WorkoutDataSyncCallback(
						workoutDataSync, LIMIT_10, callbackOffset, 1));

			// Add to task list
			mSyncTaskList.add(workoutDataSync);
		}
	}
	

	
	
}
