package com.renleria.dev.framework.util;

import android.os.Environment;

public class PhoneStateUtil {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean exterStorageReady() {
        // MEDIA_MOUNTED_READ_ONLY and every other state give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
