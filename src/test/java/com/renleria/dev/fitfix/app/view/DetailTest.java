/*
 * Opens DetailActivity on posts that WorkoutsTest.loadPosts stored locally, and from it the video
 * player and the gallery slide viewer, then checks titles, web page content, started activities,
 * stored files and workout database fields. pump and find, shared with WorkoutsTest, run pending
 * work until a condition holds and search a view tree. screen holds the activity under test and is
 * reassigned when a test moves on to the next activity, so view, text, shows and touch always act
 * on the current one. External storage is set to mounted before each test so downloads can be
 * written, and one test switches it to read-only to make a download fail.
 */
package com.renleria.dev.fitfix.app.view;

import static com.renleria.dev.fitfix.app.view.WorkoutsTest.find;
import static com.renleria.dev.fitfix.app.view.WorkoutsTest.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.TestSupport;
import com.renleria.dev.fitfix.app.dao.local.ActivityLocalDao;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.fitfix.app.data.WorkoutDataSync;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.MD5;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A workout's detail: its article with the author, its video, its gallery, and the download for
 * offline use.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Replaced whenever a test follows the app into a new activity, so the helpers look in the
     * screen now in front.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        Session.clearup();
        // The detail reads its post from local storage by nid, so the posts must be stored before
        // any detail opens.
        WorkoutsTest.loadPosts();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the detail as the search screen does, and waits for its title. */
    private void openDetail(String type, String nid, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("type", type).putExtra("nid", nid);
        screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The title is filled only once the stored post is read, so this waits for it instead of
        // reading the field at once.
        pump(() -> title.equals(text(R.id.view_workout_title1)));
    }

    private <T extends View> T view(int id) {
        // Searches the whole window from the decor view, so views added after setup, such as the
        // web view, are found too.
        return find(screen.getWindow().getDecorView(), id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shows(ImageView icon, int drawable) {
        // getDrawable returns a new Drawable each call, so comparing the shared constant state is
        // how the icon is matched to a resource.
        return icon.getBackground().getConstantState() == screen.getResources().getDrawable(drawable).getConstantState();
    }

    private void touch(int id) {
        // Sends a lone ACTION_DOWN at time 0 and position 0,0 with no ACTION_UP; the video tests
        // below start the player with this alone.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static File downloads(String nid) {
        // The download folder for one post; the assertions below find each stored file there under
        // the MD5 of the URL it came from.
        return new File(Environment.getExternalStorageDirectory(), "fitfix/resouce/" + nid);
    }

    @Test
    public void searchScreenOpensAWorkoutInItsOwnDetailActivity() throws Exception {
        screen = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        // At least 36 result rows are loaded before the list is searched.
        pump(() -> ((ListView) view(R.id.search_result_item_list)).getAdapter().getCount() >= 36);
        ListView list = view(R.id.search_result_item_list);
        int row = 0;
        // Walks the rows until one whose entity under key 100 has nid 41014 in field 6.
        while (!"41014".equals(((MapEntity) list.getAdapter().getItem(row)).getMapEntity(100).getString(6)))
            row++;
        list.getAdapter().getView(row, null, list).performClick();
        Activity search = screen;
        screen = TestSupport.startNext(search);
        assertTrue(screen instanceof DetailActivity);
        pump(() -> "Sculpt Your Arms With a Resistance Band".equals(text(R.id.view_workout_title1)));
        view(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes only the detail; the search screen stays open beneath it.
        assertFalse(search.isFinishing());
    }

    @Test
    public void articleFillsTheTemplateWithPostAndAuthorAndIsRecordedInHistory() throws Exception {
        openDetail("article", "41014", "Sculpt Your Arms With a Resistance Band");
        assertEquals("Sculpt Your Arms With a Resistance Band in about 10 minutes.", text(R.id.view_workout_title2));
        pump(() -> ((ImageView) view(R.id.workout_picture_image)).getDrawable() != null);

        view(R.id.view_workout).performClick();
        // The web view exists only after the click, so both its presence and a loaded page are
        // waited for.
        pump(() -> view(R.id.web_view) != null && shadowOf((WebView) view(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        WebView web = view(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // Relative references in the page resolve against the app's html assets.
        assertEquals("file:///android_asset/html/", page.baseUrl);
        assertTrue(page.data.contains("<div class=\"heading\">STRENGTH TRAINING</div>"
                + "<h1 class=\"title\">Sculpt Your Arms With a Resistance Band</h1>"));
        assertTrue(page.data.contains("<div class=\"body\"><p>Sculpt Your Arms With a Resistance Band takes about"));
        // No "{{" left means every template placeholder was filled from the post.
        assertFalse(page.data.contains("{{"));
        assertTrue(page.data.contains("function appendAuthorHtml(str)"));

        // Robolectric's web view does not load pages itself, so the page-finished callback is
        // called by hand to make the screen inject the author.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        pump(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The author is added by running appendAuthorHtml through a javascript: URL, with the
        // avatar link appended after a "#".
        assertEquals("javascript:appendAuthorHtml('<div class=\"authorAvatar\" id=\"authorAvatar\"></div>by "
                + "<a href=\"javascript:void(0)\">Nina Park</a>#url(\"http://www.media.example/images/avatar/19.png\")')",
                shadowOf(web).getLastLoadedUrl());
        // Opening the article recorded it as the newest history row.
        assertEquals("41014", new ActivityLocalDao().selectActivities().get(0).getMapEntity(100).getString(6));
    }

    @Test
    public void videoOpensThePlayerWithTheVideosUrl() throws Exception {
        openDetail("video", "41021", "Row Your Way to a Stronger Back");
        assertEquals(View.VISIBLE, view(R.id.workout_video_layout).getVisibility());
        touch(R.id.workout_video_layout);
        Activity player = TestSupport.startNext(screen);
        assertTrue(player instanceof VideoActivity);
        // Online, the player gets the video's remote URL, built from the nid.
        assertEquals("http://www.media.example/videos/41021.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());
    }

    @Test
    public void galleryOpensTheSlideViewerWithCaptionsCounterAndPaging() throws Exception {
        openDetail("gallery", "41133", "Standing Poses for Strong Legs");
        view(R.id.view_workout).performClick();
        screen = TestSupport.startNext(screen);
        assertTrue(screen instanceof PSGallerySlideViewActivity);
        // The counter reads "1 of 3" once the slide list for nid 41133 has been fetched from the
        // server.
        pump(() -> "1 of 3".equals(text(R.id.slide_number)));
        assertTrue(TestSupport.server().requests().contains("GET /m/api/v2/slides?nid=41133"));
        // The progress layer is hidden once the slides are shown.
        assertEquals(View.GONE, view(R.id.slide_progress_layout).getVisibility());
        WebView caption = view(R.id.slide_wv);
        // The caption web view shows the current slide's title and text.
        assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains(
                "<div class=\"captionTitle\">Step 1</div><div class=\"captionBody\"><p>Set up with feet hip-width apart.</p>"));

        view(R.id.slide_button_right).performClick();
        pump(() -> "2 of 3".equals(text(R.id.slide_number)));
        assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains(">Step 2</div>"));
        view(R.id.slide_button_left).performClick();
        pump(() -> "1 of 3".equals(text(R.id.slide_number)));
        assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains(">Step 1</div>"));

        // Two slides on and one back: no page kept in the pager holds a recycled picture.
        WorkoutsTest.settle();
        // Right, right, left: the counter goes 2, 3, then back to 2, and the pager settles after
        // each move so freed pictures have been released.
        int[] arrows = { R.id.slide_button_right, R.id.slide_button_right, R.id.slide_button_left };
        String[] numbers = { "2 of 3", "3 of 3", "2 of 3" };
        for (int i = 0; i < arrows.length; i++) {
            final String shown = numbers[i];
            view(arrows[i]).performClick();
            pump(() -> shown.equals(text(R.id.slide_number)));
            WorkoutsTest.settle();
        }
        ViewGroup pager = view(R.id.imageSwicher);
        // Every page the pager still keeps is checked, not only the one shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable picture = ((ImageView) pager.getChildAt(i).findViewById(R.id.gallery_image)).getDrawable();
            assertFalse(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().isRecycled());
        }

        // Save Photo (sixth share item) saves the slide shown.
        view(R.id.slide_share_image_button).performClick();
        GridView items = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.share_gridView);
        // Clicks grid position 5 with a null view, id 5.
        items.performItemClick(null, 5, 5);
        pump(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.share_save_photo_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncDownloadsTheWorkoutForOfflineAndItsVideoPlaysFromStorage() throws Exception {
        openDetail("video", "41147", "Twists for a Happy Spine");
        ImageView icon = view(R.id.image_sync);
        // Before the tap the icon offers sync; right after it shows the download in progress; at
        // the end it shows downloaded.
        assertTrue(shows(icon, R.drawable.icon_sync_mobile));
        view(R.id.sync_layout).performClick();
        assertTrue(shows(icon, R.drawable.icon_downloading));
        pump(() -> shows(icon, R.drawable.icon_downloaded));
        // After a full download field 10 is 3; failure leaves 2 and removal sets 1, as the later
        // tests check.
        assertEquals(3, new WorkoutLocalDao().selectWorkoutByNid(41147).getInt(10));
        File video = new File(downloads("41147"), MD5.toMD5("http://www.media.example/videos/41147.mp4"));
        assertTrue(video.exists());
        assertTrue(new File(downloads("41147"), MD5.toMD5("http://www.media.example/images/41147/video-xl.png")).exists());
        // Five files were stored in the post's folder.
        assertEquals(5, downloads("41147").list().length);

        touch(R.id.workout_video_layout);
        Activity player = TestSupport.startNext(screen);
        // Once downloaded, the player gets the stored file's absolute path instead of the URL.
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());
    }

    @Test
    public void aDownloadThatCannotBeStoredOrCompletedShowsAsFailed() throws Exception {
        // Storage that cannot be written keeps nothing, so the download fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        openDetail("video", "41105", "Yoga for Tight Runner Hips");
        view(R.id.sync_layout).performClick();
        ImageView icon = view(R.id.image_sync);
        // With read-only storage nothing can be kept, so the icon ends on the failed state and
        // field 10 becomes 2.
        pump(() -> shows(icon, R.drawable.icon_skip));
        assertEquals(2, new WorkoutLocalDao().selectWorkoutByNid(41105).getInt(10));

        // A gallery whose slide list cannot be fetched fails too, after its pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Includes the opening quote, so each image entry below is a complete JSON string.
        String image = "\"http://www.media.example/images/41007/";
        WorkoutDataSync sync = new WorkoutDataSync();
        // Stores gallery 9501 straight into the local database with four image sizes, so the
        // detail can open it while the server has no slide list for it.
        sync.updateDataToDB(sync.parseJsonData(new JSONArray("[{\"nid\":\"9501\",\"type\":\"gallery\","
                + "\"title\":\"Unlisted gallery\",\"date\":\"1400000000\",\"channel\":\"fit\",\"site\":\"s\","
                + "\"summary\":\"sum\",\"body\":\"<p>b</p>\",\"url\":\"http://posts.example/9501\",\"slide_count\":\"2\","
                + "\"images\":{\"s\":{\"url\":" + image + "s.png\"},\"m\":{\"url\":" + image + "m.png\"},"
                + "\"l\":{\"url\":" + image + "l.png\"},\"xl\":{\"url\":" + image + "xl.png\"}}}]")));
        openDetail("gallery", "9501", "Unlisted gallery");
        view(R.id.sync_layout).performClick();
        ImageView galleryIcon = view(R.id.image_sync);
        // The four image sizes were stored before the slide list failed; list() is null until the
        // folder exists, so that is checked first.
        pump(() -> shows(galleryIcon, R.drawable.icon_skip) && downloads("9501").list() != null
                && downloads("9501").list().length == 4);
    }

    @Test
    public void secondTapRemovesTheDownloadAndAMissingPostShowsNothing() throws Exception {
        openDetail("gallery", "41112", "Wind Down Before Bed");
        ImageView icon = view(R.id.image_sync);
        view(R.id.sync_layout).performClick();
        // Four image sizes and the three slides (fetched) are stored.
        pump(() -> shows(icon, R.drawable.icon_downloaded));
        // Seven files: four image sizes plus three slide pictures.
        assertEquals(7, downloads("41112").list().length);
        assertEquals(2, new WorkoutLocalDao().selectWorkoutByNid(41112).getInt(9));
        assertTrue(new File(downloads("41112"), MD5.toMD5("http://www.media.example/images/41112/slide3-xl.png")).exists());
        view(R.id.sync_layout).performClick();
        // Removing the folder happens after the tap returns, so it is waited for.
        TestSupport.waitFor(() -> !downloads("41112").exists());
        assertFalse(downloads("41112").exists());
        assertTrue(shows(icon, R.drawable.icon_sync_mobile));
        // After removal field 10 is 1, the same as a post never downloaded.
        assertEquals(1, new WorkoutLocalDao().selectWorkoutByNid(41112).getInt(10));
        // Key 9 (sync) is 2 only while downloaded: the Synched tab lists it no more.
        assertEquals(1, new WorkoutLocalDao().selectWorkoutByNid(41112).getInt(9));

        // A nid not stored locally leaves the screen empty instead of crashing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("type", "article").putExtra("nid", "99999");
        screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WorkoutsTest.settle();
        // With no stored post the title stays empty and the icon stays on its default.
        assertEquals("", text(R.id.view_workout_title1));
        assertTrue(shows((ImageView) view(R.id.image_sync), R.drawable.icon_sync_mobile));
    }
}
