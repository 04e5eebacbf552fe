/*
 * Adds a live remaining-character counter to the shared share screen. Its post path checks the
 * length, then either tweets at once on a background task or first runs TwitterLoginActivity for a
 * result. After a login, the tweet is sent from the editor's text as it stands at that moment.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.TwitterSession;
import com.renleria.dev.framework.util.Loger;

import twitter4j.TwitterException;

/**
 * Tweets the text (at most 140 characters, the count left is shown while typing). Without stored
 * Twitter credentials TwitterLoginActivity signs in first and the tweet goes out on RESULT_OK.
 */
public class ShareTwitterActivity extends ShareSnsActivity {
    private static final int MAX_LENGTH = 140;
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which binds mLimit and hides it.
        mLimit.setVisibility(View.VISIBLE);
        mText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showLimit();
            }
        });
        // Shows the count for the prefilled text before any edit; the watcher keeps it current
        // after that.
        showLimit();
    }

    private void showLimit() {
        // The count can go negative: with 150 characters it shows -10.
        mLimit.setText(String.valueOf(MAX_LENGTH - mText.getText().length()));
    }

    @Override
    protected void post(String text) {
        // Length is counted in Java chars. 140 is allowed; 141 is refused with a toast and nothing
        // is sent.
        if (text.length() > MAX_LENGTH) {
            Toast.makeText(this, R.string.share_twitter_limit, Toast.LENGTH_SHORT).show();
        } else if (!TwitterSession.isActive()) {
            startActivityForResult(new Intent(this, TwitterLoginActivity.class), REQUEST_LOGIN);
        } else {
            new UpdateStatusTask().execute(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled login, leaves this screen open without tweeting.
        if (REQUEST_LOGIN == requestCode && Activity.RESULT_OK == resultCode) {
            new UpdateStatusTask().execute(mText.getText().toString());
        }
    }

    /**
     * Sends the tweet off the main thread and reports back on it. A TwitterException becomes false
     * instead of crashing, and only a success closes the screen.
     */
    private class UpdateStatusTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] is the single text passed to execute.
                TwitterSession.getTwitter().updateStatus(params[0]);
                return true;
            } catch (TwitterException e) {
                Loger.e(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                Toast.makeText(ShareTwitterActivity.this, R.string.share_twitter_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ShareTwitterActivity.this, R.string.share_twitter_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
