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
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.renleria.dev.fitfix.app.widget.ObservableWebView;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.resourceload.ResourceDownload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Step 8: the routines grid, creating, editing, opening, filling and playing routines, and the Activity tab. */
@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {

    private static final int VIDEO = 41000, GALLERY = 41007, ARTICLE = 41014;
    private int uid;

    @Before
    public void setUp() throws Exception {
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The posts and default routines the screens read, fetched by the app's own sync jobs.
        if (!new WorkoutLocalDao().isExist("41245") || routine("Core Crusher") == null) {
            List<DataSync<?, List<MapEntity>>> jobs = new ArrayList<DataSync<?, List<MapEntity>>>();
            for (int offset = 0; offset < 40; offset += 10) {
                WorkoutDataSync posts = new WorkoutDataSync();
                posts.setParams(WorkoutDataSync.buildParams(10, offset));
                jobs.add(posts);
            }
            jobs.add(new DefaultRoutineDataSync());
            sync(jobs.toArray(new DataSync[0]));
        }
    }

    @SuppressWarnings("unchecked")
    private static void sync(DataSync... jobs) {
        final int[] done = {0};
        for (DataSync job : jobs) {
            job.setCallback(new DataSyncCallback<Object>() {
                public void success(Object data) {
                    done[0]++;
                }

                public void failed() {
                    throw new AssertionError("sync failed");
                }
            });
            job.syncDataWithJson();
        }
        until(() -> done[0] == jobs.length);
    }

    private static void until(Callable<Boolean> condition) {
        assertTrue(TestSupport.waitFor(() -> {
            TestSupport.advance(20);
            return condition.call();
        }));
    }

    private void login(String name) throws Exception {
        TestSupport.login(name, "pw-" + name);
        uid = Session.getUid();
    }

    /** A routine of the user on the server, stored locally by the routine sync that follows a login. */
    private MapEntity userRoutine(String title, int... nids) throws Exception {
        server().addRoutine(uid, title, nids);
        sync(new RoutineDataSync());
        return routine(title);
    }

    private static MapEntity routine(String name) throws Exception {
        for (MapEntity r : new RoutineLocalDao().selectRoutines())
            if (name.equals(r.getString(5)))
                return r;
        return null;
    }

    private static List<String> nids(MapEntity routine) {
        List<String> nids = new ArrayList<String>();
        for (MapEntity w : (List<MapEntity>) routine.getValue(100))
            nids.add(w.getString(6));
        return nids;
    }

    private JSONObject serverRoutine(int nid) throws Exception {
        JSONArray all = server().routinesOf(uid);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("nid") == nid)
                return all.getJSONObject(i);
        return null;
    }

    /** Each of the user's stored routines has the same title and workouts on the server. */
    private void assertServerAgrees() throws Exception {
        for (MapEntity r : new RoutineLocalDao().selectRoutines()) {
            if (r.getInt(8) != uid)
                continue;
            JSONObject s = serverRoutine(r.getInt(6));
            assertEquals(r.getString(5), s.getString("title"));
            List<String> children = new ArrayList<String>();
            for (int i = 0; i < s.getJSONArray("children").length(); i++)
                children.add(s.getJSONArray("children").getString(i));
            assertEquals(r.getString(5), nids(r), children);
        }
    }

    private ActivityController<HomeActivity> homeController;

    private HomeActivity home(int tab) {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.findViewById(tab).performClick();
        until(() -> home.findViewById(tab == R.id.layout_myroutines ? R.id.my_routine_list : R.id.activity_listview) != null);
        return home;
    }

    /** The rows of a list as the adapter draws them. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static ListView grid(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.my_routine_list)).getRefreshableView();
    }

    /** The visible texts of views with that id (tile headers, row titles, ...) in the list's rows. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list))
            collect(row, id, out, null);
        return out;
    }

    private static View find(ListView list, int id, String text) {
        List<View> found = new ArrayList<View>();
        for (View row : rows(list))
            collect(row, id, new ArrayList<String>(), found);
        for (View v : found)
            if (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                return v;
        return null;
    }

    private static void collect(View v, int id, List<String> out, List<View> views) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v.getId() == id) {
            out.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
            if (views != null)
                views.add(v);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, out, views);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(Activity a, int id) {
        return Integer.parseInt(text(a, id).split(" ")[0]);
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {20, 60, 200, 500, 800};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        System.out.println("PULL " + view.getHeight() + " " + ((PullToRefreshListView) view).getState() + " " + ((PullToRefreshListView) view).getRefreshableView().getChildCount() + " " + ((PullToRefreshListView) view).getMode());
        for (int y : ys) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            System.out.println("PULL " + y + " " + ((PullToRefreshListView) view).getState());
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void myRoutinesShowsTheGridWithCreateTileTabCountsAndPullToRefresh() throws Exception {
        login("h10grid");
        userRoutine("H10 Lunch Break", VIDEO, ARTICLE);
        HomeActivity home = home(R.id.layout_myroutines);

        List<String> tiles = texts(grid(home), R.id.routine_list_header);
        assertTrue(tiles.containsAll(Arrays.asList("H10 Lunch Break", "Core Crusher", "Morning Wake-Up")));
        assertNotNull(find(grid(home), View.NO_ID, "+"));
        assertEquals("H10GRID", text(home, R.id.user_name));
        assertEquals(tiles.size() + " ROUTINES", text(home, R.id.title_routines));

        int workouts = count(home, R.id.title_myworjouts);
        home.findViewById(R.id.title_myworjouts).performClick();
        until(() -> rows(grid(home)).size() == workouts);
        assertTrue(texts(grid(home), R.id.comment_text).containsAll(Arrays.asList(
                "Total-Body Dumbbell Circuit", "Sculpt Your Arms With a Resistance Band")));
        assertTrue(text(home, R.id.title_synched).endsWith(" SYNCHED"));
        int synched = count(home, R.id.title_synched);
        home.findViewById(R.id.title_synched).performClick();
        until(() -> rows(grid(home)).size() == synched);

        home.findViewById(R.id.title_routines).performClick();
        userRoutine("H10 Pulled In", GALLERY);
        until(() -> !texts(grid(home), R.id.routine_list_header).isEmpty());
        assertFalse(texts(grid(home), R.id.routine_list_header).contains("H10 Pulled In"));
        PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.my_routine_list);
        pull(ptr);
        until(() -> texts(grid(home), R.id.routine_list_header).contains("H10 Pulled In"));
        until(() -> !ptr.isRefreshing());
    }

    @Test
    public void createRoutineFromTheGridIsMadeOnTheServerAndStored() throws Exception {
        login("h10create");
        HomeActivity home = home(R.id.layout_myroutines);
        ((View) find(grid(home), View.NO_ID, "+").getParent()).performClick();
        CreateRoutineActivity create = TestSupport.startNext(home);
        ((TextView) create.findViewById(R.id.create_routine_title_text)).setText("H10 Morning Run");
        create.findViewById(R.id.create_routine_toggle_button).performClick();
        create.findViewById(R.id.create_routine_button_save).performClick();
        until(create::isFinishing);

        MapEntity stored = routine("H10 Morning Run");
        assertEquals(1, stored.getInt(7));
        assertEquals(uid, stored.getInt(8));
        assertEquals("H10 Morning Run", serverRoutine(stored.getInt(6)).getString("title"));
        homeController.pause().resume();
        until(() -> texts(grid(home), R.id.routine_list_header).contains("H10 Morning Run"));
    }

    @Test
    public void anEmptyRoutineNameIsRefusedAndTheCreateScreenStays() throws Exception {
        login("h10empty");
        int before = new RoutineLocalDao().selectRoutines().size();
        CreateRoutineActivity create = Robolectric.buildActivity(CreateRoutineActivity.class).setup().get();
        int requests = server().requests().size();
        create.findViewById(R.id.create_routine_button_save).performClick();
        until(() -> server().requests().size() > requests);
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(create.isFinishing());
        assertEquals(0, server().routinesOf(uid).length());
        assertEquals(before, new RoutineLocalDao().selectRoutines().size());
        assertTrue(Session.isLogin());
    }
}
