/*
 * Opens LoginActivity from the application context; FLAG_ACTIVITY_NEW_TASK is needed because a
 * non-activity context has no task to launch into.
 */
package com.renleria.dev.fitfix.app.util;

import android.content.Context;
import android.content.Intent;

import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.util.MyApplication;

public class IntentUtils {

	public static void toLogin() {
		Context context = MyApplication.getApp();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
