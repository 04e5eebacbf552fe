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
	
	public static int mIDCounter = 0;

	public static void showRoutineNotification(String routineName, int routineId) {

		Application app = MyApplication.getApp();
		NotificationManager mManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = app.getResources().getString(
				R.string.app_name);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(app, RoutinesDetailListActivity.class);
		intent.putExtra("toutine_name", routineName);
		intent.putExtra("toutine_id", routineId);
		intent.putExtra("toutine_schedule", 1);
		PendingIntent pIntent = PendingIntent.getActivity(app, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(app, app.getResources().getString(
				R.string.app_name), routineName, pIntent);
		mManager.notify(mIDCounter, notification);
		mIDCounter +=1;
	}
}
