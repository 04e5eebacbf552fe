/*
 * Checks the on-demand fetchers, which look in the local database and go to the StubServer when no
 * row is stored. The fetch helper passes one parameter, waits for the first callback and returns
 * its result or its failure message. requestsFor counts logged requests by prefix, so a test can
 * show whether a second fetch reached the server. One test also runs CardioHeroImageDataSync and
 * then finds the stored post through the hero fetcher.
 */
package com.renleria.dev.fitfix.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.fitfix.app.fetcher.AuthorDataFetcher;
import com.renleria.dev.fitfix.app.fetcher.DataFetcher;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.fetcher.HeroImageForWorkoutDataFetcher;
import com.renleria.dev.fitfix.app.fetcher.SlideDataFetcher;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The on-demand fetches: local database first, the stand-in server when the row is absent.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDemandFetchTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        Session.clearup();
    }

    /** Fetches once; the first answer is returned, a failure as its message. */
    private static <T> Object fetch(DataFetcher<T> fetcher, String key, String value) throws Exception {
        // One-element arrays let the anonymous callback write results the waiting code reads. done
        // keeps only the first answer if the callback fires more than once.
        final Object[] answer = {null};
        final boolean[] done = {false};
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        fetcher.fetchData(params, new DataFetcherCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (!done[0])
                    answer[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                if (!done[0])
                    answer[0] = message;
                done[0] = true;
            }
        });
        // The wait fails with the requested value in its message, and the answer is returned as an
        // Object for the caller to cast.
        assertTrue("fetch " + value, TestSupport.waitFor(() -> done[0]));
        return answer[0];
    }

    /**
     * Counts every logged request that starts with the prefix, from the start of the server's log.
     */
    private int requestsFor(String prefix) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.startsWith(prefix))
                n++;
        }
        return n;
    }

    @Test
    public void authorIsFetchedFromServerOnceThenReadLocally() throws Exception {
        MapEntity author = (MapEntity) fetch(new AuthorDataFetcher(), "uids", "19");
        assertEquals("Nina Park", author.getString(2));
        assertEquals("http://www.media.example/images/avatar/19.png", author.getString(3));
        // The count after the first fetch is the baseline: the second fetch must add no request,
        // which shows it was answered from the local row.
        int served = requestsFor("GET /m/api/v2/author?uids=19");

        assertEquals("Nina Park", ((MapEntity) fetch(new AuthorDataFetcher(), "uids", "19")).getString(2));
        assertEquals(served, requestsFor("GET /m/api/v2/author?uids=19"));
    }

    @Test
    public void gallerySlidesAreFetchedAndANonGalleryReportsFailure() throws Exception {
        List<MapEntity> slides = (List<MapEntity>) fetch(new SlideDataFetcher(), "nid", "41028");
        List<String> titles = new ArrayList<String>();
        for (MapEntity slide : slides)
            titles.add(slide.getString(8));
        assertEquals(Arrays.asList("Step 1", "Step 2", "Step 3"), titles);
        assertEquals("http://www.media.example/images/41028/slide1-xl.png", slides.get(0).getString(5));
        assertEquals(640, slides.get(0).getInt(6));
        assertEquals("http://www.media.example/images/41028/slide1-s.png", slides.get(0).getString(7));

        // Asking for the slides of nid 41000 ends in onFailure, and the helper returns this
        // message.
        assertEquals("Failed to fetch data from http", fetch(new SlideDataFetcher(), "nid", "41000"));
    }

    @Test
    public void heroForCategoryTagIsFetchedFromFeatured() throws Exception {
        MapEntity hero = (MapEntity) fetch(new HeroImageForWorkoutDataFetcher(), "tags", "yoga sequences");
        assertEquals("41084", hero.getString(8));
        assertEquals("Start Your Day", hero.getString(3));
        // The hero was found by a tag, and at least one featured request shows it came through
        // that call.
        assertTrue(requestsFor("GET /m/api/v2/featured?") > 0);
    }

    @Test
    public void cardioFallbackPostIsStoredAndThenFoundByItsTags() throws Exception {
        // The tags are passed as one comma-separated string, the same form the fetch below uses.
        String cardioTags = "cardio,elliptical workouts,dance workouts,indoor cycling";
        final Boolean[] stored = {null};
        CardioHeroImageDataSync sync = new CardioHeroImageDataSync();
        Map<String, String> params = new HashMap<String, String>();
        params.put("nid", "32385861");
        sync.setParams(params);
        sync.syncDataWithJson();
        sync.setCallback(new DataSyncCallback<MapEntity>() {
            @Override
            public void success(MapEntity result) {
                stored[0] = true;
            }

            @Override
            public void failed() {
                stored[0] = false;
            }
        });
        assertTrue("cardio post", TestSupport.waitFor(() -> stored[0] != null));

        // true means success() was called and false means failed().
        assertEquals(true, stored[0]);
        MapEntity hero = new HeroImageLocalDao().selectHeroImageByNid(32385861);
        assertEquals("Elliptical Endurance Builder", hero.getString(12));
        assertEquals("video", hero.getString(13));
        assertEquals("cardio", hero.getString(3));
        // The same hero fetcher now finds the synced post through the comma-separated cardio tags.
        MapEntity found = (MapEntity) fetch(new HeroImageForWorkoutDataFetcher(), "tags", cardioTags);
        assertEquals("32385861", found.getString(8));
    }
}
