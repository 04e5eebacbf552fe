/*
 * Checks the local database through the DAOs and models: each test writes rows, either as post or
 * author JSON run through a sync's parse and write steps or as entities inserted directly, then
 * reads them back with the DAO selects. It then asserts on numbered keys of the returned MapEntity
 * objects. storePosts and post build and write the post JSON, and nids flattens a result list to
 * its key-6 strings. Each test uses its own range of nids, such as 11xx, 12xx, 14xx and 16xx, or
 * its own titles. It filters results by them, so rows written by other tests don't change its
 * assertions.
 */
package com.renleria.dev.fitfix.app.dao.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.renleria.dev.fitfix.app.data.AuthorDataSync;
import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.fitfix.app.fetcher.AuthorDataFetcher;
import com.renleria.dev.fitfix.app.model.ActivityModel;
import com.renleria.dev.fitfix.app.model.SearchItemModel;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local database as the app uses it: posts stored by the posts sync, routines, search history,
 * activity history, authors, and the query forms the DAOs rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /** Stores posts the way the posts sync does: parse the server's JSON, then write it. */
    private static void storePosts(String json) throws Exception {
        // parseJsonData turns the array into entities and updateDataToDB writes them. The
        // assertTrue makes a write that reports false fail the test here, before any read.
        WorkoutDataSync sync = new WorkoutDataSync();
        assertTrue(sync.updateDataToDB(sync.parseJsonData(new JSONArray(json))));
    }

    /** A post as the server sends it; every post has images, as the lists that show it expect. */
    private static String post(int nid, String type, long date, String title, String extra) {
        // The default image is added only when the caller passed no "images" key, so a caller's
        // own image sizes are kept. For example, post 1102 with only a slide count gets one small
        // image whose url ends in "1102.png".
        if (!extra.contains("\"images\""))
            extra += ",\"images\":{\"s\":{\"url\":\"http://m/" + nid + ".png\"}}";
        // The extra fields are appended after the url field, so a non-empty extra must begin with
        // a comma. The nid and date are written as JSON strings, not numbers.
        return "{\"nid\":\"" + nid + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"date\":\"" + date
                + "\",\"channel\":\"fit\",\"site\":\"s\",\"summary\":\"sum\",\"body\":\"<p>b</p>\","
                + "\"url\":\"http://posts.example/" + nid + "\"" + extra + "}";
    }

    /**
     * With wrapped true, key 6 is read from the entity nested at key 100. Routine workout lists
     * and keyword-search results hold their post there. With wrapped false, it is read from each
     * entity itself, as for a routine's member list or selectWorkouts.
     */
    private static List<String> nids(List<MapEntity> workouts, boolean wrapped) {
        List<String> list = new ArrayList<String>();
        for (MapEntity w : workouts) {
            list.add((wrapped ? w.getMapEntity(100) : w).getString(6));
        }
        return list;
    }

    @Test
    public void postsReadBackWithImageVideoGalleryAndTags() throws Exception {
        // Two image sizes are given so the reads below can tell them apart: size s comes back at
        // key 4 of the key-100 entity and size xl at key 1.
        String images = ",\"images\":{\"s\":{\"url\":\"http://m/s.png\"},\"xl\":{\"url\":\"http://m/xl.png\"}}";
        storePosts("[" + post(1101, "video", 1400000100L, "Squat video", images
                + ",\"video_url\":\"http://m/v.mp4\",\"duration\":\"95\",\"tags\":[\"qzlegs\",\"beginner\"]"
                + ",\"video_images\":{\"m\":{\"url\":\"http://m/vm.png\"}}") + ","
                + post(1102, "gallery", 1400000200L, "Bridge qzphotos", ",\"slide_count\":\"6\"") + "]");
        // A post already stored is skipped, not written twice.
        storePosts("[" + post(1101, "video", 1400000300L, "Changed", "") + "]");

        WorkoutLocalDao dao = new WorkoutLocalDao();
        MapEntity video = dao.selectWorkoutByNid(1101);
        assertEquals("Squat video", video.getString(11));
        // The date is still the first store's 1400000100, not the second store's 1400000300, which
        // shows the second storePosts left the row untouched.
        assertEquals(1400000100, video.getInt(4));
        assertEquals(1, video.getInt(9));
        assertEquals("http://m/s.png", video.getMapEntity(100).getString(4));
        assertEquals("http://m/xl.png", video.getMapEntity(100).getString(1));
        assertEquals("http://m/v.mp4", video.getMapEntity(101).getString(3));
        assertEquals(95, video.getMapEntity(101).getInt(2));
        assertEquals("http://m/vm.png", video.getMapEntity(101).getMapEntity(100).getString(2));
        List<String> tags = new ArrayList<String>();
        // Key 103 holds the post's tags as a list of entities. The names are sorted before
        // comparing because the order they are stored in is not asserted.
        for (MapEntity tag : (List<MapEntity>) video.getValue(103)) {
            tags.add(tag.getString(1));
        }
        Collections.sort(tags);
        assertEquals("[beginner, qzlegs]", tags.toString());

        MapEntity gallery = dao.selectWorkoutByNid(1102);
        // The gallery's slide_count comes back as the string "6" at key 102, and a post without
        // video fields has no key 101 at all.
        assertEquals("6", gallery.getMapEntity(102).getString(2));
        assertFalse(gallery.containsKey(101));
        // An nid with no row gives an empty entity rather than null, so callers test isEmpty.
        assertTrue(dao.selectWorkoutByNid(1199).isEmpty());

        // Tag filter (type-2 tags, names compared in lower case) finds the tagged post only.
        assertEquals("[1101]", dao.selectTagNids("", "qzlegs", "").toString());
        // A time name must be a tag of the post too: a featured item's tag (type 1) does not count.
        assertEquals("[1101]", dao.selectTagNids("", "qzlegs", "Beginner").toString());
        // The tag row is inserted directly, with the value "1" at key 4 and post 1101 at key 5, to
        // give the post a tag of the kind the comment above says must not count.
        MapEntity featuredTag = new MapEntity();
        featuredTag.setValue(1, "qz10min");
        featuredTag.setValue(4, "1");
        featuredTag.setValue(5, "1101");
        new TagLocalDao().insertTags(Arrays.asList(featuredTag));
        // Post 1101 now has a qz10min tag row, but not of the counted kind, so using it as the
        // time name filters the post out and the list is empty.
        assertEquals("[]", dao.selectTagNids("", "qzlegs", "qz10min").toString());
    }

    @Test
    public void typedReadsOfAMissingKeyGiveZeroOrFalse() {
        // Each typed getter on a key that was never set returns 0 or false instead of throwing.
        // Callers can therefore read optional fields without checking containsKey first.
        MapEntity empty = new MapEntity();
        assertEquals(0, empty.getInt(1));
        assertEquals(0, empty.getDouble(1), 0);
        assertEquals(0, empty.getFloat(1), 0);
        assertFalse(empty.getBool(1));
    }

    @Test
    public void routineHoldsItsWorkouts() throws Exception {
        // Post 1202 gets the later date, and that date decides the member order asserted below.
        storePosts("[" + post(1201, "video", 1400001000L, "Old", ",\"video_url\":\"http://m/1.mp4\"") + ","
                + post(1202, "gallery", 1400002000L, "New", ",\"slide_count\":\"3\"") + "]");
        RoutineLocalDao dao = new RoutineLocalDao();
        MapEntity routine = new MapEntity();
        routine.setValue(5, "Morning 1200");
        List<MapEntity> members = new ArrayList<MapEntity>();
        for (int nid : new int[] { 1201, 1202 }) {
            MapEntity m = new MapEntity();
            // A member carries only the post nid at key 2. insertRoutine is left to link it to the
            // stored post.
            m.setValue(2, nid);
            members.add(m);
        }
        routine.setValue(100, members);
        // The time is taken before the insert so the routine's default date, set during the
        // insert, must be at least this value.
        long before = System.currentTimeMillis();
        Long rid = dao.insertRoutine(routine);

        MapEntity read = dao.selectRoutineById(rid);
        assertEquals("Morning 1200", read.getString(5));
        // The default date (now, in milliseconds) reads back whole.
        assertTrue(Long.parseLong(read.getString(1)) >= before);
        // Every routine with this name is checked, because selectRoutines also returns routines
        // from other tests or earlier syncs.
        for (MapEntity r : dao.selectRoutines())
            assertTrue(!"Morning 1200".equals(r.getString(5)) || Long.parseLong(r.getString(1)) >= before);
        assertEquals(2, read.getInt(2));
        // Members come back newest post first: 1202, dated 1400002000, ahead of 1201, dated
        // 1400001000, whatever order they were inserted in.
        assertEquals("[1202, 1201]", nids((List<MapEntity>) read.getValue(100), false).toString());
        // selectRoutine4Workout maps a post nid back to the routine that holds it, with the
        // routine id at key 0.
        assertEquals(rid.intValue(), dao.selectRoutine4Workout("1201").getInt(0));

        // Routine workouts carry the routine id in the column after Workout's 15 and a size per type.
        List<MapEntity> items = new ArrayList<MapEntity>();
        // selectWorkouts("") returns items of every routine, so only those whose key 0 equals this
        // routine's id are kept.
        for (MapEntity item : dao.selectWorkouts("")) {
            if (item.getInt(0) == rid.intValue()) {
                items.add(item);
            }
        }
        assertEquals("[1202, 1201]", nids(items, true).toString());
        // Key 200 depends on the post type: 7 for the gallery 1202 and 5 for the video 1201.
        assertEquals(7, items.get(0).getInt(200));
        assertEquals(5, items.get(1).getInt(200));

        // A guest lists the routine (no user id) until it is marked deleted.
        assertTrue(nameList(dao.selectRoutines()).contains("Morning 1200"));
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // The deleted column is written straight through update on the Routine table.
        // selectRoutines then leaves the row out.
        dao.update("Routine", deleted, "id = ? ", new String[] { String.valueOf(rid) });
        assertFalse(nameList(dao.selectRoutines()).contains("Morning 1200"));
    }

    /**
     * Collects the key-5 name of each routine so membership can be checked with contains.
     */
    private static List<String> nameList(List<MapEntity> routines) {
        List<String> names = new ArrayList<String>();
        for (MapEntity r : routines) {
            names.add(r.getString(5));
        }
        return names;
    }

    @Test
    public void searchHistoryCountsAndSuggestsByPrefix() {
        SearchItemModel model = new SearchItemModel();
        SearchItemLocalDao dao = new SearchItemLocalDao();
        // The count is -1 for a term never recorded and 0 after its first record, so it counts
        // repeats. Three records of qzabs give 2.
        assertEquals(-1, dao.getSearchItemCount("qzabs"));
        model.recordSearchItem("qzabs");
        assertEquals(0, dao.getSearchItemCount("qzabs"));
        model.recordSearchItem("qzabs");
        model.recordSearchItem("qzabs");
        model.recordSearchItem("qzarms");
        // xqzab contains "qza" but does not start with it, so its absence below shows the
        // suggestions match by prefix only.
        model.recordSearchItem("xqzab");
        assertEquals(2, dao.getSearchItemCount("qzabs"));

        List<String> terms = new ArrayList<String>();
        for (MapEntity e : model.getSearchItemsList("qza")) {
            terms.add(e.getString(3));
        }
        assertEquals("[qzabs, qzarms]", terms.toString());
    }

    @Test
    public void activityHistoryNewestViewFirst() throws Exception {
        // Only 1401 and 1402 are stored. The 1499 recorded below has no post row.
        storePosts("[" + post(1401, "article", 1400000000L, "A", "") + ","
                + post(1402, "video", 1400000001L, "B", ",\"video_url\":\"http://m/b.mp4\"") + "]");
        ActivityModel model = new ActivityModel();
        ActivityLocalDao dao = new ActivityLocalDao();
        long before = System.currentTimeMillis();
        model.recordActivity("1401");
        // The pauses give each view a distinct time, so the newest-first order below is fixed.
        Thread.sleep(5);
        model.recordActivity("1402");
        Thread.sleep(5);
        model.recordActivity("1401");
        model.recordActivity("1499"); // not a stored post: counted, but left out of the list
        // Two views of 1401 count as 1, matching the search history's counting of repeats. An nid
        // never viewed counts 0, not -1.
        assertEquals(1, dao.getActivityItemCount("1401"));
        assertEquals(0, dao.getActivityItemCount("1498"));

        List<MapEntity> list = model.getActivityList();
        List<String> seen = new ArrayList<String>();
        for (MapEntity item : list) {
            // Only nids starting with "14" are kept, leaving out activity from other tests.
            if (item.getMapEntity(100).getString(6).startsWith("14")) {
                seen.add(item.getMapEntity(100).getString(6));
            }
        }
        // 1401 comes first because its second view is the latest, and it appears once although it
        // was viewed twice.
        assertEquals("[1401, 1402]", seen.toString());
        // Key 2 of an activity item holds the view time in milliseconds, checked to lie between
        // the start of the test and now.
        long viewed = Long.valueOf(list.get(0).getString(2));
        assertTrue(viewed >= before && viewed <= System.currentTimeMillis());
        assertFalse(list.get(0).containsKey(0));
        // Key 12 of the nested post holds the post type as sent by the server.
        assertEquals("video", list.get(1).getMapEntity(100).getString(12));
    }

    @Test
    public void authorByUidReplacedOnSyncAndNullWhenAbsent() throws Exception {
        AuthorDataSync sync = new AuthorDataSync();
        // Both syncs use uid 1501, so the reads below show that the second sync replaced the first
        // row rather than adding one.
        sync.updateDataToDB(sync.parseJsonData(new JSONArray(
                "[{\"uid\":1501,\"name\":\"Ann\",\"avatar_url\":\"http://m/a.png\"}]")));
        sync.updateDataToDB(sync.parseJsonData(new JSONArray(
                "[{\"uid\":1501,\"name\":\"Ann B\",\"avatar_url\":\"http://m/b.png\"}]")));

        AuthorDataFetcher fetcher = new AuthorDataFetcher();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uids", "1501");
        // fetchFromLocalDB reads only the local table and returns null when no row has the uid, as
        // for 1502 below.
        MapEntity author = fetcher.fetchFromLocalDB(params);
        assertEquals("Ann B", author.getString(2));
        assertEquals("http://m/b.png", author.getString(3));
        params.put("uids", "1502");
        assertNull(fetcher.fetchFromLocalDB(params));
    }

    @Test
    public void queryFormsOrderAndLimit() throws Exception {
        // The dates 500, 900 and 700 seconds past 1400000000 make the newest-first order 1602,
        // 1603, 1601.
        storePosts("[" + post(1601, "article", 1400000500L, "Core qzkw", "") + ","
                + post(1602, "article", 1400000900L, "Core qzkw two", "") + ","
                + post(1603, "article", 1400000700L, "Other", "") + "]");
        WorkoutLocalDao dao = new WorkoutLocalDao();
        // queryOrderBy gets "ORDER BY date DESC" whole.
        List<String> all = nids(dao.selectWorkouts(), false);
        // retainAll drops rows from other tests while keeping the order in which the query
        // returned the rest.
        all.retainAll(Arrays.asList("1601", "1602", "1603"));
        assertEquals("[1602, 1603, 1601]", all.toString());
        // query(table, selection, args, orderBy) gets a bare " date DESC ".
        assertEquals("[1602, 1601]", nids(new SearchItemModel().selectWorkOutsByKeyWord("qzkw"), true).toString());

        // queryOrderByLimit: at most 20 heroes, newest postingDate first.
        HeroImageLocalDao heroDao = new HeroImageLocalDao();
        List<MapEntity> heros = new ArrayList<MapEntity>();
        for (int i = 0; i < 21; i++) {
            MapEntity hero = new MapEntity();
            hero.setValue(8, 1610 + i);
            // Hero i gets postingDate 1000000000 plus i thousand, so Hero 20 is the newest and
            // Hero 0 the oldest of these.
            hero.setValue(9, 1000000000L + i * 1000L);
            hero.setValue(12, "Hero " + i);
            heros.add(hero);
        }
        // The time is taken before insertHeros so each hero's download time, set during the
        // insert, must be at least this value.
        long stored = System.currentTimeMillis();
        heroDao.insertHeros(heros);
        List<MapEntity> read = heroDao.selectHeros();
        // The download time (milliseconds) reads back whole; no chosen tag finds no hero.
        for (MapEntity hero : read)
            assertTrue(!hero.getString(12).startsWith("Hero ") || Long.parseLong(hero.getString(2)) >= stored);
        assertTrue(Long.parseLong(heroDao.selectHeroImageByNid(1610).getString(2)) >= stored);
        assertTrue(heroDao.selectHerosByTags(new ArrayList<String>()).isEmpty());
        // The read is capped at 20 rows in all, counting any heroes that are already stored.
        assertEquals(20, read.size());
        // Older than any synced hero, so these come after them, newest first, and the oldest drops out.
        List<String> titles = new ArrayList<String>();
        for (MapEntity hero : read) {
            if (hero.getString(12).startsWith("Hero "))
                titles.add(hero.getString(12));
        }
        assertEquals("Hero 20", titles.get(0));
        // The kept titles run from Hero 20 down. If all 20 rows are these heroes, the last is Hero
        // 1 (21 - 20), and fewer kept titles move the last one up to match.
        assertEquals("Hero " + (21 - titles.size()), titles.get(titles.size() - 1));
        // Hero 0 has the oldest date of all, so it is always the one cut by the limit.
        assertFalse(titles.contains("Hero 0"));
    }
}
