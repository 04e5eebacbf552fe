/*
 * Stand-in for the Facebook Android SDK 3.x Session (a sign-in service that is not rebuilt here).
 * Written from the app's calls; not the SDK's code. Opening needs no sign-in screen: the session
 * opens at once with a new access token for the device's one Facebook person, whose id is made
 * once for the install and kept after sign-out. A token reads "<person id>.<random part>".
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A sign-in session: CREATED until opened, OPENED with an access token, CLOSED once closed.
 * Callbacks added by a UiLifecycleHelper hear every state change.
 */
public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity activity;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens the active session (made first when there is none) and reports to the callback. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = activeSession;
        if (session == null) {
            session = new Session(activity);
            setActiveSession(session);
        }
        // allowLoginUI is ignored and the session opens at once; the SDK may show its sign-in
        // screen and reports the opened state later.
        session.open(accessToken(activity), callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(accessToken(request.activity), request.callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    /**
     * Reopening is not checked here; the SDK throws on opening a session that is already opened or
     * closed.
     */
    void open(String token, StatusCallback callback) {
        accessToken = token;
        setState(SessionState.OPENED, callback);
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Reports the new state once to each added callback and to the caller's own. */
    private void setState(SessionState newState, StatusCallback callback) {
        state = newState;
        Set<StatusCallback> targets = new LinkedHashSet<StatusCallback>(callbacks);
        if (callback != null) {
            targets.add(callback);
        }
        for (StatusCallback target : targets) {
            target.call(this, state, null);
        }
    }

    /** A new token of the install's person, whose id is made on the first call. */
    private static String accessToken(Context context) {
        SharedPreferences install = context.getSharedPreferences("facebook_stub_person", Context.MODE_PRIVATE);
        String person = install.getString("person", null);
        if (person == null) {
            person = "stub" + UUID.randomUUID().toString().replace("-", "");
            install.edit().putString("person", person).commit();
        }
        return person + "." + UUID.randomUUID().toString().replace("-", "");
    }
}
