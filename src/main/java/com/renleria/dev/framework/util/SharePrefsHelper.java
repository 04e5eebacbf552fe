/*
 * Getters return the given default for a missing key, and each setter commits its single value
 * synchronously before returning.
 */
package com.renleria.dev.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file; setters write through at once.
 */
public class SharePrefsHelper {

    private SharedPreferences sp;

    public SharePrefsHelper(String fileName) {
        // Uses the application context and private mode, so the application context must already
        // be available.
        this(MyApplication.getAppContext(), fileName, Context.MODE_PRIVATE);
    }

    public SharePrefsHelper(Context ctx, String fileName, int mode) {
        sp = ctx.getSharedPreferences(fileName, mode);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        // commit, unlike apply, writes on the calling thread and returns a success flag, which is
        // ignored here.
        sp.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
