/*
 * Only post() is overridden. The share_sns screen, its title and its prefilled text all come from
 * ShareSnsActivity, and post() turns the user's text into a browser request.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.content.Intent;

import com.renleria.dev.fitfix.app.view.BrowserActivity;
import com.renleria.dev.fitfix.app.view.share.ShareWindow.ShareDataSource;
import com.renleria.dev.framework.util.Loger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares the workout on Pinterest by opening its pin-create page, with the workout's link, image
 * and the text, in the app's browser.
 */
public class SharePInterestActivity extends ShareSnsActivity {
    private static final String PIN_CREATE_URL =
            "https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s";

    @Override
    protected void post(String text) {
        try {
            // Each value is percent-encoded as UTF-8 so that spaces, & or = do not break the
            // query; for example the text "Leg day" becomes Leg+day.
            String url = String.format(PIN_CREATE_URL,
                    URLEncoder.encode(mData.getString(ShareDataSource.key_urlString), "UTF-8"),
                    URLEncoder.encode(mData.getString(ShareDataSource.key_imageUrlString), "UTF-8"),
                    URLEncoder.encode(text, "UTF-8"));
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            Loger.e(e.getMessage());
        }
        // finish runs whether or not encoding succeeded, so the share screen always closes, but
        // the browser opens only when the URL was built.
        finish();
    }
}
