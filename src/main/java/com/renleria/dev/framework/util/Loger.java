/*
 * All four level methods share one tag, and each checks ConfigProperties.LOGER_CLOSE on every
 * call.
 */
package com.renleria.dev.framework.util;

import android.util.Log;

import com.renleria.dev.framework.ConfigProperties;

/**
 * App-wide logger; silent while ConfigProperties.LOGER_CLOSE is true.
 */
public class Loger {

    private static final String TAG = "fitfix";

    public static void v(String msg) {
        if (!ConfigProperties.LOGER_CLOSE) {
            // String.valueOf turns a null message into "null", because Android's Log throws on a
            // null message.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (!ConfigProperties.LOGER_CLOSE) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (!ConfigProperties.LOGER_CLOSE) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (!ConfigProperties.LOGER_CLOSE) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
