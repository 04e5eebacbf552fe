/*
 * Reads this app's version name and version code from PackageManager, and the device ID from
 * TelephonyManager. Each call finds its Context through MyApplication.getAppContext(), so the
 * application must already be created.
 */
package com.renleria.dev.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class Version {

    public static String getVersionName(){
        String versionStr = "";
        Context ctx = MyApplication.getAppContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            // Flags 0 requests only basic package info, which is enough for the version fields.
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            Loger.d(pi.versionName);
            versionStr = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    public static int getVersionCode(){
        int versionCode = 0;
        Context ctx = MyApplication.getAppContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            Loger.d("versionCode = " + pi.versionCode);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getDeviceID(){
        // The service is looked up again on each call rather than kept.
        TelephonyManager tm = (TelephonyManager) MyApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
