/*
 * Posts a notification for a routine that opens RoutinesDetailListActivity with the routine's name
 * and id when tapped; it plays the default sound and dismisses itself on tap.
 */
package com.renleria.dev.fitfix.app.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.view.RoutinesDetailListActivity;
import com.renleria.dev.framework.util.MyApplication;

public class NoticationUtils {
	
	/**
	 * Id for the next notification; it rises by one per call so earlier notifications are not
	 * replaced, and as a static field it starts at 0 again in a new process.
	 */
	public static int mIDCounter = 0;

	public static void showRoutineNotification(String routineName, int routineId) {

		Application app = MyApplication.getApp();
		NotificationManager mManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(app, RoutinesDetailListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("toutine_name", routineName);
		intent.putExtra("toutine_id", routineId);
		intent.putExtra("toutine_schedule", 1);
		// routineId as request code with FLAG_UPDATE_CURRENT gives one PendingIntent per routine,
		// whose extras are replaced by the latest call for that routine.
		PendingIntent pIntent = PendingIntent.getActivity(app, routineId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(app)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(app.getResources().getString(R.string.app_name))
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentTitle(app.getResources().getString(R.string.app_name))
				.setContentText(routineName).setContentIntent(pIntent).build();
		mManager.notify(mIDCounter, notification);
		mIDCounter +=1;
	}
}
