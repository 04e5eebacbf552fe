/*
 * Covers signed-in server calls. A test user signs in through TestSupport.login, which fills the
 * Session, and posts are synced before routines so the routine's workouts exist locally. It also
 * checks the GMT date used for signed calls, the sign-out after a token that no longer matches,
 * and the 401 answer to a wrong password. The run helper starts one sync and waits for its
 * callback.
 */
package com.renleria.dev.fitfix.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.util.DateUtil;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.http.AuthJsonHttpResponseHandler;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in through the login call, the signed routine sync that follows, and the answers to a
 * forged signature and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutineDataSyncTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        Session.clearup();
    }

    /** Runs one sync job to its end; true when it succeeded. */
    private static boolean run(DataSync<?, List<MapEntity>> sync) throws Exception {
        // The result stays null until success or failed sets it, and waitFor watches for that
        // change.
        final Boolean[] result = {null};
        sync.setCallback(new DataSyncCallback<List<MapEntity>>() {
            @Override
            public void success(List<MapEntity> data) {
                result[0] = true;
            }

            @Override
            public void failed() {
                result[0] = false;
            }
        });
        sync.syncDataWithJson();
        // The failure message names the sync's url, so a timeout shows which job hung.
        assertTrue("sync " + sync.getUrl(), TestSupport.waitFor(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void routineSyncAfterLoginStoresTheUsersRoutinesWithTheirWorkouts() throws Exception {
        // Two users each get a routine, so the test can show that only the signed-in user's
        // routine is stored.
        int uid = server.addUser("ann", "ann@example.org", "ann-secret");
        int nid = server.addRoutine(uid, "Ann's Lunch Break", 41000, 41007);
        server.addRoutine(server.addUser("bob", "bob@example.org", "bob-secret"), "Bob's Plan", 41000);
        TestSupport.login("ann@example.org", "ann-secret");
        assertEquals(uid, Session.getUid());
        WorkoutDataSync posts = new WorkoutDataSync();
        // Posts are synced first so 41000 and 41007 exist locally for the routine sync to link.
        posts.setParams(WorkoutDataSync.buildParams(10));
        assertEquals(true, run(posts));

        assertEquals(true, run(new RoutineDataSync()));

        MapEntity routine = null;
        List<String> names = new ArrayList<String>();
        for (MapEntity r : new RoutineLocalDao().selectRoutines()) {
            names.add(r.getString(5));
            if ("Ann's Lunch Break".equals(r.getString(5)))
                routine = r;
        }
        assertNotNull(names.toString(), routine);
        assertFalse(names.contains("Bob's Plan"));
        // Key 6 carries the routine's id from the server and key 8 the owner's uid.
        assertEquals(nid, routine.getInt(6));
        assertEquals(uid, routine.getInt(8));
        List<String> workouts = new ArrayList<String>();
        for (MapEntity w : (List<MapEntity>) routine.getValue(100))
            workouts.add(w.getString(6));
        assertEquals(Arrays.asList("41000", "41007"), workouts);
    }

    @Test
    public void signedCallsAreDatedInGmtWhateverTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone far from GMT makes a date written in local time but labelled GMT show up as about
        // nine hours off. The finally block restores the zone for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String date = DateUtil.getDateStringForRFC1123();
            assertTrue(date, date.endsWith(" GMT"));
            SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The parsed time must be within a minute of now, which holds only if the clock fields
            // really are GMT.
            assertTrue(date, Math.abs(gmt.parse(date).getTime() - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void forgedSignatureGetsInvalidSessionAndSignsOut() throws Exception {
        server.addUser("cara", "cara@example.org", "cara-secret");
        // This test signs in with the username, whereas the first test used the email address.
        TestSupport.login("cara", "cara-secret");
        // Replacing the token makes the signature on the next call no longer match the session the
        // server holds.
        Session.setLoginToken("not-the-token");
        final JSONObject[] error = {null};
        HttpHelper.getSecure("self/preferences", null, new AuthJsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // super.onFailure runs first so the handler's own sign-out happens before the
                // error is recorded and the wait ends.
                super.onFailure(e, errorResponse);
                error[0] = errorResponse;
            }
        });
        assertTrue("failure", TestSupport.waitFor(() -> error[0] != null));

        assertEquals("Invalid session", error[0].getString("error"));
        // After the invalid-session answer the Session is signed out and its uid reads 0.
        assertFalse(Session.isLogin());
        assertEquals(0, Session.getUid());
    }

    @Test
    public void wrongPasswordAnswers401WithAnError() throws Exception {
        server.addUser("dan", "dan@example.org", "dan-secret");
        final Object[] failure = {null, null};
        JSONObject params = new JSONObject().put("username", "dan").put("password", "guess");
        HttpHelper.postSecureWithJson("login", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // A login that wrongly succeeds still ends the wait, and the cast below then fails
                // the test.
                failure[0] = "success";
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                failure[0] = e;
                failure[1] = errorResponse;
            }
        });
        assertTrue("answer", TestSupport.waitFor(() -> failure[0] != null));

        assertEquals(401, ((HttpResponseException) failure[0]).getStatusCode());
        assertEquals("Wrong username or password", ((JSONObject) failure[1]).getString("error"));
        // A failed login leaves the Session signed out.
        assertFalse(Session.isLogin());
    }
}
