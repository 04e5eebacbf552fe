/*
 * Drives HomeActivity: clicks each of the four tabs and checks the pager page, the fragment in
 * that tab's frame and the tab colours; checks the requests the background sync sends and the hero
 * rows it stores; pulls and taps the Featured list; and loads one image twice through
 * AsyncImageLoader. TABS, TEXTS and FRAMES are parallel arrays indexed by tab number 0 to 3. home
 * keeps its ActivityController in a field so tearDown can pause, stop and destroy the activity
 * after each test.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.widget.FeatureItemView;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen: its four tabs, the Featured list and the background sync that fills it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Tab i's layout, label and frame sit at index i of these three arrays: 0 Featured, 1
     * Workouts, 2 Activity, 3 My Routines.
     */
    private static final int[] TABS = { R.id.layout_featured, R.id.layout_workouts, R.id.layout_activity,
            R.id.layout_myroutines };
    private static final int[] TEXTS = { R.id.text_featured, R.id.text_workouts, R.id.text_activity,
            R.id.text_myroutines };
    private static final int[] FRAMES = { R.id.featured_frame, R.id.workout_frame, R.id.activity_frame,
            R.id.routines_frame };

    private StubServer server;
    /**
     * Stays null in tests that never open home, which tearDown checks.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.server();
        Session.clearup();
    }

    @After
    public void tearDown() {
        // Stopping Home ends its three-minute sync timer.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private HomeActivity home() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The condition is true at once; the call is there for the pending work waitFor runs
        // before it returns, as after the tab clicks below.
        waitFor(() -> true);
        return controller.get();
    }

    /**
     * Depth-first with each parent before its children, so index 0 is the first match in layout
     * order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    private static Fragment shown(HomeActivity home, int frame) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(frame);
        // findFragmentById gives the fragment last added to the frame; it counts as shown only
        // when it is added and not hidden.
        return f != null && f.isAdded() && !f.isHidden() ? f : null;
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and event times are equal, at position 10,10 inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void tabsSwitchPagesAddTheirFragmentOnFirstShowAndGoBack() throws Exception {
        TestSupport.login("h8tabs" + System.nanoTime(), "secret1");
        HomeActivity home = home();
        CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.vPager);
        assertTrue(shown(home, R.id.featured_frame) instanceof FeaturedFragment);
        assertNull(shown(home, R.id.workout_frame));
        Class<?>[] kinds = { FeaturedFragment.class, WorkoutFragment.class, ActivityFragment.class,
                MyroutinesFragment.class };
        // Tab 0 is not clicked: it is where home starts, checked just above.
        for (int tab : new int[] { 1, 2, 3 }) {
            home.findViewById(TABS[tab]).performClick();
            waitFor(() -> true);
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(kinds[tab].isInstance(shown(home, FRAMES[tab])));
            for (int i = 0; i < 4; i++) {
                boolean on = i == tab;
                // The selected tab has white text on a grey 0xFF777777 background; every other tab
                // has grey text on black.
                assertEquals(on ? Color.WHITE : 0xFF777777,
                        ((TextView) home.findViewById(TEXTS[i])).getCurrentTextColor());
                assertEquals(on ? 0xFF777777 : Color.BLACK,
                        ((ColorDrawable) home.findViewById(TABS[i]).getBackground()).getColor());
            }
        }
        // My Routines -> Settings, then the system Back returns to My Routines.
        Fragment routines = shown(home, R.id.routines_frame);
        home.findViewById(R.id.button_setting_white).performClick();
        waitFor(() -> shown(home, R.id.routines_frame) instanceof SettingFragment);
        // Back pops Settings and shows the same My Routines fragment instance again, not a new
        // one.
        home.onBackPressed();
        waitFor(() -> shown(home, R.id.routines_frame) == routines);
        assertSame(routines, shown(home, R.id.routines_frame));
        // Settings again; tapping the current tab goes back to its root.
        home.findViewById(R.id.button_setting_white).performClick();
        waitFor(() -> shown(home, R.id.routines_frame) instanceof SettingFragment);
        // Tapping the tab already selected returns the frame to its root fragment and keeps the
        // pager on page 3.
        home.findViewById(R.id.layout_myroutines).performClick();
        waitFor(() -> shown(home, R.id.routines_frame) == routines);
        assertSame(routines, shown(home, R.id.routines_frame));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void openingHomeStartsTheRecentSyncThatStoresTheFeaturedHeroes() throws Exception {
        // Only requests made after this point count, since the server keeps earlier tests'
        // requests.
        int before = server.requests().size();
        home();
        assertTrue(waitFor(() -> {
            List<String> made = server.requests().subList(before, server.requests().size());
            // The second posts page is accepted with its query parameters in either order; the
            // hero for nid 41084 shows the stored featured data.
            return made.contains("GET /m/api/v2/featured?limit=20") && made.contains("GET " + StubServer.ROUTINES_PATH)
                    && made.contains("GET /m/api/v2/posts?limit=10")
                    && (made.contains("GET /m/api/v2/posts?offset=10&limit=10")
                            || made.contains("GET /m/api/v2/posts?limit=10&offset=10"))
                    && !new HeroImageLocalDao().selectHeroImageByNid(41084).isEmpty();
        }));
    }

    @Test
    public void featuredListShowsStoredHeroesRefreshesAndOpensTheDetailInItsTab() throws Exception {
        HomeActivity home = home();
        // At least four heroes must be stored before the list is pulled.
        waitFor(() -> new HeroImageLocalDao().selectHeros().size() >= 4);
        final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.pull_refresh_list);
        // Pull down and let go: the list re-reads the stored heroes.
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to 900 in 50-pixel steps over one second, then lifted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 900; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // The refresh has begun as soon as the finger is lifted.
        assertTrue(list.isRefreshing());
        assertTrue(waitFor(() -> !list.isRefreshing() && find(list, FeatureItemView.class).size() >= 2));
        List<FeatureItemView> items = find(list, FeatureItemView.class);
        FeatureItemView first = items.get(0);
        assertEquals("STRENGTH OF THE WEEK", first.featrued_item_type.getText().toString());
        assertEquals("Total-Body Dumbbell Circuit", first.featrued_item_decription.getText().toString());
        assertEquals(View.VISIBLE, first.featured_list_view_image_button.getVisibility());
        // Only the first item shows its image button.
        assertEquals(View.GONE, items.get(1).featured_list_view_image_button.getVisibility());
        assertTrue(waitFor(() -> find(list, FeatureItemView.class).get(0).featured_list_view_image
                .getDrawable() instanceof BitmapDrawable));
        // A tap opens that workout's detail inside the Featured tab.
        Fragment featured = shown(home, R.id.featured_frame);
        FeatureItemView target = find(list, FeatureItemView.class).get(1);
        touch(target, MotionEvent.ACTION_DOWN);
        touch(target, MotionEvent.ACTION_UP);
        waitFor(() -> shown(home, R.id.featured_frame) instanceof DetailFragment);
        Fragment detail = shown(home, R.id.featured_frame);
        assertTrue(detail instanceof DetailFragment);
        // The detail was opened for the tapped second item, gallery 41007.
        assertEquals("41007", detail.getArguments().getString("nid"));
        assertEquals("gallery", detail.getArguments().getString("type"));
        // The Featured root is hidden under the detail rather than removed.
        assertTrue(featured instanceof FeaturedFragment && featured.isHidden());
        // Matched ignoring case, so the check holds whatever case the detail view shows its title
        // in.
        assertTrue(waitFor(() -> {
            for (TextView text : find(detail.getView(), TextView.class))
                if (text.getText().toString().equalsIgnoreCase("Five Moves for a Stronger Core"))
                    return true;
            return false;
        }));
    }

    @Test
    public void aSecondLoadOfACachedImageHandsItsBitmapToTheCallback() {
        final List<ImageInfo> shown = new ArrayList<ImageInfo>();
        // Each success is recorded; fail does nothing, so a failed load leaves waitFor to time out
        // and the assertion fails.
        AsyncImageLoader loader = new AsyncImageLoader(new AsyncImageLoader.IImageLoadCallback() {
            public void success(ImageInfo info) {
                shown.add(info);
            }

            public void fail(ImageInfo info) {
            }
        }, 1, 2);
        String url = StubServer.MEDIA + "/images/41000/hero-m.png";
        loader.loadImage(new ImageInfo(url, url));
        assertTrue(waitFor(() -> shown.size() == 1));
        // The same URL a second time, which the loader answers from its cache.
        loader.loadImage(new ImageInfo(url, url));
        assertTrue(waitFor(() -> shown.size() == 2));
        // The second callback also gets a bitmap, not just a completed load.
        assertNotNull(shown.get(1).getBitmap());
        loader.stopThreads();
    }
}
