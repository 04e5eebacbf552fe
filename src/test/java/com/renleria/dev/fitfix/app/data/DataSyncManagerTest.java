/*
 * Runs DataSyncManager and single syncs against a StubServer that is started before each test with
 * the Session cleared. Each test waits with TestSupport.waitFor until the expected rows or flags
 * appear, then checks the local DAOs and the server's request log. postsOffsets reads the offset
 * of each posts request made after a given log index and sorts the offsets as strings. Tests can
 * therefore compare which pages were asked for without depending on their order.
 */
package com.renleria.dev.fitfix.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.dao.local.TagLocalDao;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.data.callback.RetryDataSyncCallback;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The background syncs against the stand-in server: recent and full sync into the local database,
 * and the retry of a failed sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {

    private StubServer server;
    private final WorkoutLocalDao workoutDao = new WorkoutLocalDao();

    @Before
    public void setUp() {
        // A fresh server and a cleared session per test keep login state and sync flags from
        // carrying over between tests.
        server = StubServer.start();
        Session.clearup();
    }

    /** The offsets of the posts pages asked for since request number from ("" when none). */
    private List<String> postsOffsets(int from) {
        List<String> offsets = new ArrayList<String>();
        List<String> requests = server.requests();
        // The from index lets a test look only at requests made after it began, since the log can
        // already hold earlier ones.
        for (String r : requests.subList(from, requests.size())) {
            if (r.startsWith("GET /m/api/v2/posts?")) {
                // substring(4) drops the "GET " so Uri.parse sees the path and query. A posts
                // request with no offset is recorded as "".
                String offset = Uri.parse(r.substring(4)).getQueryParameter("offset");
                offsets.add(offset == null ? "" : offset);
            }
        }
        // The sort is by string, so "100" sorts before "20", which explains the order of the
        // expected lists below.
        Collections.sort(offsets);
        return offsets;
    }

    /**
     * Returns the first routine whose key-5 name matches, or null when there is none.
     */
    private MapEntity routineNamed(String name) throws Exception {
        for (MapEntity routine : new RoutineLocalDao().selectRoutines()) {
            if (name.equals(routine.getString(5)))
                return routine;
        }
        return null;
    }

    @Test
    public void recentSyncStoresNewestPostsFeaturedAndDefaultRoutines() throws Exception {
        final int before = server.requests().size();
        DataSyncManager manager = new DataSyncManager();
        manager.startSyncRecent();
        // The wait ends only when both posts pages were asked for and a post, a hero and a default
        // routine are all stored.
        assertTrue("recent sync", TestSupport.waitFor(() -> postsOffsets(before).size() == 2 && workoutDao.isExist("41133")
                && !new HeroImageLocalDao().selectHeroImageByNid(41000).isEmpty()
                && routineNamed("Morning Wake-Up") != null));
        manager.stopSync();

        // The recent sync asks for exactly two posts pages: one with no offset and one at offset
        // 10.
        assertEquals(Arrays.asList("", "10"), postsOffsets(before));
        // Started again, each job runs once more, not once per start so far.
        final int again = server.requests().size();
        manager.startSyncRecentWithoutTimer();
        assertTrue(TestSupport.waitFor(() -> postsOffsets(again).size() >= 2));
        // The pause plus the advance give any extra queued job time to run, so the equality check
        // below would catch a job that ran twice.
        Thread.sleep(300);
        TestSupport.advance(300);
        assertEquals(Arrays.asList("", "10"), postsOffsets(again));
        MapEntity hero = new HeroImageLocalDao().selectHeroImageByNid(41000);
        assertEquals("Strength of the Week", hero.getString(3));
        assertEquals("http://www.media.example/images/41000/hero-xl.png", hero.getString(4));
        assertEquals("video", hero.getString(13));
        assertEquals("41000", new HeroImageLocalDao()
                .selectHerosByTags(Arrays.asList("full-body workouts")).get(0).getString(8));

        MapEntity video = workoutDao.selectWorkoutByNid(41000);
        assertEquals("Total-Body Dumbbell Circuit", video.getString(11));
        assertEquals("http://www.media.example/images/41000/xl.png", video.getMapEntity(100).getString(5));
        assertEquals("http://www.media.example/videos/41000.mp4", video.getMapEntity(101).getString(3));
        assertEquals("http://www.media.example/images/41000/video-m.png",
                video.getMapEntity(101).getMapEntity(100).getString(2));
        List<String> tags = new ArrayList<String>();
        for (MapEntity tag : new TagLocalDao().selectTagsByNid(41000))
            tags.add(tag.getString(1));
        Collections.sort(tags);
        assertEquals("[20-minute Workouts, full-body workouts, strength training]", tags.toString());
        assertEquals("3", workoutDao.selectWorkoutByNid(41007).getMapEntity(102).getString(2));
        assertTrue(workoutDao.selectWorkoutByNid(41014).getString(2).startsWith("<p>Sculpt Your Arms"));

        List<String> workouts = new ArrayList<String>();
        for (MapEntity w : (List<MapEntity>) routineNamed("Morning Wake-Up").getValue(100))
            workouts.add(w.getString(6));
        // The default routine holds these three posts in this order.
        assertEquals(Arrays.asList("41084", "41091", "41098"), workouts);
    }

    @Test
    public void fullSyncPagesThroughAllPosts() throws Exception {
        // The expected nids come from the same seed file the server reads, so the test follows the
        // seed data.
        JSONArray seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), "UTF-8"))
                .getJSONArray("posts");
        final List<String> nids = new ArrayList<String>();
        for (int i = 0; i < seed.length(); i++)
            nids.add(seed.getJSONObject(i).getString("nid"));
        final int before = server.requests().size();
        new DataSyncManager().startSyncAll();
        assertTrue("all posts", TestSupport.waitFor(() -> {
            for (String nid : nids) {
                if (!workoutDao.isExist(nid))
                    return false;
            }
            // Besides every seeded post, ten posts pages must have been requested and the
            // "workout" sync flag set.
            return postsOffsets(before).size() == 10 && Session.getDataSyncFlag("workout");
        }));
        Thread.sleep(300);
        TestSupport.advance(300);

        // Sorted as strings, the offsets are 0 to 40 in steps of 10, then 60 to 140 in steps of
        // 20.
        assertEquals(Arrays.asList("0", "10", "100", "120", "140", "20", "30", "40", "60", "80"), postsOffsets(before));
    }

    @Test
    public void failedSyncReachesFailedAndIsRetriedThreeTimes() throws Exception {
        WorkoutDataSync sync = new WorkoutDataSync();
        Map<String, String> params = new HashMap<String, String>();
        // The value "ten" for limit makes each posts request fail, which drives the sync into its
        // failed path.
        params.put("limit", "ten");
        sync.setParams(params);
        final int[] failures = {0};
        // The counting subclass calls super.failed() so the retry logic of RetryDataSyncCallback
        // still runs.
        sync.setCallback(new RetryDataSyncCallback(sync) {
            @Override
            public void failed() {
                failures[0]++;
                super.failed();
            }
        });
        final int before = server.requests().size();
        sync.syncDataWithJson();
        // Four failures are the first attempt plus three retries.
        assertTrue("four failures", TestSupport.waitFor(() -> failures[0] == 4));
        Thread.sleep(300);
        TestSupport.advance(300);

        assertEquals(4, failures[0]);
        List<String> requests = server.requests();
        // Each attempt sends the same request, so the log holds it four times after the test's
        // start.
        assertEquals(4, Collections.frequency(requests.subList(before, requests.size()), "GET /m/api/v2/posts?limit=ten"));
        assertTrue(!sync.isSyncing());
    }
}
