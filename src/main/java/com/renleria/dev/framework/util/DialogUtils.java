/*
 * Builds and immediately shows three kinds of stock dialogs from static helpers, so the class is
 * used without being instantiated as an Activity. The progress dialog is returned to its caller,
 * and the message and exit dialogs manage themselves through button listeners. The exit dialog's
 * confirm button hands off to ThreadUtils.exitProcess, which ends the whole process.
 */
package com.renleria.dev.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renleria.dev.fitfix.R;

public class DialogUtils extends Activity{
	
	/**
	 * The dialog is already showing when returned, so the caller must keep it and dismiss it when
	 * the work ends.
	 */
	public static  ProgressDialog showProgress(Activity activity){
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("");
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		return progressDialog;
	}
	
	public static void show(Context ctx,String tile,String msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(tile)
					.setMessage(msg)
					.setPositiveButton(ctx.getResources().getString(R.string.comm_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancelling only closes the dialog; nothing else happens on OK.
							dialog.cancel();
						}

					}).create().show();
	}
	
	public static void exitDialog(Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getResources().getString(R.string.comm_exit_app))
                .setMessage(ctx.getResources().getString(R.string.comm_exit_app_1))
                .setPositiveButton(ctx.getResources().getString(R.string.comm_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the application context rather than ctx, so the exit does not
                        // depend on the Activity that showed the dialog.
                        ThreadUtils.exitProcess(MyApplication.getAppContext());
                    }

                })
                .setNegativeButton(ctx.getResources().getString(R.string.comm_cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
	}
	

}
