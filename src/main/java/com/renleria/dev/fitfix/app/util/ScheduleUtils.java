/*
 * Sets, repeats and cancels device-waking alarms that broadcast to AlarmReceiver for a routine,
 * using the application's AlarmManager. Each alarm's PendingIntent comes from
 * createBroadcastIntent keyed by routine id, so clearAll can rebuild an equal one to cancel it
 * after marking the routine unscheduled in the local store.
 */
package com.renleria.dev.fitfix.app.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.model.ScheduleModel;
import com.renleria.dev.fitfix.app.receiver.AlarmReceiver;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;
import com.renleria.dev.framework.util.MyApplication;

import java.util.Date;
import java.util.List;

public class ScheduleUtils {

	/**
	 * 86,400,000 ms; the weekly value, 604,800,000, still fits in an int.
	 */
	public static final int INTERVAL_DAILY = 1000 * 60 * 60 * 24;
	public static final int INTERVAL_WEEKLY = INTERVAL_DAILY * 7;
	/**
	 * The 30L makes the product long, since 2,592,000,000 ms would overflow an int.
	 */
	public static final long INTERVAL_MONTHLY = INTERVAL_DAILY * 30L;

	public static void schedule(Date time, String routineName, int routineId) {
		AlarmManager alarmManager = getAlarm();
		// One-shot alarm at the wall-clock time; a later call for the same routine id replaces it
		// because the PendingIntent matches.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(),
				createBroadcastIntent(routineName, routineId));
	}

	public static void scheduleRepeat(Date time, int repeatPeriod,
			String routineName, int routineId) {

		AlarmManager alarmManager = getAlarm();


		long interval;
		// Any repeatPeriod other than daily or weekly falls through to the 30-day interval.
		if (repeatPeriod == ScheduleModel.value_repeat_daily) {
			interval = INTERVAL_DAILY;
		} else if (repeatPeriod == ScheduleModel.value_repeat_weekly) {
			interval = INTERVAL_WEEKLY;
		} else {
			interval = INTERVAL_MONTHLY;
		}

		
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTime(),
				interval, createBroadcastIntent(routineName, routineId));

	}

	public static void clearAll() {
		RoutineLocalDao routineDao = new RoutineLocalDao();
		MyRoutinesModel routineModel = new MyRoutinesModel();
		AlarmManager alarmManager = getAlarm();

		try {
			List<MapEntity> routines = routineDao.selectRoutines();
			for (MapEntity routine : routines) {
				// Column 0 is used as the routine id and column 5 as its name; both feed
				// createBroadcastIntent, so they must match what set the alarm or cancel finds
				// nothing.
				if (routine.getInt(9) == 1) {
					// cancel schedule & update schedule to NO
					ContentValues cv = new ContentValues();
					cv.put("schedule", 2);
					routineModel.updateRoutine(routine.getInt(0), cv);
					
					PendingIntent pi = createBroadcastIntent(routine.getString(5), routine.getInt(0));
					alarmManager.cancel(pi);
					Loger.d("Cancel Schedule: [Routine Name: " + routine.getString(5) + "]");
				}
			}
		} catch (DBException e) {
			// A DBException ends the loop: routines already updated stay updated, later ones keep
			// their alarms.
			e.printStackTrace();
		}
	}

	private static AlarmManager getAlarm() {
		return (AlarmManager) MyApplication.getApp()
				.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent createBroadcastIntent(String routineName,
			int routineId) {
		Application app = MyApplication.getApp();
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.setData(Uri.parse("custom://" + routineId));
		intent.putExtra("routineName", routineName);
		intent.putExtra("routineId", routineId);
		// With flags 0 an existing matching PendingIntent is returned as is, keeping the extras it
		// was first created with.
		return PendingIntent.getBroadcast(app, routineId,
				intent, 0);
	}
}
