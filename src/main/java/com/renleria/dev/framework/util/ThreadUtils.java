/*
 * Ends the app's own process, either at once or after calling onTerminate and waiting one second
 * on a background thread.
 */
package com.renleria.dev.framework.util;

import android.content.Context;

public class ThreadUtils {
    public static void exitKill(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void exitProcess(Context ctx){
        MyApplication.getApp().onTerminate();
        new Thread(){
            @Override
            public void run() {
                // The one-second wait runs off the calling thread, so the UI stays responsive
                // until the kill.
                ThreadUtils.sleep(1000L);
                exitKill();
            }
        }.start();
    }
    public static void  sleep(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
