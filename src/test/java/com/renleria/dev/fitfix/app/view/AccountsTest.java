/*
 * Drives the account screens in Robolectric against the StubServer from TestSupport, then checks
 * which activity each screen started, the toasts shown, the values Session saved and the requests
 * the server recorded. Each test builds a screen, types into its fields and clicks its buttons
 * through the small helpers below, which also run the main looper so every click takes effect
 * before the next step. setUp clears Session first, so a login saved by an earlier test cannot
 * start the automatic login. Accounts are named through unique so users added to the server in one
 * test cannot collide with another test's.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.advance;
import static com.renleria.dev.fitfix.TestSupport.login;
import static com.renleria.dev.fitfix.TestSupport.startNext;
import static com.renleria.dev.fitfix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.RoutineLocalDao;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The account screens against the stand-in server: log in, sign up, forgot password, Facebook,
 * skip, the automatic log in with a saved session and sign out from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The exact text the server records for each login request, so count(LOGIN) taken before and
     * after an action gives how many logins that action sent.
     */
    private static final String LOGIN = "POST " + StubServer.API + "login";
    /**
     * Static, so it keeps rising across all tests in the run and makes unique differ even when the
     * clock remainder repeats.
     */
    private static int seq;
    private StubServer server;

    @Before
    public void setUp() {
        // Tests never assume the server's request list is empty: they take counts or sizes before
        // acting and compare the difference afterwards.
        server = TestSupport.server();
        // Without this, a session left by an earlier test would make the login screen log in by
        // itself, as aSavedSessionLogsInAgainByItselfAndOpensHome shows it does.
        Session.clearup();
    }

    private static String unique(String prefix) {
        // The number parts are joined as text, not added, because the left operand is already a
        // String: prefix "lia", nanoTime ending in 123456789 (remainder 456789) and seq 3 give
        // "lia4567893".
        return prefix + System.nanoTime() % 1000000 + (seq++);
    }

    /** The welcome screen's Get Started, then the login screen it opens. */
    private static LoginActivity openLogin() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(2000);
        main.findViewById(R.id.button_getStart).performClick();
        // startNext builds the activity that main queued, so the returned LoginActivity is the one
        // Get Started launched.
        return startNext(main);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Running the main looper until it is idle lets the tasks the click posted finish, so the
        // screen has changed before the caller types or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Gives null while no toast has been shown, which anAnswerAfterTheFormWasLeftIsDropped
        // checks for.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen the activity opened (waiting for the server's answer), taken off the list. */
    private static String opened(Activity a) {
        // The next screen is started only after the server answers, so this polls until an intent
        // is queued; its result is ignored, so on a timeout opened returns null and the caller's
        // assertEquals fails with that value.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Takes the intent off the queue, so a later call sees only screens started after this
        // one.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private int count(String request) {
        // Whole strings are compared, so a request counts only when both method and path match
        // exactly.
        int n = 0;
        for (String r : server.requests())
            if (r.equals(request))
                n++;
        return n;
    }

    @Test
    public void logInWithUsernameSavesSessionSyncsRoutinesAndOpensHome() throws Exception {
        String name = unique("lia");
        int uid = server.addUser(name, name + "@mail.example", "pw-lia");
        String routine = unique("Lia's Morning ");
        server.addRoutine(uid, routine, 41000);
        LoginActivity a = openLogin();
        // This first click comes before the fields are filled; the second click further down sends
        // them.
        click(a, R.id.login_ok);
        type(a, R.id.login_username, name);
        type(a, R.id.login_password, "pw-lia");
        click(a, R.id.login_ok);

        assertEquals(HomeActivity.class.getName(), opened(a));
        // The login screen finishes itself once home is started, so Back cannot return to it.
        assertTrue(a.isFinishing());
        assertTrue(Session.isLogin());
        assertEquals(uid, Session.getUid());
        assertEquals(name, Session.getUsername());
        assertEquals("pw-lia", Session.getPassword());
        assertFalse(Session.isFacebookLogin());
        final String title = routine;
        // Routines are synced after login and not before home opens, so this polls the local
        // routines until one row carries the server's title in entry 5 and this user's id in entry
        // 8.
        assertTrue(waitFor(() -> {
            for (MapEntity r : new RoutineLocalDao().selectRoutines())
                if (title.equals(r.getString(5)) && r.getInt(8) == uid)
                    return true;
            return false;
        }));
    }

    @Test
    public void logInWithEmailFromAScreenThatAskedReturnsToIt() throws Exception {
        String name = unique("mel");
        int uid = server.addUser(name, name + "@mail.example", "pw-mel");
        // The "flag" extra marks a login asked for by another screen; the assertions below show it
        // then finishes without starting home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        click(a, R.id.login_ok);
        type(a, R.id.login_username, name + "@mail.example");
        type(a, R.id.login_password, "pw-mel");
        click(a, R.id.login_ok);

        assertTrue(waitFor(a::isFinishing));
        assertEquals(uid, Session.getUid());
        assertEquals(name, Session.getUsername());
        // Nothing was queued, so the screen returns to whatever started it.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signUpMakesTheUserSetsTheNewsletterAndOpensHome() throws Exception {
        String put = "PUT " + StubServer.API + "self/preferences";
        // Taken before the loop so the final check counts only preference updates from these two
        // sign ups.
        int puts = count(put);
        for (boolean news : new boolean[] {false, true}) {
            // Each pass starts logged out, otherwise the second sign up's login screen would log
            // in by itself with the first user.
            Session.clearup();
            String name = unique("nia");
            LoginActivity a = openLogin();
            click(a, R.id.login_signup);
            type(a, R.id.login_email, name + "@mail.example");
            type(a, R.id.login_username, name);
            type(a, R.id.login_password, "pw-nia");
            ((CheckBox) a.findViewById(R.id.login_get_news)).setChecked(news);
            click(a, R.id.login_ok);

            assertEquals(HomeActivity.class.getName(), opened(a));
            JSONObject user = server.user(name);
            assertEquals(name + "@mail.example", user.getString("email"));
            assertEquals("pw-nia", user.getString("password"));
            assertEquals(user.getInt("uid"), Session.getUid());
            assertEquals("pw-nia", Session.getPassword());
            final int uid = user.getInt("uid");
            // With the box ticked it waits for the server to set the newsletter; unticked it
            // checks at once that it stayed off. The message shows at most the last five requests,
            // starting at index 0 when fewer were made.
            boolean asked = news ? waitFor(() -> server.newsletterOf(uid)) : !server.newsletterOf(uid);
            List<String> seen = server.requests();
            assertTrue("newsletter of " + uid + ", last requests " + seen.subList(Math.max(0, seen.size() - 5), seen.size()), asked);
        }
        // One PUT in all: the pass with news false sends none, the pass with news true sends one.
        assertEquals(puts + 1, count(put));
    }

    @Test
    public void forgotPasswordToastsSuccessOrTheServersError() throws Exception {
        String name = unique("ora");
        server.addUser(name, name + "@mail.example", "pw-ora");
        LoginActivity a = openLogin();
        click(a, R.id.login_ok);
        click(a, R.id.login_forgot_pwd);
        // Forgot password shows the second email field in place of the password field.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_email2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_password).getVisibility());

        type(a, R.id.login_email2, name + "@mail.example");
        click(a, R.id.login_ok);
        String sent = a.getString(R.string.login_msg_forgot_pwd_success);
        assertTrue(waitFor(() -> sent.equals(toast())));

        type(a, R.id.login_email2, unique("nobody") + "@mail.example");
        click(a, R.id.login_ok);
        // The error toast carries the server's own message text.
        assertTrue(waitFor(() -> "No account uses that email".equals(toast())));
        assertFalse(Session.isLogin());
    }

    @Test
    public void facebookLogInPostsTheTokenSavesTheSessionAndOpensHome() throws Exception {
        LoginActivity a = openLogin();
        click(a, R.id.login_facebook);

        assertEquals(HomeActivity.class.getName(), opened(a));
        assertTrue(com.facebook.Session.getActiveSession().isOpened());
        assertTrue(server.requests().contains("POST " + StubServer.API + "facebook"));
        assertTrue(Session.isLogin());
        assertTrue(Session.isFacebookLogin());
        // The server made an account for the Facebook login; it is looked up by the username
        // Session saved.
        JSONObject user = server.user(Session.getUsername());
        assertEquals(user.getInt("uid"), Session.getUid());

        // A later start logs in again by itself, as the same user.
        com.facebook.Session.setActiveSession(null);
        // Clearing the Facebook session alone does not log out: the saved Session makes a fresh
        // login screen open home by itself, as the same uid.
        assertEquals(HomeActivity.class.getName(), opened(openLogin()));
        assertEquals(user.getInt("uid"), Session.getUid());

        // Logged out from Settings, the device's Facebook person logs in as the same user again.
        a = startNext(logOut());
        // Signing out also closed the Facebook session, so this click logs in anew.
        assertFalse(com.facebook.Session.getActiveSession().isOpened());
        click(a, R.id.login_facebook);
        assertEquals(HomeActivity.class.getName(), opened(a));
        assertEquals(user.getInt("uid"), Session.getUid());
    }

    @Test
    public void skipOpensHomeWithoutASession() {
        LoginActivity a = openLogin();
        click(a, R.id.login_skip);

        assertEquals(HomeActivity.class.getName(), opened(a));
        assertTrue(a.isFinishing());
        // Skip opens home but saves no login.
        assertFalse(Session.isLogin());
    }

    @Test
    public void aSavedSessionLogsInAgainByItselfAndOpensHome() throws Exception {
        String name = unique("pia");
        // TestSupport.login leaves a saved session, so the next login screen logs in without any
        // input.
        login(name, "pw-pia");
        String oldToken = Session.getLoginToken();
        int before = count(LOGIN);
        LoginActivity a = openLogin();

        assertEquals(HomeActivity.class.getName(), opened(a));
        // Exactly one more login request: the saved username and password are posted again, and
        // the fresh answer replaces the token, as the next assertion checks.
        assertEquals(before + 1, count(LOGIN));
        assertEquals(server.user(name).getInt("uid"), Session.getUid());
        assertNotEquals(oldToken, Session.getLoginToken());

        // Asked for by another screen, it returns there instead of opening home.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        assertTrue(waitFor(again::isFinishing));
        // The second automatic login sends its own request too, so two more than before in all.
        assertEquals(before + 2, count(LOGIN));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Taps Log out in My Routines' settings; returns the home screen. */
    private static HomeActivity logOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switches to the My Routines tab, whose settings button opens the list searched below.
        click(home, R.id.layout_myroutines);
        click(home, R.id.button_setting_white);
        ListView list = (ListView) home.findViewById(R.id.setting_listview);
        ListAdapter adapter = list.getAdapter();
        // Each row is built anew by the adapter, and every row whose view holds the logout item is
        // clicked, whether or not it sits on screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            View logout = adapter.getView(i, null, list).findViewById(R.id.setting_item_logout);
            if (logout != null)
                logout.performClick();
        }
        return home;
    }

    @Test
    public void signOutFromSettingsClearsTheSessionAndShowsLogin() throws Exception {
        login(unique("quin"), "pw-quin");
        HomeActivity home = logOut();
        assertFalse(Session.isLogin());
        assertEquals(0, Session.getUid());
        // Signing out resets the uid to 0 and the token to an empty string rather than leaving the
        // old values.
        assertEquals("", Session.getLoginToken());
        assertTrue(home.isFinishing());
        LoginActivity login = startNext(home);
        // The login screen shown after signing out offers Skip.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_skip).getVisibility());
    }

    @Test
    public void logInNeedsUsernameAndPasswordAndShowsTheServersError() throws Exception {
        String name = unique("rae");
        server.addUser(name, name + "@mail.example", "pw-rae");
        LoginActivity a = openLogin();
        click(a, R.id.login_ok);
        // Counted after opening the form, so only requests sent by the submits below are seen.
        int before = count(LOGIN);
        click(a, R.id.login_ok);
        // Neither field set: the required toast is shown and nothing is sent.
        assertEquals(a.getString(R.string.login_msg_username_pwd_required), toast());
        type(a, R.id.login_username, name);
        click(a, R.id.login_ok);
        assertEquals(a.getString(R.string.login_msg_username_pwd_required), toast());
        // Moving time on 200 ms gives any request a chance to reach the server before the count is
        // checked.
        advance(200);
        assertEquals(before, count(LOGIN));

        type(a, R.id.login_password, "guess");
        click(a, R.id.login_ok);
        // The server refuses the wrong password and its message is shown as the toast; the screen
        // stays open for another try.
        assertTrue(waitFor(() -> "Wrong username or password".equals(toast())));
        assertFalse(Session.isLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anAnswerAfterTheFormWasLeftIsDropped() throws Exception {
        String name = unique("tia");
        server.addUser(name, name + "@mail.example", "pw-tia");
        LoginActivity a = openLogin();
        // Both forms are tried on the same screen: Back at the end of the first pass leaves the
        // login form, so the second pass opens sign up.
        for (int form : new int[] { R.id.login_ok, R.id.login_signup }) {
            click(a, form);
            type(a, R.id.login_username, name);
            type(a, R.id.login_password, "guess");
            if (form == R.id.login_signup)
                type(a, R.id.login_email, name + "@mail.example");
            // Taken before sending, so the wait below knows when the server has recorded the new
            // request.
            int before = server.requests().size();
            // Sent (wrong password, or a name in use), then the form is left before the answer:
            // the progress shows first (its message comes before the answer's), then Back.
            Dialog shown = ShadowDialog.getLatestDialog();
            // Clicked directly rather than with click, because click would run the looper to idle
            // and might handle the answer before Back.
            a.findViewById(R.id.login_ok).performClick();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Runs the main looper one task at a time until a new latest dialog (the progress)
            // replaces the one noted before the click, sleeping 5 ms when idle so the background
            // request can go on; at most 2000 rounds.
            for (int i = 0; i < 2000 && ShadowDialog.getLatestDialog() == shown; i++) {
                if (main.isIdle())
                    Thread.sleep(5);
                else
                    main.runOneTask();
            }
            a.onBackPressed();
            // The request did reach the server; only its answer is to be dropped.
            assertTrue(waitFor(() -> server.requests().size() > before));
            // Gives the answer 500 ms to arrive and be handled before checking that it changed
            // nothing.
            TestSupport.runFor(500);
            // No toast at all, neither the server's error nor a success.
            assertNull(toast());
            assertFalse(Session.isLogin());
            assertEquals(View.VISIBLE, a.findViewById(R.id.login_skip).getVisibility());
        }
    }

    @Test
    public void signUpAndForgotPasswordNeedAnEmail() throws Exception {
        LoginActivity a = openLogin();
        click(a, R.id.login_signup);
        type(a, R.id.login_username, unique("sam"));
        type(a, R.id.login_password, "pw-sam");
        click(a, R.id.login_ok);
        // With an email missing, sign up asks for all three fields.
        assertEquals(a.getString(R.string.login_msg_username_pwd_email_required), toast());

        a.onBackPressed();
        // Back leaves the sign-up form; the following click on login_ok opens the login form, from
        // which forgot password is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.login_ok);
        click(a, R.id.login_forgot_pwd);
        click(a, R.id.login_ok);
        // Forgot password with no email set only asks for the email.
        assertEquals(a.getString(R.string.login_msg_email_required), toast());
        assertFalse(Session.isLogin());
    }
}
