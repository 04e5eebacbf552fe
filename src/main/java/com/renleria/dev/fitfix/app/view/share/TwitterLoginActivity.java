/*
 * Runs the Twitter OAuth sign-in inside an embedded WebView and reports the outcome through the
 * activity result. onCreate sets up the WebView and starts a background task that clears any old
 * access token, fetches a request token and then loads its authentication page. When the WebView
 * starts a page under the callback URL, the verifier is taken from its query, and a second task
 * exchanges it together with the stored request token for an access token. On success the token
 * and secret go into TwitterSession and the result is RESULT_OK; either failure shows a toast and
 * leaves the activity.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.TwitterSession;
import com.renleria.dev.framework.util.Loger;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
    /**
     * Twitter redirects here after sign-in; onPageStarted catches any URL with this prefix and
     * stops loading it.
     */
    private static final String TWITTER_CALLBACK_URL = "http://www.callback.example";

    private WebView mWebView;
    /**
     * Written by doOauth on a worker thread and read by AccessTokenUpdate; the exchange needs the
     * same request token the auth page was opened with.
     */
    private RequestToken mRequestToken;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_login);

        mWebView = (WebView)findViewById(R.id.twitter_webview);
        mProgressBar = (ProgressBar)findViewById(R.id.twitter_progress_bar);
        setUpWebView();
        new OauthUpdate().execute();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(){
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    private String doOauth(){
        String result= null;
        // Clears the shared client's token so the request-token call is not signed with a previous
        // access token.
        TwitterSession.getTwitter().setOAuthAccessToken(null);

        try {
            // This is a network call, so doOauth runs only from OauthUpdate.doInBackground, off
            // the UI thread.
            mRequestToken = TwitterSession.getTwitter()
                    .getOAuthRequestToken(TWITTER_CALLBACK_URL);
            if (mRequestToken != null) {
                // The result stays null on an exception or a missing token, and onPostExecute then
                // gives up.
                result = mRequestToken.getAuthenticationURL();
            }
        } catch (TwitterException e) {
            Loger.d(e.getMessage());
        }
        return result;
    }

    private class TwitterWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load every URL itself, so every redirect reaches
            // onPageStarted.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            mProgressBar.setVisibility(View.GONE);
            Loger.d(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            Loger.d(url);
            // The callback URL carries the verifier needed to fetch the access token
            if (url != null && url.startsWith(TWITTER_CALLBACK_URL)) {
                Uri uri = Uri.parse(url);
                String oauthVerifer = uri.getQueryParameter("oauth_verifier");
                Loger.d("oauth_verifier received");
                // Stops the callback page from loading; only its query string is needed.
                mWebView.stopLoading();
                new AccessTokenUpdate().execute(oauthVerifer);
            }else{
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    private class OauthUpdate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            return doOauth();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null){
                Toast.makeText(TwitterLoginActivity.this, "Failed to login twitter.", Toast.LENGTH_SHORT).show();
                // Leaves the activity as a back press would.
                onBackPressed();
            }else{
                mWebView.loadUrl(result);
            }
            mProgressBar.setVisibility(View.GONE);
        }

    }

    private class AccessTokenUpdate extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... param) {
            AccessToken accessToken = null;
            try {
                // param[0] is the verifier taken from the callback URL.
                accessToken = TwitterSession.getTwitter()
                        .getOAuthAccessToken(mRequestToken, param[0]);
            } catch (TwitterException e) {
                Loger.d(e.getMessage());
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            if (accessToken != null) {
                // Puts the token on the shared client for immediate use, and stores it with its
                // secret in TwitterSession for later sessions.
                TwitterSession.getTwitter().setOAuthAccessToken(accessToken);
                TwitterSession.setAccessToken(accessToken.getToken());
                TwitterSession.setAccessTokenSecret(accessToken.getTokenSecret());
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
                Toast.makeText(TwitterLoginActivity.this, "Failed to login twitter.", Toast.LENGTH_SHORT).show();
            }
            // Finishes in both branches, so the caller always gets a result.
            finish();
        }
    }
}
