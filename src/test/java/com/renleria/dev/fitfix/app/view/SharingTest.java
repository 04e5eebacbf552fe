/*
 * Tests sharing a workout from DetailActivity, and a slide from PSGallerySlideViewActivity, under
 * Robolectric against the StubServer. setUp clears the stored Twitter token and syncs recent items
 * only when either workout is missing locally. The helpers chain: detail() builds the page and
 * waits for its title, and sheet() taps a share button and returns the popup. labels() reads the
 * popup's grid, pick() clicks one label and checks that the sheet closed, and shareTo() combines
 * these and then starts the requested screen via startNext. The tests cover the target list, the
 * mail and browser choosers, Facebook and Twitter sign-in and posting, tweet length rules,
 * Pinterest, Google+ and saving a slide to the media store.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.TestSupport.startNext;
import static com.renleria.dev.fitfix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.data.DataSyncManager;
import com.renleria.dev.fitfix.app.util.TwitterSession;
import com.renleria.dev.fitfix.app.view.share.FacebookLoginActivity;
import com.renleria.dev.fitfix.app.view.share.ShareFacebookActivity;
import com.renleria.dev.fitfix.app.view.share.ShareTwitterActivity;
import com.renleria.dev.fitfix.app.view.share.TwitterLoginActivity;
import com.renleria.dev.stubserver.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a workout from its detail page (and a slide from the gallery): the share sheet, mail,
 * Facebook, Twitter, Pinterest, Google+, open in browser and save photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * GALLERY is sent as the nid, and TITLE tells detail() that the page has bound that workout.
     */
    private static final String GALLERY = "41007", TITLE = "Five Moves for a Stronger Core";
    /**
     * The workout's page, expected in the Open in Browser intent and inside the Pinterest URL.
     */
    private static final String LINK = "http://www.publisher.example/posts/" + GALLERY;
    private static final String VIDEO = "41049";
    /**
     * The short link expected in the mail text, the tweet and the Google+ text.
     */
    private static final String SHORT = "http://shortlink.example/" + GALLERY + "?ref=fitfix";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Without a Twitter token (the session's prefs outlive a test).
        TwitterSession.setAccessToken("");
        TwitterSession.setAccessTokenSecret("");
        WorkoutLocalDao dao = new WorkoutLocalDao();
        // Syncs only when either workout is absent, e.g. against an empty local store; otherwise
        // the existing rows are reused.
        if (!dao.isExist(GALLERY) || !dao.isExist(VIDEO)) {
            DataSyncManager sync = new DataSyncManager();
            sync.startSyncRecent();
            assertTrue(waitFor(() -> dao.isExist(GALLERY) && dao.isExist(VIDEO)));
            // Stopped as soon as both workouts exist, so no sync keeps running into the test.
            sync.stopSync();
        }
    }

    /** The detail page of the gallery workout, as the search results open it. */
    private static DetailActivity detail() {
        return detail("gallery", GALLERY, TITLE);
    }

    private static DetailActivity detail(String type, String nid, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("type", type).putExtra("nid", nid);
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        // The title view reading the expected title shows that the workout has been loaded and
        // bound.
        assertTrue(waitFor(() -> title.equals(text(a.findViewById(R.id.view_workout_title1)))));
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the screen's share button and returns the sheet it shows. */
    private static PopupWindow sheet(Activity a, int button) {
        a.findViewById(button).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }

    private static List<String> labels(PopupWindow p) {
        // Each cell is built through the adapter with no recycled view, so labels are read even
        // for cells never laid out, in adapter order.
        GridView grid = (GridView) p.getContentView().findViewById(R.id.share_gridView);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++)
            out.add(text(grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_grid_item_label)));
        return out;
    }

    /** Taps a target of the sheet; the sheet closes. */
    private static void pick(PopupWindow p, String label) {
        GridView grid = (GridView) p.getContentView().findViewById(R.id.share_gridView);
        // The label must be on the sheet: its index in labels(p) is the click position.
        int i = labels(p).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        assertFalse(p.isShowing());
    }

    /** Shares the detail page's workout to the target and starts the screen it asked for. */
    private static <T extends Activity> T shareTo(String label) {
        DetailActivity d = detail();
        pick(sheet(d, R.id.img_share), label);
        return startNext(d);
    }

    private static void post(Activity a, String text) {
        ((EditText) a.findViewById(R.id.share_sns_text)).setText(text);
        a.findViewById(R.id.share_sns_nav_post).performClick();
        // Gives the post one waitFor pass before the caller checks toasts or started activities.
        waitFor(() -> true);
    }

    /** The dialog's button or text that reads label. */
    private static TextView shown(Dialog d, String label) {
        // Breadth-first walk of the dialog's view tree: children are appended while the loop runs,
        // and the first TextView (buttons included) whose text matches is returned.
        List<View> all = new ArrayList<View>(Arrays.asList(d.getWindow().getDecorView()));
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof TextView && label.equals(text(v)))
                return (TextView) v;
            if (v instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
                    all.add(((ViewGroup) v).getChildAt(c));
        }
        throw new AssertionError("nothing reads " + label);
    }

    @Test
    public void shareSheetListsPostTargetsAndClosesOnCancel() {
        PopupWindow p = sheet(detail(), R.id.img_share);
        // Order matters: the list must match the adapter positions exactly.
        assertEquals(Arrays.asList("Mail", "Facebook", "Twitter", "Google+", "Pinterest", "Open in Browser"), labels(p));
        p.getContentView().findViewById(R.id.share_cancel).performClick();
        assertFalse(p.isShowing());
    }

    @Test
    public void mailOpensAChooserWithSubjectAndShareLink() {
        DetailActivity d = detail();
        pick(sheet(d, R.id.img_share), "Mail");
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is the app name prefix followed by the workout title.
        assertEquals("FitFix: " + TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(SHORT));
    }

    @Test
    public void openInBrowserOpensAChooserWithTheWorkoutsLink() {
        DetailActivity d = detail();
        pick(sheet(d, R.id.img_share), "Open in Browser");
        // The chooser wraps the ACTION_VIEW, so the link is read from its EXTRA_INTENT.
        Intent view = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
    }

    @Test
    public void facebookSignsInThenSharesAndCancelStaysSilent() {
        // With no active session, Post must go through FacebookLoginActivity first.
        Session.setActiveSession(null);
        ShareFacebookActivity fb = shareTo("Facebook");
        assertEquals("FACEBOOK", text(fb.findViewById(R.id.share_sns_nav_title)));
        fb.findViewById(R.id.share_sns_nav_post).performClick();
        FacebookLoginActivity login = startNext(fb);
        assertTrue(Session.getActiveSession().isOpened());
        // After login opens the session, the feed dialog is showing.
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        shown(feed, "Share").performClick();
        assertEquals("Successfully shared", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // With the session open the dialog shows at once, a video with its own image as the
        // picture; Cancel shows nothing.
        int toasts = ShadowToast.shownToastCount();
        DetailActivity video = detail("video", VIDEO, "Treadmill Sprint Ladder");
        pick(sheet(video, R.id.img_share), "Facebook");
        fb = startNext(video);
        fb.findViewById(R.id.share_sns_nav_post).performClick();
        // The session is already open, so Post starts no login screen.
        assertNull(shadowOf(fb).getNextStartedActivity());
        Dialog again = ShadowDialog.getLatestDialog();
        // Used as an assertion: it throws unless some text reads the video's own image URL.
        shown(again, StubServer.MEDIA + "/images/" + VIDEO + "/video-m.png");
        shown(again, "Cancel").performClick();
        assertFalse(again.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void twitterSignsInStoresTheTokenAndPostsTheTweet() throws Exception {
        ShareTwitterActivity tw = shareTo("Twitter");
        EditText text = (EditText) tw.findViewById(R.id.share_sns_text);
        assertTrue(text.getText().toString().endsWith(SHORT));
        // The counter shows 140 minus the text length, e.g. 90 characters give "50".
        assertEquals(String.valueOf(140 - text.length()), text(tw.findViewById(R.id.share_sns_limit)));

        String tweet = "Core day done " + System.nanoTime();
        post(tw, tweet);
        // peek leaves the request queued for startNext and keeps its intent for receiveResult
        // below.
        Intent asked = shadowOf(tw).peekNextStartedActivityForResult().intent;
        TwitterLoginActivity login = startNext(tw);
        WebView web = (WebView) login.findViewById(R.id.twitter_webview);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The page's redirect to the callback, as the WebView would follow it.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        // Handing the callback to onPageStarted is what makes the login screen take the verifier.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertTrue(waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(TwitterSession.isActive());

        // Returns the login result to the share screen, which then posts the tweet.
        shadowOf(tw).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(waitFor(tw::isFinishing));
        assertEquals(tweet, server.lastTweet());
        assertEquals(tw.getString(R.string.share_twitter_success), ShadowToast.getTextOfLatestToast());

        // The stored token is used the next time, without signing in again.
        ShareTwitterActivity next = Robolectric.buildActivity(ShareTwitterActivity.class, tw.getIntent()).setup().get();
        post(next, tweet + " again");
        assertTrue(waitFor(next::isFinishing));
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals(tweet + " again", server.lastTweet());
    }

    @Test
    public void tweetTextMustBeOneTo140CharactersBeforeSigningIn() {
        ShareTwitterActivity tw = shareTo("Twitter");
        // Text of only spaces counts as empty and gets the required message.
        post(tw, "  ");
        assertEquals(tw.getString(R.string.share_sns_required), ShadowToast.getTextOfLatestToast());
        // new char[141] is 141 NUL chars turned into 'x', giving a counter of 140 - 141 = -1 and
        // the limit toast.
        post(tw, new String(new char[141]).replace('\0', 'x'));
        assertEquals("-1", text(tw.findViewById(R.id.share_sns_limit)));
        assertEquals(tw.getString(R.string.share_twitter_limit), ShadowToast.getTextOfLatestToast());
        // Neither invalid text led to a sign-in screen.
        assertNull(shadowOf(tw).getNextStartedActivity());
    }

    @Test
    public void aRefusedVerifierCancelsTheTwitterLoginAndStoresNoToken() {
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        WebView web = (WebView) login.findViewById(R.id.twitter_webview);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The real request token is reused, so only the verifier, which the server never issued,
        // is wrong.
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "http://www.callback.example?oauth_token=" + token + "&oauth_verifier=guessed", null);
        assertTrue(waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals("Failed to login twitter.", ShadowToast.getTextOfLatestToast());
        assertFalse(TwitterSession.isActive());
    }

    @Test
    public void pinterestOpensThePinPageInTheBrowser() throws Exception {
        Activity pin = shareTo("Pinterest");
        assertEquals("PINTEREST", text(pin.findViewById(R.id.share_sns_nav_title)));
        pin.findViewById(R.id.share_sns_nav_post).performClick();
        BrowserActivity browser = startNext(pin);
        String url = shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
        // The URL must start with the pin endpoint and the URL-encoded LINK followed by a media
        // parameter; on failure the message shows the actual URL.
        assertTrue(url, url.startsWith("https://www.pinterest.com/pin/create/button/?url="
                + URLEncoder.encode(LINK, "UTF-8") + "&media="));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void googlePlusSendsTextAndLinkOrSaysNotInstalled() {
        DetailActivity d = detail();
        pick(sheet(d, R.id.img_share), "Google+");
        // Google+ is started for a result and is aimed at its package explicitly.
        Intent plus = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).endsWith(SHORT));

        // After this, an intent that no installed activity handles is refused, so the second pick
        // shows the not-installed toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(sheet(d, R.id.img_share), "Google+");
        assertEquals("Google+ App not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePhotoStoresTheSlideInTheMediaStore() {
        DetailActivity d = detail();
        d.findViewById(R.id.view_workout).performClick();
        PSGallerySlideViewActivity g = startNext(d);
        // The viewer opens on slide 1.
        assertTrue(waitFor(() -> text(g.findViewById(R.id.slide_number)).startsWith("1 of ")));
        PopupWindow p = sheet(g, R.id.slide_share_image_button);
        // On a slide the last target is Save Photo instead of Open in Browser.
        assertEquals(Arrays.asList("Mail", "Facebook", "Twitter", "Google+", "Pinterest", "Save Photo"), labels(p));
        pick(p, "Save Photo");
        String saved = g.getString(R.string.share_save_photo_success);
        // The loader hands the image over after a short delay on the main looper.
        assertTrue(waitFor(() -> {
            // Each check advances the main looper by 50 ms, so the delayed handover can run.
            TestSupport.advance(50);
            return saved.equals(ShadowToast.getTextOfLatestToast());
        }));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(g.getContentResolver()).getInsertStatements();
        // The most recent insert must target the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
        // A media scan is asked for; the media-mounted broadcast is the system's own, refused to apps.
        List<String> sent = new ArrayList<String>();
        // Collects the action of every broadcast sent so far.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            sent.add(broadcast.getAction());
        assertTrue(sent.contains(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        assertFalse(sent.contains(Intent.ACTION_MEDIA_MOUNTED));
    }
}
