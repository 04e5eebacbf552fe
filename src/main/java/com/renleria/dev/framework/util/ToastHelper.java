/*
 * Shows toast messages through one shared Toast instance built on the application context, so a
 * new message replaces the text of the current one instead of stacking another. Error overloads
 * turn an IException into a message: the server's own text, a timeout string, or a no-connection
 * string.
 */
package com.renleria.dev.framework.util;

import android.app.Activity;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.exception.IException;
import com.renleria.dev.framework.exception.ServerException;
import com.renleria.dev.framework.exception.TimeoutException;

public class ToastHelper {
    /**
     * Created lazily by whichever show method runs first, and reused after that.
     */
    private static Toast toast;

    public static void showLongMsg(String msg) {
        if (toast == null) {
            // The duration is fixed when the toast is created, so a later showShortMsg still uses
            // LONG if this call created the toast.
            toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
    }

    public static void showShortMsg(String msg) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Show error toast
     *
     * @param ie the exception
     */
    public static void showErrorToast(IException ie) {
        // instanceof is false for null, so a null exception falls through to the no-internet
        // message.
        if (ie instanceof ServerException) {
            ToastHelper.showShortMsg(ie.getMessage());
        } else if (ie instanceof TimeoutException) {
            ToastHelper.showShortMsg(MyApplication.getAppContext().getString(R.string.comm_request_timeout));
        } else {
            ToastHelper.showShortMsg(MyApplication.getAppContext().getString(R.string.comm_no_internet));
        }
    }

    /**
     * Follows getParent() up to the topmost Activity; an activity with no parent is returned as
     * is.
     */
    public static Activity getRootContext(Activity activity) {
        Activity parent = activity;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Show error toast; server errors are not shown.
     *
     * @param ie the exception
     */
    public static void showErrorToast(IException ie, Activity mActivity) {
        // Server errors show nothing here, unlike the single-argument overload.
        if (ie instanceof ServerException) {

        } else if (ie instanceof TimeoutException) {
            ToastHelper.showShortMsg(MyApplication.getAppContext().getString(R.string.comm_request_timeout));
        } else {
            ToastHelper.showShortMsg(MyApplication.getAppContext().getString(R.string.comm_no_internet));
        }
    }

}
