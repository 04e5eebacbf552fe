/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper. Written from the app's calls; not
 * the SDK's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ties the active Session to an activity's lifecycle: makes one on create (reopened from the
 * saved state when the activity had an open one), lets the callback hear state changes while the
 * activity is resumed, and keeps the token across a saved instance state.
 */
public class UiLifecycleHelper {
    private static final String SAVED_TOKEN = "com.facebook.UiLifecycleHelper.token";

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            // No stored token is read, so this stays CREATED; the SDK's new Session loads a cached
            // one.
            Session session = new Session(activity);
            String token = savedInstanceState == null ? null : savedInstanceState.getString(SAVED_TOKEN);
            if (token != null) {
                session.open(token, null);
            }
            Session.setActiveSession(session);
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    /** No sign-in screen is ever started, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            outState.putString(SAVED_TOKEN, session.getAccessToken());
        }
    }

    public void onDestroy() {
        onPause();
    }
}
