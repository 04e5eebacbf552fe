package com.renleria.dev.fitfix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
