package com.renleria.dev.fitfix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.app.model.LoginModel;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared by the Robolectric tests: the in-process stand-in server and waiting on the paused main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most about 30 s; its clock moves on as the time
     * passes, so delayed posts (image loads) run.
     */
    public static boolean waitFor(Callable<Boolean> condition) {
        try {
            // 300 rounds of a 100 ms sleep give the limit of about 30 s. The clock also moves 100
            // ms each round, so delayed posts keep pace with real time.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return true;
                Thread.sleep(100);
                advance(100);
            }
            // One last check after the limit, so a condition met in the final round still counts.
            return condition.call();
        } catch (Exception e) {
            // A failing condition or an interrupted sleep surfaces unchecked and fails the test.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for about that many milliseconds of real time, as waitFor does. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // end is fixed once, before waiting. Lengths past waitFor's limit of about 30 s stop
        // there.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper's clock move on by that many milliseconds, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} asked for last, as the system would; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        // Takes one intent off the queue of started activities, so each is built once; a later
        // call gets the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, as a launch by the
            // system does.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes the account on the stand-in server unless it exists, and logs in with that user name or e-mail
     * through the app's login call, as LoginFragment does.
     */
    public static void login(String name, String password) throws Exception {
        if (server().user(name) == null)
            server().addUser(name, name + "@mail.example", password);
        JSONObject params = new JSONObject();
        // A name with an @ is sent as the e-mail, otherwise as the user name.
        params.put(name.contains("@") ? "email" : "username", name);
        params.put("password", password);
        // A one-element array, so the anonymous handler can set a flag from inside.
        final boolean[] done = {false};
        HttpHelper.postSecureWithJson("login", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                MapEntity result = LoginModel.parseLoginData(json);
                if (result.getBool(1)) {
                    result.setValue(10, password);
                    Session.save(result);
                }
                done[0] = true;
            }
        });
        // Only onSuccess sets done, so a failure answer also ends in this error after the wait.
        if (!waitFor(() -> done[0]))
            throw new AssertionError("login did not answer");
    }
}
