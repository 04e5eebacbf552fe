/*
 * Handles a broadcast by reading the "workoutReminders" flag from the "settings" preferences and,
 * only when that flag is true, passing the routine name and id from the intent extras to
 * NoticationUtils.showRoutineNotification.
 */
package com.renleria.dev.fitfix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renleria.dev.fitfix.app.util.NoticationUtils;
import com.renleria.dev.framework.util.SharePrefsHelper;

public class AlarmReceiver extends BroadcastReceiver {
	
	private SharePrefsHelper mSharePrefHelper;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Made here: the host may create the receiver before MyApplication.onCreate has run.
		mSharePrefHelper = new SharePrefsHelper("settings");
		boolean isNotification = mSharePrefHelper.getBoolean("workoutReminders", false);
		if (isNotification) {
			String routineName = intent.getStringExtra("routineName");
			// If the intent carries no routineId extra, 0 is passed on.
			int routineId = intent.getIntExtra("routineId", 0);
			NoticationUtils.showRoutineNotification(routineName, routineId);
		}
	}

}
