/*
 * Drives the workout reminder flow under Robolectric. A routine is stored through the app's own
 * post parse-and-store path and the routine DAO, then opened on its detail screen. It is scheduled
 * through the schedule screen's calendar, time picker and repeat popup, and the alarm manager's
 * shadow is read for trigger time, interval and type. Firing those alarms checks that a
 * notification appears only once the workoutReminders setting is on, and that tapping it reopens
 * the routine. The last test switches the setting on and then off in one visit and checks that the
 * alarms are cancelled and the routines' schedule flag goes back from 1 to 2.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.util.ScheduleUtils;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.SharePrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Workout reminders: scheduling a routine, the alarm's notification, and turning reminders off. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * A long, so that 30 * DAY (2,592,000,000 ms) stays past the int limit of 2,147,483,647
     * without overflowing; one day is 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Stores a post and a routine holding it (not scheduled) as the routine screens leave them. */
    private static int routine(String name) throws Exception {
        WorkoutDataSync sync = new WorkoutDataSync();
        // One article post, nid 9301, goes through parseJsonData and then updateDataToDB, so the
        // routine built below points at a stored post.
        sync.updateDataToDB(sync.parseJsonData(new JSONArray("[{\"nid\":\"9301\",\"type\":\"article\","
                + "\"title\":\"Reminder post\",\"date\":\"1400000000\",\"channel\":\"fit\",\"site\":\"s\","
                + "\"summary\":\"sum\",\"body\":\"<p>b</p>\",\"url\":\"http://posts.example/9301\","
                + "\"images\":{\"s\":{\"url\":\"http://www.media.example/r9301.png\"}}}]")));
        MapEntity routine = new MapEntity();
        // Key 5 is the key the routines tests read back as the routine's name, and key 100 holds
        // the list of member entries; the member's key 2 is set to the post's nid, 9301.
        routine.setValue(5, name);
        MapEntity member = new MapEntity();
        member.setValue(2, 9301);
        List<MapEntity> members = new ArrayList<MapEntity>();
        members.add(member);
        routine.setValue(100, members);
        // insertRoutine returns a boxed number that is narrowed to int, because the intents and
        // lookups below pass the id as int or long.
        return new RoutineLocalDao().insertRoutine(routine).intValue();
    }

    private static int scheduleFlag(int rid) {
        // Reads key 9 of the stored routine: these tests expect 1 after a schedule is saved and 2
        // after reminders are switched off.
        return new RoutineLocalDao().selectRoutineById((long) rid).getInt(9);
    }

    /** The routine screen as a routine tile or the reminder opens it. */
    private static RoutinesDetailListActivity routineScreen(Intent intent) {
        // setup() runs create, start and resume. The method then returns only after the workouts
        // list has become visible, which is asserted, so a screen that never loads fails here.
        RoutinesDetailListActivity screen = Robolectric.buildActivity(RoutinesDetailListActivity.class, intent)
                .setup().get();
        final View list = screen.findViewById(R.id.layout_workouts_list);
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
        return screen;
    }

    private static ShadowAlarmManager alarms() {
        // The application's AlarmManager seen through its Robolectric shadow, which keeps the
        // alarms set on it so tests can list, peek, take and fire them.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void textViews(View v, List<TextView> out) {
        // Depth-first walk in layout order. Button extends TextView and so matches too, and a
        // TextView's own children are not searched.
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The calendar's texts in order: title, arrows, weekday names, then the day cells. */
    private static List<TextView> calendar(Activity screen) {
        List<TextView> out = new ArrayList<TextView>();
        textViews(screen.findViewById(R.id.schedule_calendar), out);
        return out;
    }

    private static int indexOf(List<TextView> views, String text) {
        // Compares each view's whole text, so "1" matches only a cell whose text is exactly 1;
        // returns the first index that matches, or -1.
        for (int i = 0; i < views.size(); i++) {
            if (text.equals(views.get(i).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void scheduleFromRoutineSetsWeeklyAlarmAndShowsScheduled() throws Exception {
        // The nanoTime suffix gives each run's routine a name of its own, so lookups by name find
        // this routine.
        String name = "Rem week " + System.nanoTime();
        int rid = routine(name);
        // The extras use the keys the detail screen reads, spelled as they stand; schedule 2 is
        // the same not-scheduled value scheduleFlag reports, and the button is expected to read
        // SCHEDULE.
        Intent open = new Intent(app(), RoutinesDetailListActivity.class).putExtra("toutine_id", rid)
                .putExtra("toutine_schedule", 2).putExtra("toutine_name", name).putExtra("download_flag", 2);
        RoutinesDetailListActivity routineScreen = routineScreen(open);
        Button scheduleButton = (Button) routineScreen.findViewById(R.id.button_schedule);
        assertEquals("SCHEDULE", scheduleButton.getText().toString());

        scheduleButton.performClick();
        // The click starts the schedule screen for a result. Its intent is kept both to build that
        // screen and, at the end, to route the screen's result back with receiveResult.
        Intent asked = shadowOf(routineScreen).getNextStartedActivityForResult().intent;
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class, asked).setup().get();
        // Title, two arrows and seven weekday names make 10 texts, so more than 10 means at least
        // one day cell exists; this wait's result is not asserted.
        waitFor(() -> calendar(screen).size() > 10);
        assertEquals(name, ((TextView) screen.findViewById(R.id.nav_title)).getText().toString());

        // This month's calendar; tapping day 28 marks it.
        List<TextView> cells = calendar(screen);
        assertTrue(indexOf(cells, new SimpleDateFormat("MMMM yyyy").format(new Date())) >= 0);
        // The cell for day n sits at index(1) + n - 1, so day 28 is index(1) + 27; every month has
        // a 28th.
        int day28 = indexOf(cells, "1") + 27;
        cells.get(day28).performClick();
        // Re-read from a fresh walk of the calendar after the click. Its text confirms the offset
        // landed on 28, and its pink background marks the selection.
        TextView marked = calendar(screen).get(day28);
        assertEquals("28", marked.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.pink), ((ColorDrawable) marked.getBackground()).getColor());

        TimePicker time = (TimePicker) screen.findViewById(R.id.schedule_timePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);

        // The repeat window offers the four choices; Weekly is picked and the window closes.
        TextView repeat = (TextView) screen.findViewById(R.id.schedule_repeat);
        assertEquals("NO REPEAT", repeat.getText().toString());
        repeat.performClick();
        // The application shadow's most recent popup window, so this read must follow the click
        // that opens it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView choices = (ListView) window.getContentView().findViewById(R.id.schedule_repeat_list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so the labels can be read without the
            // list being laid out.
            View row = choices.getAdapter().getView(i, null, choices);
            labels.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        assertEquals("[NO REPEAT, REPEAT DAILY, REPEAT WEEKLY, REPEAT MONTHLY]", labels.toString());
        // Position 2 is REPEAT WEEKLY in the order just asserted; the row, the position and the id
        // are all 2.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertFalse(window.isShowing());
        assertEquals("REPEAT WEEKLY", repeat.getText().toString());

        screen.findViewById(R.id.nav_save).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // Expected: today moved to the 28th at 07:30, keeping the current seconds. Both sides are
        // divided by 60000 to compare whole minutes, so 07:30:42 and 07:30:05 give the same
        // quotient.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.DAY_OF_MONTH, 28);
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 30);
        assertEquals(expected.getTimeInMillis() / 60000, set.get(0).triggerAtTime / 60000);
        // Weekly is 7 * DAY = 604,800,000 ms; RTC_WAKEUP is a wall-clock alarm that wakes the
        // device.
        assertEquals(7 * DAY, set.get(0).interval);
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
        // The saved schedule also writes 1 into the routine's stored flag.
        assertEquals(1, scheduleFlag(rid));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The schedule screen closes itself once it has saved.
        assertTrue(screen.isFinishing());

        // Another screen's result (a Google+ share, request 7) leaves the label; the schedule's sets it.
        shadowOf(routineScreen).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("SCHEDULE", scheduleButton.getText().toString());
        // The schedule screen's own result code and intent are handed back under the request it
        // was started with, and only this delivery changes the label.
        shadowOf(routineScreen).receiveResult(asked, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals("SCHEDULED", scheduleButton.getText().toString());
    }

    @Test
    public void noRepeatIsOneOffTodayAndRepeatsKeepTheirInterval() throws Exception {
        String name = "Rem once " + System.nanoTime();
        int rid = routine(name);
        // Opens the schedule screen directly, with that screen's own extras keys, and skips the
        // routine screen.
        Intent open = new Intent(app(), ScheduleActivity.class).putExtra("routineName", name)
                .putExtra("routineId", rid);
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
        TimePicker time = (TimePicker) screen.findViewById(R.id.schedule_timePicker);
        time.setCurrentHour(21);
        time.setCurrentMinute(5);
        screen.findViewById(R.id.nav_save).performClick();

        // No day tapped and no repeat: one alarm, today at the picked time, not repeating.
        ShadowAlarmManager.ScheduledAlarm once = alarms().getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 21);
        expected.set(Calendar.MINUTE, 5);
        assertEquals(expected.getTimeInMillis() / 60000, once.triggerAtTime / 60000);
        assertEquals(0, once.interval);
        // The save also sets RESULT_OK, which the routine screen uses to mark itself scheduled.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Daily is one day; monthly is 30 days, past the int range.
        ScheduleUtils.scheduleRepeat(new Date(), 1, name, rid);
        assertEquals(DAY, alarms().getNextScheduledAlarm().interval);
        ScheduleUtils.scheduleRepeat(new Date(), 3, name, rid);
        assertEquals(30 * DAY, alarms().getNextScheduledAlarm().interval);
    }

    @Test
    public void alarmShowsReminderOnlyWhenOnAndItOpensTheRoutine() throws Exception {
        String name = "Rem fire " + System.nanoTime();
        int rid = routine(name);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // Reminders off: the alarm fires and nothing is shown.
        ScheduleUtils.schedule(new Date(), name, rid);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitFor(() -> true);
        assertEquals(0, shadowOf(nm).size());

        // Written straight to the "settings" prefs under the same key that the settings screen's
        // save is checked against in the last test.
        new SharePrefsHelper("settings").setBoolean("workoutReminders", true);
        ScheduleUtils.schedule(new Date(), name, rid);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
        // The notification's text is the routine's name.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(name, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it opens that routine, shown as scheduled.
        shown.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoutinesDetailListActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real screen, which shows the routine's name
        // upper-cased and the button as SCHEDULED.
        RoutinesDetailListActivity routineScreen = routineScreen(started);
        assertEquals(name.toUpperCase(), ((TextView) routineScreen.findViewById(R.id.routine_name)).getText()
                .toString());
        assertEquals("SCHEDULED", ((Button) routineScreen.findViewById(R.id.button_schedule)).getText().toString());
    }

    /** The settings row's toggle for the given alert. */
    private static ToggleButton alertToggle(View settings, String title) {
        // Only the list's attached child views are searched, so this returns null until the row
        // has been laid out; the wait in the last test relies on that.
        ListView list = (ListView) settings.findViewById(R.id.setting_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.setting_item_set_title);
            if (label != null && title.equals(label.getText().toString())) {
                return (ToggleButton) list.getChildAt(i).findViewById(R.id.setting_item_set_button);
            }
        }
        return null;
    }

    @Test
    public void turningRemindersOffCancelsAlarmsAndUnmarksRoutines() throws Exception {
        TestSupport.server();
        // The login name takes the last six digits of nanoTime, so each run signs in under a fresh
        // name.
        TestSupport.login("remoff" + System.nanoTime() % 1000000, "secret1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment settings = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
        // Runs the add transaction now, so the fragment's view exists before it is searched.
        host.getSupportFragmentManager().executePendingTransactions();
        // Ready only when the latest dialog has been shown and closed and the Workout Reminders
        // row exists.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing() && alertToggle(settings.getView(), "Workout Reminders") != null));
        SharePrefsHelper prefs = new SharePrefsHelper("settings");

        // Switched on and saved: the setting the alarm reads is on.
        ToggleButton reminders = alertToggle(settings.getView(), "Workout Reminders");
        assertFalse(reminders.isChecked());
        // Baseline toast count; the end of the test expects two more, one for each save.
        int toasts = ShadowToast.shownToastCount();
        reminders.performClick();
        settings.getView().findViewById(R.id.setting_nav_save).performClick();
        assertTrue(prefs.getBoolean("workoutReminders", false));

        String name = "Rem off " + System.nanoTime();
        // One routine gets a daily repeating alarm and the other a one-off, so the switch-off must
        // cancel both kinds. Both are marked schedule 1 through the model first.
        int[] rids = { routine(name + " a"), routine(name + " b") };
        ScheduleUtils.scheduleRepeat(new Date(), 1, name + " a", rids[0]);
        ScheduleUtils.schedule(new Date(), name + " b", rids[1]);
        ContentValues scheduled = new ContentValues();
        scheduled.put("schedule", 1);
        for (int rid : rids) {
            new MyRoutinesModel().updateRoutine(rid, scheduled);
        }
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Switched off and saved in the same visit: alarms cancelled, routines no longer scheduled.
        reminders.performClick();
        settings.getView().findViewById(R.id.setting_nav_save).performClick();
        assertFalse(prefs.getBoolean("workoutReminders", true));
        assertEquals(0, alarms().getScheduledAlarms().size());
        // Switching off also resets each routine's flag from 1 back to the not-scheduled 2.
        assertEquals(2, scheduleFlag(rids[0]));
        assertEquals(2, scheduleFlag(rids[1]));
        // Both saves are answered before the next test starts.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == toasts + 2));
    }
}
