package com.renleria.dev.fitfix.app.view.share;

import com.renleria.dev.fitfix.app.util.ShareUtils;

/**
 * Shares the workout on Facebook through the feed dialog (ShareUtils.shareFacebook). This screen
 * stays open until it is cancelled.
 */
public class ShareFacebookActivity extends ShareSnsActivity {

    @Override
    protected void post(String text) {
        // The edited text is not used; the feed dialog takes only the workout data.
        ShareUtils.shareFacebook(this, mData);
    }
}
