/*
 * Drives a Facebook SDK session through one status callback. Opening the active session may show
 * the login UI. When the session opens, the callback shows the feed dialog once for the workout.
 * When the session closes, it reports the failure and finishes. UiLifecycleHelper must receive
 * each lifecycle call and the login result so that session state changes reach the callback.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.ShareUtils;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

/**
 * Signs in to Facebook for a share when there is no active session, then shows the feed dialog
 * for the workout passed under "data". The dialog's listener finishes this activity
 * (ShareUtils.FacebookShareOnCompleteListener). It does not sign in to the app's server.
 */
public class FacebookLoginActivity extends FragmentActivity {

    private UiLifecycleHelper mUiHelper;
    private MapEntity mData;
    /**
     * The same callback is registered with both the helper and openActiveSession, so it can run
     * more than once for one opened session. This flag keeps the feed dialog to a single showing.
     */
    private boolean mFeedDialogShown = false;

    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                if (!mFeedDialogShown) {
                    mFeedDialogShown = true;
                    ShareUtils.publishFeedDialog(FacebookLoginActivity.this, mData);
                }
            } else if (session.isClosed()) {
                Loger.v("failed to login with facebook");
                Toast.makeText(FacebookLoginActivity.this, R.string.share_facebook_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login);
        // mData is read before the session is opened because the callback hands it to the feed
        // dialog.
        mData = getIntent().getParcelableExtra("data");

        mUiHelper = new UiLifecycleHelper(this, mStatusCallback);
        mUiHelper.onCreate(savedInstanceState);
        // Passing true lets the SDK show its login UI when no cached session can be opened.
        Session.openActiveSession(this, true, mStatusCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login activity's result to the helper, which completes the session and so
        // triggers the status callback.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }
}
