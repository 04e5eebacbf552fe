/*
 * Robolectric tests start LaunchActivity and follow it either into the first-run tour or, once the
 * "firstUse" preferences hold isFirst false, into the welcome screen, each ending at
 * LoginActivity. Each test launches the launcher with setup(), which finishes it, and gets the
 * activity it started through TestSupport.startNext. The tour's button and the welcome panel
 * appear only after the looper clock is moved on with TestSupport.advance, while the sync's
 * results are awaited with TestSupport.waitFor. One test holds every AsyncTask so the tour's sync
 * never finishes, then checks that the next start runs the tour and its sync again.
 */
package com.renleria.dev.fitfix.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.fitfix.app.widget.FirstLaunchPageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start: the launcher, the first-run tour with its full sync, and the welcome screen of later runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void setUp() {
        // Called before each test; the second test later reads the requests this server has
        // recorded.
        TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunShowsTourSyncsAllAndStartOpensLogin() throws Exception {
        // setup() carries the launcher through create, start and resume; by then it has already
        // finished and started the next screen.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        FirstLaunchActivity tour = TestSupport.startNext(launcher);
        assertNotNull(tour);

        ViewPager pager = (ViewPager) tour.findViewById(R.id.first_launch_pager);
        String[] titles = context.getResources().getStringArray(R.array.launch_hint_titles_array);
        String[] texts = context.getResources().getStringArray(R.array.launch_hint_description_array);
        LinearLayout dots = (LinearLayout) tour.findViewById(R.id.first_launch_dots);
        // One dot per tour page; the loop checks that for each page only its own dot uses live_dot
        // and the others use live_dot_gray.
        assertEquals(3, dots.getChildCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Relies on the pager holding all three pages as children in page order.
            FirstLaunchPageView view = (FirstLaunchPageView) pager.getChildAt(page);
            assertEquals(titles[page], view.mTitle.getText().toString());
            assertEquals(texts[page], view.mDescription.getText().toString());
            for (int dot = 0; dot < 3; dot++)
                assertEquals(dot == page ? R.drawable.live_dot : R.drawable.live_dot_gray,
                        shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
        }

        // The full sync fills the database from the server while the tour is shown.
        assertTrue(TestSupport.waitFor(() -> new WorkoutLocalDao().selectWorkouts().size() >= 36
                && Session.getDataSyncFlag("feature") && Session.getDataSyncFlag("routine")
                && Session.getDataSyncFlag("workout")));
        View start = tour.findViewById(R.id.first_launch_get_start);
        // The button stays hidden even after the sync has ended, until sixty seconds of looper
        // time have passed.
        assertEquals(View.GONE, start.getVisibility());
        TestSupport.advance(60 * 1000);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(prefs().getBoolean("isDataSynced", false));
        assertEquals(View.GONE, tour.findViewById(R.id.first_launch_get_progress).getVisibility());

        // The click stores isFirst false, so later launches take the welcome path, and then moves
        // on to login.
        start.performClick();
        assertFalse(prefs().getBoolean("isFirst", true));
        assertTrue(tour.isFinishing());
        assertTrue(TestSupport.startNext(tour) instanceof LoginActivity);
    }

    /**
     * The "firstUse" file holds the isFirst and isDataSynced flags that the launcher and the tour
     * read and write.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("firstUse", Context.MODE_PRIVATE);
    }

    @Test
    public void aTourLeftBeforeItsSyncEndedSyncsAllAgainOnTheNextStart() {
        // The answers are never stored (their tasks are held), so the wait ends with no sync done.
        for (String job : new String[] { "feature", "routine", "workout" })
            Session.setDataSyncFlag(job, false);
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks are queued into held and never run; the finally block removes the override so
        // later tests run their tasks again.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            FirstLaunchActivity tour = TestSupport.startNext(Robolectric.buildActivity(LaunchActivity.class).setup().get());
            // After the sixty seconds the button shows anyway, but isDataSynced stays false
            // because no task finished.
            TestSupport.advance(60 * 1000);
            assertEquals(View.VISIBLE, tour.findViewById(R.id.first_launch_get_start).getVisibility());
            assertFalse(prefs().getBoolean("isDataSynced", true));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Only requests made after this point are searched below.
        int before = TestSupport.server().requests().size();
        // isFirst was never set false, so the launcher opens the tour again rather than the
        // welcome screen.
        assertTrue(TestSupport.startNext(Robolectric.buildActivity(LaunchActivity.class).setup().get())
                instanceof FirstLaunchActivity);
        // A request with offset=140 among the new ones shows that the tour's sync ran again.
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().requests().subList(before,
                TestSupport.server().requests().size()).toString().contains("offset=140")));
    }

    @Test
    public void laterRunShowsWelcomeAndGetStartedOpensLogin() {
        // commit() writes at once, so the launcher reads isFirst false and opens MainActivity.
        prefs().edit().putBoolean("isFirst", false).commit();
        MainActivity welcome = TestSupport.startNext(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertNotNull(welcome);
        View panel = welcome.findViewById(R.id.blow_slide);
        assertTrue(panel.getVisibility() != View.VISIBLE);
        // The panel shows only once two seconds of looper time have passed.
        TestSupport.advance(2000);
        assertEquals(View.VISIBLE, panel.getVisibility());

        welcome.findViewById(R.id.button_getStart).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(TestSupport.startNext(welcome) instanceof LoginActivity);
    }
}
