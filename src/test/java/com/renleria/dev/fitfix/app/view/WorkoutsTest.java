/*
 * Robolectric tests open HomeActivity, tap its Workouts tab and check the pages shown in the
 * workout_frame container: category counts, a category's subcategories with its featured header, a
 * subcategory's list with its kind and time filters, and search. Before each test the local
 * database is filled by running a WorkoutDataSync against the server, unless it already holds post
 * 41245. Views are looked up from frame with find, which skips hidden groups, so only the shown
 * fragment's views are read. List contents are read by building every adapter row through rows.
 * Pages and lists fill in after a click, so each step waits with pump, which fails the test if its
 * condition is never reached.
 */
package com.renleria.dev.fitfix.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.data.DataSyncCallback;
import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Workouts tab of HomeActivity: categories, subcategories with the featured workout, a
 * subcategory's list with its kind and time filters, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    /**
     * Set by openWorkoutsTab; view and text search from frame, so every test opens the tab before
     * using them.
     */
    private Activity home;
    private View frame;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        Session.clearup();
        loadPosts();
    }

    /** Stores every post of the stand-in server in the local database, as the first-run sync does. */
    static void loadPosts() throws Exception {
        // A stored post 41245 means the posts are already loaded, so the sync is skipped.
        if (new WorkoutLocalDao().isExist("41245"))
            return;
        // A one-element array lets the anonymous callback set the flag that pump polls, since
        // captured locals must stay effectively final.
        final boolean[] done = {false};
        WorkoutDataSync sync = new WorkoutDataSync();
        Map<String, String> params = new HashMap<String, String>();
        // Asks for up to 100 posts per request.
        params.put("limit", "100");
        sync.setParams(params);
        sync.setCallback(new DataSyncCallback<List<MapEntity>>() {
            public void success(List<MapEntity> r) {
                done[0] = true;
            }

            // A failure also ends the wait; the isExist check after pump then fails the test.
            public void failed() {
                done[0] = true;
            }
        });
        sync.syncDataWithJson();
        pump(() -> done[0]);
        assertTrue(new WorkoutLocalDao().isExist("41245"));
    }

    static void pump(Callable<Boolean> condition) {
        // Fails with "condition not reached" when TestSupport.waitFor returns false.
        assertTrue("condition not reached", TestSupport.waitFor(condition));
    }

    /** Lets the looper and its clock run for a little over half a second. */
    static void settle() throws Exception {
        // Fifteen rounds of 40 ms make 600 ms of looper time; the 20 ms real sleep between them
        // gives work on other threads time to run.
        for (int i = 0; i < 15; i++) {
            TestSupport.advance(40);
            Thread.sleep(20);
        }
    }

    /** Types into the box and lets the suggestions settle, as a person would before submitting. */
    private static void type(EditText box, String text, boolean submit) throws Exception {
        box.setText(text);
        settle();
        // IME_ACTION_SEARCH acts as the keyboard's search key, which submits the query.
        if (submit)
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The first view with that id under root, looking only inside visible groups (shown fragments). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        // The id is checked before visibility, so a hidden view is still returned when it is the
        // root or a child of a visible group; only views inside a hidden group are skipped.
        if (root.getId() == id)
            return (T) root;
        // Depth-first in child order, so the first match found wins.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null)
                    return (T) v;
            }
        }
        return null;
    }

    /** The text of view textId in each row the list's adapter makes (rows without it are skipped). */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position; textId
            // must name a TextView, and rows without it add nothing.
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(textId);
            if (t != null)
                texts.add(t.getText().toString());
        }
        return texts;
    }

    /**
     * Searches from frame, so views of other tabs and of hidden fragments are not found.
     */
    private <T extends View> T view(int id) {
        return find(frame, id);
    }

    private String text(int id) {
        TextView t = view(id);
        // Gives null when the view is not found, so a page that is missing yields null instead of
        // an exception.
        return t == null ? null : t.getText().toString();
    }

    private void openWorkoutsTab() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_workouts).performClick();
        frame = home.findViewById(R.id.workout_frame);
        // number_training appearing shows that the category page is in place.
        pump(() -> view(R.id.number_training) != null);
    }

    private void openStrengthTraining() throws Exception {
        openWorkoutsTab();
        view(R.id.layout_category_training).performClick();
        pump(() -> view(R.id.workouts_detail_listview) != null);
    }

    @Test
    public void categoriesShowCountsAndOpenSubcategoriesUnderTheFeaturedWorkout() throws Exception {
        openWorkoutsTab();
        assertEquals("STRENGTH TRAINING", text(R.id.category_training));
        assertEquals("9 WORKOUTS", text(R.id.number_training));
        assertEquals("7 WORKOUTS", text(R.id.number_runing));
        assertEquals("8 WORKOUTS", text(R.id.number_cardio));

        view(R.id.layout_category_training).performClick();
        pump(() -> view(R.id.workouts_detail_listview) != null);
        assertEquals("STRENGTH TRAINING", text(R.id.nav_title));
        ListView list = view(R.id.workouts_detail_listview);
        assertEquals(Arrays.asList("FULL-BODY", "ABS", "ARMS", "BACK", "BUTT", "LEGS"), rows(list, R.id.workout_name));
        assertEquals(Arrays.asList("2 WORKOUTS", "2 WORKOUTS", "1 WORKOUTS", "1 WORKOUTS", "1 WORKOUTS", "2 WORKOUTS"),
                rows(list, R.id.workout_number));
        TextView hero = (TextView) list.findViewById(R.id.featrued_item_decription);
        // The header's text arrives after the list does, so it is awaited rather than read at
        // once.
        pump(() -> "Total-Body Dumbbell Circuit".equals(hero.getText().toString()));
        assertEquals("STRENGTH OF THE WEEK", ((TextView) list.findViewById(R.id.featrued_item_type)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.featured_list_view_image_button).getVisibility());

        // The featured video opens as a video.
        list.findViewById(R.id.featured_list_view_image).performClick();
        pump(() -> "Total-Body Dumbbell Circuit".equals(text(R.id.view_workout_title1)));
        assertEquals(View.VISIBLE, view(R.id.workout_video_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.workout_picture_layout).getVisibility());
    }

    @Test
    public void cardioWithoutFeaturedItemShowsTheFallbackPost() throws Exception {
        openWorkoutsTab();
        view(R.id.layout_category_cardio).performClick();
        pump(() -> view(R.id.workouts_detail_listview) != null);
        ListView list = view(R.id.workouts_detail_listview);
        assertEquals(Arrays.asList("ELLIPTICAL", "DANCE", "INDOOR CYCLING"), rows(list, R.id.workout_name));
        TextView hero = (TextView) list.findViewById(R.id.featrued_item_decription);
        // No featured item has a cardio tag: the header shows the fallback post.
        pump(() -> "Elliptical Endurance Builder".equals(hero.getText().toString()));
        // Without a featured item the type label reads just the category name instead of "STRENGTH
        // OF THE WEEK".
        assertEquals("CARDIO", ((TextView) list.findViewById(R.id.featrued_item_type)).getText().toString());
    }

    @Test
    public void subcategoryListsItsWorkoutsByKindAndTime() throws Exception {
        openStrengthTraining();
        // Kept to check at the end that returning to the tab's root removes this fragment.
        Fragment categories = ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.workout_frame);
        assertTrue(categories instanceof WorkoutsDetailFragment);
        ListView subcategories = view(R.id.workouts_detail_listview);
        // Position 0 is a row without workout_name, which rows skips, so position 2 is the second
        // named row, ABS, as the title check below confirms.
        subcategories.performItemClick(null, 2, 2);
        // Waits for both the list and its two ABS posts, since the page is added after the click.
        pump(() -> view(R.id.workout_category_list_view) != null
                && ((ListView) view(R.id.workout_category_list_view)).getAdapter().getCount() == 2);
        ListView list = view(R.id.workout_category_list_view);
        assertEquals("ABS", text(R.id.wokrout_category_list_subCategory_type));
        assertEquals(Arrays.asList("Five Moves for a Stronger Core", "Ten-Minute Plank Series"), rows(list, R.id.comment_text));
        assertEquals(Arrays.asList("GUIDE", "VIDEO"), rows(list, R.id.title_text));
        // The kind buttons filter this same list in place, so list is read again after each click.
        view(R.id.category_button_videos).performClick();
        assertEquals(Arrays.asList("Ten-Minute Plank Series"), rows(list, R.id.comment_text));
        view(R.id.category_button_guides).performClick();
        assertEquals(Arrays.asList("Five Moves for a Stronger Core"), rows(list, R.id.comment_text));

        view(R.id.workout_category_list_time).performClick();
        // Peeked before startNext takes the started intent, so it can be passed to receiveResult
        // below.
        Intent request = shadowOf(home).peekNextStartedActivity();
        Activity filter = TestSupport.startNext(home);
        ListView times = (ListView) filter.findViewById(R.id.filter_by_time_listview);
        assertEquals(Arrays.asList("ALL", "5-minute Workouts", "10-minute Workouts", "20-minute Workouts",
                "45-minute Workouts"), rows(times, R.id.time_name));
        // Position 2 is "10-minute Workouts", since position 0 is ALL.
        times.performItemClick(times.getAdapter().getView(2, null, times), 2, 2);
        assertTrue(filter.isFinishing());
        // The filter's result is handed back to home by hand, and home then filters by time.
        shadowOf(home).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Guides stay chosen: the abs guide takes 5 minutes, so nothing is left.
        pump(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, view(R.id.workout_category_list_circle_lay).getVisibility());
        // The circle shows the chosen time, 10.
        assertEquals("10", text(R.id.workout_category_list_circle));
        // The time filter keeps the kind chosen before it.
        assertTrue(view(R.id.category_button_guides).isSelected());
        view(R.id.category_button_videos).performClick();
        assertEquals(Arrays.asList("Ten-Minute Plank Series"), rows(list, R.id.comment_text));

        // Tapping the tab goes back to its root and removes the pages passed on the way.
        home.findViewById(R.id.layout_workouts).performClick();
        pump(() -> view(R.id.number_training) != null);
        // isAdded false shows the subcategory fragment was removed, not just hidden.
        assertFalse(categories.isAdded());
    }

    @Test
    public void searchListsMatchesOffersEarlierSearchesAndShowsNoResult() throws Exception {
        openWorkoutsTab();
        EditText search = view(R.id.search_text);
        type(search, "Plank", true);
        pump(() -> view(R.id.search_result_item_list) != null
                && ((ListView) view(R.id.search_result_item_list)).getAdapter().getCount() > 0);
        ListView results = view(R.id.search_result_item_list);
        assertEquals(Arrays.asList("Ten-Minute Plank Series"), rows(results, R.id.comment_text));

        EditText box = view(R.id.search_text);
        type(box, "Pla", false);
        ListView suggestions = view(R.id.search_item_list);
        // Typing without submitting shows the suggestion list, which offers the earlier query
        // "Plank".
        pump(() -> suggestions.getVisibility() == View.VISIBLE);
        assertTrue(rows(suggestions, R.id.search_item_text).contains("Plank"));

        // Matched in the summary only.
        type(box, "about 45 minutes", true);
        // Results arrive after submitting, so the count of five is awaited.
        pump(() -> results.getAdapter().getCount() == 5);
        List<String> titles = rows(results, R.id.comment_text);
        // Sorted because only the set of matches is checked, not their order.
        Collections.sort(titles);
        assertEquals(Arrays.asList("From Walking to Running in Six Weeks", "Kettlebell Basics for Everyone",
                "Rolling Hills Treadmill Run", "The Long Leg-Day Plan", "Your First Spin Class"), titles);

        type(box, "zzqx", true);
        pump(() -> results.getAdapter().getCount() == 0);
        // With no match, the no-result view takes the place of the list.
        assertEquals(View.VISIBLE, view(R.id.search_no_result).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        type(box, "Plank", true);
        pump(() -> results.getAdapter().getCount() == 1);
        // A later matching search hides the no-result view and shows the list again.
        assertEquals(View.GONE, view(R.id.search_no_result).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
    }
}
