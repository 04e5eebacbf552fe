/*
 * Exercises the routine screens against the fake server from TestSupport. setUp fills the local
 * database through the app's own post and default-routine sync jobs when the expected post or
 * routine is missing. Each test logs in a fresh user, creates routines on the server and pulls
 * them down with RoutineDataSync before opening screens. Helpers build list rows through the
 * adapter to read texts and views by id, and serverRoutine with assertServerAgrees compares the
 * stored routines with the server's copy. The tests cover the My Routines grid and its tabs,
 * landscape rows, create, edit and delete, the detail list with offline sync, adding workouts, the
 * player, the schedule result and the Activity tab.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.ActivityLocalDao;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.data.DataSync;
import com.renleria.dev.fitfix.app.data.DataSyncCallback;
import com.renleria.dev.fitfix.app.data.DefaultRoutineDataSync;
import com.renleria.dev.fitfix.app.data.RoutineDataSync;
import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.resourceload.ResourceDownload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The routines grid, creating, editing, opening, filling and playing routines, and the Activity tab. */
@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {

    /**
     * Post nids used as routine members. The player test shows each as its kind: VIDEO in a video
     * view, GALLERY as slides and ARTICLE in a web view.
     */
    private static final int VIDEO = 41000, GALLERY = 41007, ARTICLE = 41014;
    /**
     * The signed-in user's id, set by login(). Server lookups and the owner check on stored
     * routines use it.
     */
    private int uid;

    @Before
    public void setUp() throws Exception {
        // The fake server is started before any sync job or screen talks to it.
        server();
        // External storage reads as mounted before any screen or download checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The posts and default routines the screens read, fetched by the app's own sync jobs.
        if (!new WorkoutLocalDao().isExist("41245") || routine("Core Crusher") == null)
            sync(posts(0), posts(10), posts(20), posts(30), new DefaultRoutineDataSync());
    }

    private static DataSync posts(int offset) {
        // One page of posts: 10 starting at offset, so the four jobs in setUp cover offsets 0 to
        // 39.
        WorkoutDataSync posts = new WorkoutDataSync();
        posts.setParams(WorkoutDataSync.buildParams(10, offset));
        return posts;
    }

    @SuppressWarnings("unchecked")
    private static void sync(DataSync... jobs) {
        // A one-element array, so the anonymous callbacks can count into a variable of this
        // method.
        final int[] done = {0};
        for (DataSync job : jobs) {
            job.setCallback(new DataSyncCallback<Object>() {
                public void success(Object data) {
                    done[0]++;
                }

                public void failed() {
                    // A failed job throws at once from wherever its callback is called.
                    throw new AssertionError("sync failed");
                }
            });
            // Every job is started before any is awaited, so they may finish in any order; only
            // the count of successes is checked.
            job.syncDataWithJson();
        }
        // Returns once every job has reported success, e.g. 5 for the call in setUp.
        until(() -> done[0] == jobs.length);
    }

    private static void until(Callable<Boolean> condition) {
        assertTrue(TestSupport.waitFor(condition));
    }

    private void login(String name) throws Exception {
        // The password is derived from the name.
        TestSupport.login(name, "pw-" + name);
        // Read after the login, so later server lookups use this user's id.
        uid = Session.getUid();
    }

    /** A routine of the user on the server, stored locally by the routine sync that follows a login. */
    private MapEntity userRoutine(String title, int... nids) throws Exception {
        // The routine is made on the server first, then RoutineDataSync copies it down, and the
        // local copy is found by its title.
        server().addRoutine(uid, title, nids);
        sync(new RoutineDataSync());
        return routine(title);
    }

    private static MapEntity routine(String name) throws Exception {
        // Scans every stored routine by the name at key 5; the first match wins, and null means
        // none, which setUp uses to decide whether to sync.
        for (MapEntity r : new RoutineLocalDao().selectRoutines())
            if (name.equals(r.getString(5)))
                return r;
        return null;
    }

    private static List<String> nids(MapEntity routine) {
        List<String> nids = new ArrayList<String>();
        // Key 100 holds the routine's workout entries and key 6 of each entry its nid as a string,
        // e.g. [41000, 41014].
        for (MapEntity w : (List<MapEntity>) routine.getValue(100))
            nids.add(w.getString(6));
        return nids;
    }

    /** The user's routine of that nid on the server, as {title, [children]}; null when it has none. */
    private String serverRoutine(int nid) throws Exception {
        JSONArray all = server().routinesOf(uid);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("nid") == nid)
                return all.getJSONObject(i).getString("title") + all.getJSONObject(i).getJSONArray("children");
        // No routine of the user has that nid on the server.
        return null;
    }

    /** Each of the user's stored routines has the same title and workouts on the server. */
    private void assertServerAgrees() throws Exception {
        // Only routines whose key 8 is this uid are compared. The local side is the title plus the
        // nid list with spaces removed, e.g. H10 Second[41014,41021], and it must equal the
        // server's title plus its JSON child array.
        for (MapEntity r : new RoutineLocalDao().selectRoutines())
            if (r.getInt(8) == uid)
                assertEquals(r.getString(5) + nids(r).toString().replace(" ", ""), serverRoutine(r.getInt(6)));
    }

    /**
     * Kept so a test can drive the home screen's lifecycle, e.g. pause().resume() to reload, after
     * home() returns.
     */
    private ActivityController<HomeActivity> homeController;

    private HomeActivity home(int tab) {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.findViewById(tab).performClick();
        // The My Routines tab is ready when its grid exists; any other tab waits for the Activity
        // list.
        until(() -> home.findViewById(tab == R.id.layout_myroutines ? R.id.my_routine_list : R.id.activity_listview) != null);
        return home;
    }

    /** The rows of a list as the adapter draws them. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        // Starts past the header views because adapter positions count them. Each row is built
        // fresh by getView with no view to reuse, so it shows the current data even for rows off
        // screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static ListView grid(Activity home) {
        // The pull-to-refresh wrapper holds the real ListView that the adapters are read from.
        return ((PullToRefreshListView) home.findViewById(R.id.my_routine_list)).getRefreshableView();
    }

    /** The visible views of that id in the list's rows. */
    private static List<View> views(ListView list, int id) {
        List<View> out = new ArrayList<View>();
        for (View row : rows(list))
            collect(row, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden tiles and
        // gone panels are never returned.
        if (v.getVisibility() == View.VISIBLE && v.getId() == id)
            out.add(v);
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        for (View v : views(list, id))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    private static View find(ListView list, int id, String text) {
        for (View v : views(list, id))
            if (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                return v;
        return null;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pull(View view) {
        // All events share time t: down at y 20, moves through 20, 60, 100 and 400, then up at
        // 400, a 380-pixel downward drag that the grid test expects to start a refresh.
        long t = SystemClock.uptimeMillis();
        int[] ys = {20, 60, 100, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int y : ys)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void myRoutinesShowsTheGridWithCreateTileTabCountsAndPullToRefresh() throws Exception {
        login("h10grid");
        // Joins the default routines from setUp on the grid.
        userRoutine("H10 Lunch Break", VIDEO, ARTICLE);
        HomeActivity home = home(R.id.layout_myroutines);

        List<String> tiles = texts(grid(home), R.id.routine_list_header);
        assertTrue(tiles.containsAll(Arrays.asList("H10 Lunch Break", "Core Crusher", "Morning Wake-Up")));
        // The create tile is the visible view with no id whose text is +.
        assertNotNull(find(grid(home), View.NO_ID, "+"));
        assertEquals("H10GRID", text(home, R.id.user_name));
        // The tab label counts every routine tile, e.g. 3 tiles give 3 ROUTINES.
        assertEquals(tiles.size() + " ROUTINES", text(home, R.id.title_routines));

        // Each tab's label starts with its count; that first word is parsed, and the list must
        // reach that many rows after the tab is tapped.
        int workouts = Integer.parseInt(text(home, R.id.title_myworjouts).split(" ")[0]);
        click(home, R.id.title_myworjouts);
        until(() -> rows(grid(home)).size() == workouts);
        assertTrue(texts(grid(home), R.id.comment_text).containsAll(Arrays.asList(
                "Total-Body Dumbbell Circuit", "Sculpt Your Arms With a Resistance Band")));
        int synched = Integer.parseInt(text(home, R.id.title_synched).split(" ")[0]);
        click(home, R.id.title_synched);
        until(() -> rows(grid(home)).size() == synched);

        // A reload that fetched for ROUTINES ends after SYNCHED was tapped: it fills the routines list.
        List<Runnable> queued = new ArrayList<Runnable>();
        // AsyncTask work is queued instead of run. The ROUTINES reload's queued work runs by hand,
        // SYNCHED is tapped and queues its own reload, and only then does the main looper deliver
        // the routines result.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        click(home, R.id.title_routines);
        queued.remove(0).run();
        click(home, R.id.title_synched);
        shadowOf(Looper.getMainLooper()).idle();
        // The late result fills the grid with routines even though SYNCHED was tapped after it
        // started.
        assertTrue(texts(grid(home), R.id.routine_list_header).contains("H10 Lunch Break"));
        // The real executor is restored and the queued SYNCHED reload runs on the thread pool,
        // after which the grid settles back to the SYNCHED count.
        ShadowPausedAsyncTask.overrideExecutor(null);
        queued.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        until(() -> rows(grid(home)).size() == synched);

        click(home, R.id.title_routines);
        // A routine added after the grid loaded stays off the grid until a pull fetches it.
        userRoutine("H10 Pulled In", GALLERY);
        until(() -> texts(grid(home), R.id.routine_list_header).contains("H10 Lunch Break"));
        assertFalse(texts(grid(home), R.id.routine_list_header).contains("H10 Pulled In"));
        PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.my_routine_list);
        pull(ptr);
        until(() -> texts(grid(home), R.id.routine_list_header).contains("H10 Pulled In"));
        until(() -> !ptr.isRefreshing());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeRowsHoldThreeRoutinesAndTheLastRowMayHoldOne() throws Exception {
        login("h10land");
        // With the create tile first, 3n routines leave one tile for the last row.
        for (int i = 0; new RoutineLocalDao().selectRoutines().size() % 3 != 0
                || new RoutineLocalDao().selectRoutines().size() < 6; i++)
            userRoutine("H10 Land " + i, ARTICLE);
        int routines = new RoutineLocalDao().selectRoutines().size();
        HomeActivity home = home(R.id.layout_myroutines);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, home.getResources().getConfiguration().orientation);
        // With the create tile first, 6 routines fill 7 tiles, which take 3 rows of up to 3 with
        // the last holding one, i.e. 6 / 3 + 1.
        until(() -> rows(grid(home)).size() == routines / 3 + 1);
        assertEquals(routines, texts(grid(home), R.id.routine_list_header).size());
    }

    @Test
    public void leavingMyRoutinesBeforeItsReloadEndsIsSafe() throws Exception {
        login("h10leave");
        home(R.id.layout_myroutines);
        List<Runnable> queued = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The pause-resume starts a reload, which is queued. The screen is then destroyed, and
        // only after that does the reload run; runFor gives it time to finish, and the test passes
        // if nothing throws.
        homeController.pause().resume();
        homeController.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertFalse(queued.isEmpty());
        queued.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        TestSupport.runFor(1000);
    }

    @Test
    public void createRoutineFromTheGridIsMadeOnTheServerAndStoredButNotWithAnEmptyName() throws Exception {
        login("h10create");
        HomeActivity home = home(R.id.layout_myroutines);
        ((View) find(grid(home), View.NO_ID, "+").getParent()).performClick();
        CreateRoutineActivity create = TestSupport.startNext(home);
        // An empty name: the server refuses it, nothing is stored and the screen stays open.
        int requests = server().requests().size();
        click(create, R.id.create_routine_button_save);
        until(() -> server().requests().size() > requests);
        TestSupport.runFor(1000);
        assertFalse(create.isFinishing());
        assertEquals(0, server().routinesOf(uid).length());

        ((TextView) create.findViewById(R.id.create_routine_title_text)).setText("H10 Morning Run");
        click(create, R.id.create_routine_toggle_button);
        click(create, R.id.create_routine_button_save);
        until(create::isFinishing);

        MapEntity stored = routine("H10 Morning Run");
        // Key 7 is 1 after the toggle was switched on, key 8 is the owner's uid and key 6 the
        // server nid; the server copy has the title and no children.
        assertEquals(1, stored.getInt(7));
        assertEquals(uid, stored.getInt(8));
        assertEquals("H10 Morning Run[]", serverRoutine(stored.getInt(6)));
        // The pause-resume makes the grid reload from the stored routines.
        homeController.pause().resume();
        until(() -> texts(grid(home), R.id.routine_list_header).contains("H10 Morning Run"));
    }

    private UpdateRoutineActivity edit(HomeActivity home, String name) {
        ((View) find(grid(home), R.id.routine_list_header, name).getParent()).findViewById(R.id.routine_list_footer).performClick();
        return TestSupport.startNext(home);
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void editRoutineSavesNameAndSyncThenDeletesItAfterTheConfirmDialog() throws Exception {
        login("h10edit");
        int nid = userRoutine("H10 Stretch", ARTICLE).getInt(6);
        HomeActivity home = home(R.id.layout_myroutines);
        UpdateRoutineActivity edit = edit(home, "H10 Stretch");
        // The routine was made without sync, so the toggle starts off.
        assertFalse(checked(edit, R.id.update_routine_toggle_button));
        ((TextView) edit.findViewById(R.id.update_routine_title_text)).setText("H10 Long Stretch");
        click(edit, R.id.update_routine_toggle_button);
        click(edit, R.id.update_routine_button_save);
        // No wait is needed: the save has finished and the screen is closing when the click
        // returns.
        assertTrue(edit.isFinishing());
        assertEquals(1, routine("H10 Long Stretch").getInt(7));
        homeController.pause().resume();
        until(() -> find(grid(home), R.id.routine_list_header, "H10 Long Stretch") != null);

        // Opened again, the toggle shows the stored sync, so a save without touching it keeps it.
        edit = edit(home, "H10 Long Stretch");
        assertTrue(checked(edit, R.id.update_routine_toggle_button));
        click(edit, R.id.update_routine_button_save);
        assertEquals(1, routine("H10 Long Stretch").getInt(7));

        UpdateRoutineActivity delete = edit(home, "H10 Long Stretch");
        click(delete, R.id.update_routine_button_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(delete::isFinishing);
        // Gone from the server and from the local store.
        assertNull(serverRoutine(nid));
        assertNull(routine("H10 Long Stretch"));
        homeController.pause().resume();
        until(() -> find(grid(home), R.id.routine_list_header, "H10 Long Stretch") == null);
    }

    private static int icon(View row) {
        // Which drawable resource the row's sync indicator background was created from.
        return shadowOf(row.findViewById(R.id.activity_image_sync).getBackground()).getCreatedFromResId();
    }

    @Test
    public void openRoutineListsItsWorkoutsSyncsThemOfflineDeletesThemAndAddsWorkouts() throws Exception {
        login("h10open");
        userRoutine("H10 Sweat Set", VIDEO, GALLERY);
        HomeActivity home = home(R.id.layout_myroutines);
        find(grid(home), R.id.routine_list_header, "H10 Sweat Set").performClick();
        RoutinesDetailListActivity detail = TestSupport.startNext(home);
        ListView list = detail.findViewById(R.id.workouts_listview);
        until(() -> rows(list).size() == 2);
        assertEquals("H10 SWEAT SET", text(detail, R.id.routine_name));
        assertTrue(texts(list, R.id.comment_text).containsAll(
                Arrays.asList("Total-Body Dumbbell Circuit", "Five Moves for a Stronger Core")));

        // Switching on offline sync shows every row downloading at first, then both rows
        // downloaded once the posts are fetched.
        click(detail, R.id.syc_toggle_button);
        for (View row : rows(list))
            assertEquals(R.drawable.icon_downloading, icon(row));
        until(() -> icon(rows(list).get(0)) == R.drawable.icon_downloaded && icon(rows(list).get(1)) == R.drawable.icon_downloaded);
        // The stored gallery post's key 10 reads 3 after the download, and the video has a
        // non-empty SD path.
        assertEquals(3, new WorkOutModel().getWorkOutInfo("" + GALLERY).getInt(10));
        assertFalse("".equals(new ResourceDownload().getVideoPathFromSD("" + VIDEO,
                "http://www.media.example/videos/41000.mp4")));

        click(detail, R.id.img_delete);
        // Each click removes the first row's workout; after both, the routine has no workouts and
        // the empty panel shows.
        find(list, R.id.convert_image_delete, null).performClick();
        assertEquals(1, rows(list).size());
        find(list, R.id.convert_image_delete, null).performClick();
        assertTrue(nids(routine("H10 Sweat Set")).isEmpty());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_no_workouts).getVisibility());
        click(detail, R.id.button_add_workout);
        assertEquals(SearchResultActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** The add-to-routine screen, opened from the workout's detail page. */
    private static AddToRoutineActivity addToRoutine(String type, int nid) {
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", type).putExtra("nid", "" + nid)).setup().get();
        // Waits for the detail page's add control, then for the add screen's routine list to get
        // its adapter.
        until(() -> page.findViewById(R.id.add_to_routine_layout) != null);
        click(page, R.id.add_to_routine_layout);
        AddToRoutineActivity add = TestSupport.startNext(page);
        until(() -> ((ListView) add.findViewById(R.id.routines_listview)).getAdapter() != null);
        return add;
    }

    private static void pick(AddToRoutineActivity add, String name) {
        ListView list = add.findViewById(R.id.routines_listview);
        // The click position is the name's index among the rows' routine_name texts.
        int i = texts(list, R.id.routine_name).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void addWorkoutFromItsDetailPageMoveItAndCreateARoutineWithIt() throws Exception {
        login("h10add");
        userRoutine("H10 First");
        userRoutine("H10 Second", ARTICLE);
        pick(addToRoutine("video", 41021), "H10 First");
        // Adding to the empty first routine gives it just that workout, and the server agrees.
        until(() -> nids(routine("H10 First")).equals(Arrays.asList("41021")));
        assertServerAgrees();

        // Added to a routine, a workout joins the one there and leaves its old routine.
        pick(addToRoutine("video", 41021), "H10 Second");
        until(() -> nids(routine("H10 Second")).contains("41021"));
        // The moved workout is appended after ARTICLE, and its old routine is left empty.
        assertEquals(Arrays.asList("" + ARTICLE, "41021"), nids(routine("H10 Second")));
        assertTrue(nids(routine("H10 First")).isEmpty());
        assertServerAgrees();

        AddToRoutineActivity add = addToRoutine("video", 41021);
        ((TextView) add.findViewById(R.id.new_routine_name)).setText("H10 Third");
        // A new routine made here takes the workout, which also leaves H10 Second.
        click(add, R.id.button_create);
        until(add::isFinishing);
        assertEquals(Arrays.asList("41021"), nids(routine("H10 Third")));
        assertEquals(Arrays.asList("" + ARTICLE), nids(routine("H10 Second")));
        assertServerAgrees();
    }

    private ActivityController<RoutinesDetailListActivity> detailController;

    private RoutinesDetailListActivity detail(MapEntity routine) {
        // Opened by the routine's key 0 id and key 5 name, with the extras spelled as the screen
        // reads them; ready when it shows one row per workout.
        detailController = Robolectric.buildActivity(RoutinesDetailListActivity.class, new Intent()
                .putExtra("toutine_id", routine.getInt(0)).putExtra("toutine_name", routine.getString(5))).setup();
        RoutinesDetailListActivity detail = detailController.get();
        until(() -> rows(detail.findViewById(R.id.workouts_listview)).size() == nids(routine).size());
        return detail;
    }

    private static View next(PlayRoutineActivity play) {
        // Waits for the between-workouts screen and returns its bottom part, whose click moves on
        // to the next workout.
        until(() -> play.findViewById(R.id.play_routine_next_top) != null);
        return play.findViewById(R.id.play_routine_next_bottom);
    }

    @Test
    public void playRoutineShowsEachWorkoutInTurnWithTheNextScreenBetween() throws Exception {
        login("h10play");
        RoutinesDetailListActivity detail = detail(userRoutine("H10 Play Set", VIDEO, GALLERY, ARTICLE));
        click(detail, R.id.button_start_routine);
        PlayRoutineActivity play = TestSupport.startNext(detail);

        for (int replay = 0; replay < 2; replay++) {
            until(() -> play.findViewById(R.id.videoview) != null);
            // Fires the video's completion by hand. After the first, the next screen's top is
            // clicked, which brings the video back, so completion is fired a second time.
            shadowOf((VideoView) play.findViewById(R.id.videoview)).getOnCompletionListener().onCompletion(null);
            assertEquals("Five Moves for a Stronger Core", ((TextView) next(play).findViewById(
                    R.id.play_routine_next_bottom_title2)).getText().toString());
            if (replay == 0)
                click(play, R.id.play_routine_next_top);
        }
        next(play).performClick();
        // Three right taps on the 3-slide gallery lead to the next screen for the article.
        until(() -> text(play, R.id.slide_number).equals("1 of 3"));
        for (int i = 0; i < 3; i++)
            click(play, R.id.slide_button_right);
        View toArticle = next(play);
        assertEquals("Sculpt Your Arms With a Resistance Band", text(play, R.id.play_routine_next_bottom_title2));
        toArticle.performClick();
        until(() -> play.findViewById(R.id.web_view) != null);
        // The post's end, scrolled past twice, is reported once.
        final int[] ends = {0};
        ((WebViewFragment) play.getSupportFragmentManager().findFragmentById(R.id.play_routine_container))
                .setWorkoutPlayCallback(() -> {
                    ends[0]++;
                    play.playFinished();
                });
        // Two scrolls past the post's end must give one end callback.
        play.findViewById(R.id.web_view).scrollTo(0, 10);
        play.findViewById(R.id.web_view).scrollTo(0, 20);
        View end = next(play);
        assertEquals(1, ends[0]);
        // The final next screen reads END OF ROUTINE, and its click closes the player.
        assertEquals("END OF ROUTINE", text(play, R.id.play_routine_next_bottom_title));
        end.performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void aRecreatedPlayerGoesOnWithTheWorkoutItWasPlaying() throws Exception {
        login("h10replay");
        RoutinesDetailListActivity detail = detail(userRoutine("H10 Replay Set", VIDEO, GALLERY));
        click(detail, R.id.button_start_routine);
        ActivityController<PlayRoutineActivity> player = Robolectric.buildActivity(PlayRoutineActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        until(() -> player.get().findViewById(R.id.videoview) != null);
        shadowOf((VideoView) player.get().findViewById(R.id.videoview)).getOnCompletionListener().onCompletion(null);
        next(player.get()).performClick();
        until(() -> "1 of 3".equals(text(player.get(), R.id.slide_number)));
        // After recreate the player goes on with the gallery slides; no video view is shown and
        // the right nav button is disabled.
        player.recreate();
        until(() -> player.get().findViewById(R.id.slide_number) != null
                && "1 of 3".equals(text(player.get(), R.id.slide_number)));
        assertNull(player.get().findViewById(R.id.videoview));
        assertFalse(player.get().findViewById(R.id.nav_right_button).isEnabled());
    }

    @Test
    public void onlyTheScheduleRequestMarksTheRoutineScheduled() throws Exception {
        login("h10sched");
        RoutinesDetailListActivity detail = detail(userRoutine("H10 Sched", ARTICLE));
        // A result for request 7 is ignored; only the schedule request's result changes the label.
        detail.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals("SCHEDULE", text(detail, R.id.button_schedule));
        click(detail, R.id.button_schedule);
        Intent schedule = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // Stopped before the result arrives, as when the schedule screen is on top.
        detailController.pause().stop();
        shadowOf(detail).receiveResult(schedule, Activity.RESULT_OK, new Intent());
        assertEquals("SCHEDULED", text(detail, R.id.button_schedule));
        // Back on the screen, its refresh keeps the label.
        detailController.restart().start().resume();
        // runFor lets the refresh after restart finish before the label is read again.
        TestSupport.runFor(1000);
        assertEquals("SCHEDULED", text(detail, R.id.button_schedule));
    }

    private static void view(String type, int nid) {
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", type).putExtra("nid", "" + nid)).setup().get();
        until(() -> page.findViewById(R.id.view_workout) != null);
        // Opening the workout from its detail page records it as viewed.
        click(page, R.id.view_workout);
    }

    @Test
    public void activityTabListsTheWorkoutsReadRecentlyNewestFirst() throws Exception {
        login("h10activity");
        view("article", ARTICLE);
        // A 5 ms gap gives the two views distinct times, so newest-first order is defined.
        Thread.sleep(5);
        view("video", 41021);
        HomeActivity home = home(R.id.layout_activity);
        ListView list = home.findViewById(R.id.activity_listview);
        until(() -> rows(list).size() >= 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Row Your Way to a Stronger Back", "Sculpt Your Arms With a Resistance Band"),
                texts(list, R.id.comment_text).subList(0, 2));
        // Both rows show today's date as month/day, e.g. Last viewed 03/07.
        String today = "Last viewed " + new SimpleDateFormat("MM/dd").format(new Date());
        assertEquals(Arrays.asList(today, today), texts(list, R.id.time_text).subList(0, 2));

        // Signed out elsewhere, the tab's panel offers the login again.
        Session.clearup();
        homeController.pause().resume();
        until(() -> list.getVisibility() != View.VISIBLE);
        click(home, R.id.activity_sign_up);
        Intent signUp = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
    }

    @Test
    public void activityTabSignedOutOffersSignUpAndEmptySendsToTheWorkoutsTab() throws Exception {
        Session.clearup();
        HomeActivity guest = home(R.id.layout_activity);
        assertEquals(View.GONE, guest.findViewById(R.id.activity_listview).getVisibility());
        assertEquals("LOG IN OR SIGN UP", text(guest, R.id.activity_sign_up_text));
        click(guest, R.id.activity_sign_up);
        Intent signUp = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());

        login("h10noactivity");
        // An anonymous subclass whose initializer empties the Activity table through the DAO's
        // handler, so the signed-in user has no activity.
        new ActivityLocalDao() {
            {
                getDBHandler().delete("Activity", null, null);
            }
        };
        HomeActivity home = home(R.id.layout_activity);
        until(() -> "BROWSE WORKOUTS".equals(text(home, R.id.activity_sign_up_text)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_relatvie).getVisibility());
        click(home, R.id.activity_sign_up);
        // BROWSE WORKOUTS switches the pager to page 1.
        assertEquals(1, ((CustomViewPager) home.findViewById(R.id.vPager)).getCurrentItem());
    }
}
