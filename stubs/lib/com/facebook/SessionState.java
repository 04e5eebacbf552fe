/*
 * Stand-in for the Facebook Android SDK 3.x SessionState (a sign-in service that is not rebuilt
 * here). Written from the app's calls; not the SDK's code.
 */
package com.facebook;

/**
 * The states a stand-in Session goes through.
 */
public enum SessionState {
    /**
     * Three states only; the SDK also has OPENING and others.
     */
    CREATED,
    OPENED,
    CLOSED
}
