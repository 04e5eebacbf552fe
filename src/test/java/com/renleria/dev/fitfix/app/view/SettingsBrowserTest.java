/*
 * Drives HomeActivity under Robolectric to test the settings list reached from My Routines, and it
 * drives BrowserActivity directly. setUp logs in a fresh user against the StubServer. home()
 * builds Home and records its controller so tearDown can stop it. openSettings and toggle then
 * find the settings rows. The tests check four things: what Save writes to prefs, the server, the
 * local routine table and the alarm manager; which intents the detail rows start; how a rejected
 * session is handled; and how the browser's bars and options popup follow the WebView.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.model.SettingModel;
import com.renleria.dev.fitfix.app.util.ScheduleUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.SharePrefsHelper;
import com.renleria.dev.stubserver.StubServer;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings (opened from My Routines) and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBrowserTest {

    /**
     * Expected both as the Terms row's url extra and as the browser's first loaded page.
     */
    private static final String TOS = "http://www.publisher.example/tos";
    private StubServer server;
    /**
     * The nanoTime suffix gives each test its own account on the shared server.
     */
    private String user;
    /**
     * Set only by home(); it stays null in the browser test, so tearDown skips it there.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Used to look up the account's uid and to set and read its newsletter flag on the server
        // side.
        server = TestSupport.server();
        user = "h8set" + System.nanoTime();
        // Logs in before any activity is built, so the tests start with a session; the
        // invalid-session test replaces its token afterwards.
        TestSupport.login(user, "secret1");
        // The rows' values live in one static list; start from a known newsletter value.
        SettingModel.setAlertsValue("Newsletter", false);
    }

    @After
    public void tearDown() {
        // Stopping Home ends its three-minute sync timer.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private HomeActivity home() {
        // setup() runs the whole create-start-resume sequence; calling home() twice would
        // overwrite the controller and leave the first Home running.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** Home -> My Routines -> the settings button; returns the settings list. */
    private ListView openSettings(HomeActivity home) {
        home.findViewById(R.id.layout_myroutines).performClick();
        // The condition is already true, so this puts one waitFor pass between the two clicks
        // without waiting on any view.
        waitFor(() -> true);
        home.findViewById(R.id.button_setting_white).performClick();
        // The list is looked up only once it exists; if the wait ends first, the method returns
        // null.
        waitFor(() -> home.findViewById(R.id.setting_listview) != null);
        return (ListView) home.findViewById(R.id.setting_listview);
    }

    /**
     * Scans only rows currently attached as ListView children and matches the title exactly; it
     * returns null when no attached row has that title.
     */
    private static ToggleButton toggle(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view, such as the profile email row, yield null and are
            // skipped.
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.setting_item_set_title);
            if (t != null && title.equals(t.getText().toString()))
                return (ToggleButton) list.getChildAt(i).findViewById(R.id.setting_item_set_button);
        }
        return null;
    }

    @Test
    public void settingsReadTheNewsletterAndSaveWritesPrefsServerAndClearsReminders() throws Exception {
        int uid = server.user(user).getInt("uid");
        // The server says true while setUp set the local list to false, so a checked Newsletter
        // row proves the server value was loaded.
        server.setNewsletter(uid, true);
        // With reminders on, switching them off must clear the scheduled alarm.
        new SharePrefsHelper("settings").setBoolean("workoutReminders", true);
        MapEntity routine = new MapEntity();
        routine.setValue(5, "h8 reminder " + System.nanoTime());
        // Column 9 starts at 1; after Save the test expects it to read 2.
        routine.setValue(9, 1);
        int routineId = new RoutineLocalDao().insertRoutine(routine).intValue();
        // Schedules one alarm an hour ahead (3600000 ms) under this routine's id, labelled with
        // its column 5 value.
        ScheduleUtils.schedule(new Date(System.currentTimeMillis() + 3600000), routine.getString(5), routineId);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        HomeActivity home = home();
        final ListView list = openSettings(home);
        // Waits because the row first shows the local false and only turns checked once the load
        // arrives.
        assertTrue(waitFor(() -> toggle(list, "Newsletter") != null && toggle(list, "Newsletter").isChecked()));
        assertEquals(user + "@mail.example",
                ((TextView) list.findViewById(R.id.setting_item_profile_email)).getText().toString());
        ToggleButton reminders = toggle(list, "Workout Reminders");
        assertTrue(reminders.isChecked());
        // Both rows are switched off before Save, so each later assertion checks one of them.
        reminders.performClick();
        toggle(list, "Newsletter").performClick();
        home.findViewById(R.id.setting_nav_save).performClick();
        // Save is asynchronous; the wait needs both the server flag cleared and the success toast.
        assertTrue(waitFor(() -> !server.newsletterOf(uid)
                && home.getString(R.string.setting_msg_saveinfo_success).equals(ShadowToast.getTextOfLatestToast())));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(new SharePrefsHelper("settings").getBoolean("workoutReminders", true));
        assertEquals(2, new RoutineLocalDao().selectRoutineById((long) routineId).getInt(9));
        // Turning reminders off removed the alarm scheduled above.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void settingsDetailRowsOpenTermsAndPrivacyInTheBrowserAndFeedbackInAMailChooser() {
        HomeActivity home = home();
        ListView list = openSettings(home);
        String[] urls = { TOS, "http://www.publisher.example/privacy" };
        // Rows 6 and 7 map to urls[row - 6]: row 6 gives the Terms URL and row 7 the privacy one.
        for (int row = 6; row <= 7; row++) {
            list.performItemClick(null, row, row);
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(urls[row - 6], browser.getStringExtra("url"));
        }
        // Row 8 is feedback: a chooser wrapping an ACTION_SEND with at least one recipient.
        list.performItemClick(null, 8, 8);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void settingsLoadRejectedAsAnInvalidSessionDisablesSaveAndSignsOut() {
        // A token the server never issued, so the settings load is rejected.
        Session.setLoginToken("not-the-issued-token");
        HomeActivity home = home();
        openSettings(home);
        assertTrue(waitFor(() -> home.getString(R.string.setting_msg_getinfo_failed)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(home.findViewById(R.id.setting_nav_save).isEnabled());
        // Besides the toast and the disabled Save, the rejection ends the login session.
        assertFalse(Session.isLogin());
    }

    @Test
    public void browserOpensTheUrlNavigatesAndItsOptionsOpenElsewhereOrCopy() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", TOS);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(TOS, page.getLastLoadedUrl());
        // Nothing has been visited yet, so Back starts disabled.
        assertFalse(browser.findViewById(R.id.browser_bottom_back).isEnabled());
        // The page follows a link (the stand-in WebView keeps no history of its own); the bars follow the load.
        page.pushEntryToHistory(TOS);
        page.performSuccessfulPageLoadClientCallbacks();
        String next = "http://www.publisher.example/privacy";
        // The second entry is pushed before loadUrl, so after the load there are two entries: Back
        // on, Forward off.
        page.pushEntryToHistory(next);
        web.loadUrl(next);
        assertTrue(waitFor(() -> browser.findViewById(R.id.browser_bottom_back).isEnabled()));
        assertEquals(next, ((TextView) browser.findViewById(R.id.browser_nav_title)).getText().toString());
        assertFalse(browser.findViewById(R.id.browser_bottom_forward).isEnabled());
        // The progress bar hides once the load finishes.
        assertEquals(View.GONE, browser.findViewById(R.id.browser_nav_progress).getVisibility());
        browser.findViewById(R.id.browser_bottom_back).performClick();
        // Back and then Forward move between the two pushed entries, and getUrl follows each move.
        assertEquals(TOS, web.getUrl());
        browser.findViewById(R.id.browser_bottom_forward).performClick();
        assertEquals(next, web.getUrl());
        browser.findViewById(R.id.browser_bottom_refresh).performClick();
        // Refresh reloads the current page exactly once.
        assertEquals(1, page.getReloadInvocations());

        browser.findViewById(R.id.browser_bottom_other).performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        View popup = options.getContentView();
        assertEquals(next, ((TextView) popup.findViewById(R.id.browser_option_url)).getText().toString());
        // Open sends an ACTION_VIEW for the current URL in a chooser and dismisses the popup.
        popup.findViewById(R.id.browser_option_open).performClick();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(next, view.getDataString());
        assertFalse(options.isShowing());
        // The popup is shown again because Open closed it; Copy is reached through the content
        // view held from the first showing.
        browser.findViewById(R.id.browser_bottom_other).performClick();
        popup.findViewById(R.id.browser_option_copy).performClick();
        ClipboardManager clip = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(next, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
