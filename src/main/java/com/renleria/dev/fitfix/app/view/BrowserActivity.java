/*
 * Shows the page named by the launching intent's "url" extra in an in-app WebView, with a top bar
 * for the title and a progress bar, and a bottom bar for back, forward, refresh or stop, and
 * options. onCreate must run initData and initViews before loadUrl, because loadUrl needs both
 * mWebUrl and mWebView to be set. MyWebViewClient sets mIsLoading when a page starts and when it
 * finishes, then calls refreshViewsState to bring the buttons, the title and the progress bar in
 * line. The refresh button reads the same flag to decide whether to stop or to reload.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.widget.BrowserOptionWindow;

/**
 * Silences the lint warning for the setJavaScriptEnabled call in initViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends Activity implements View.OnClickListener
{

  private View mParentView;
  private Button mNavBack;
  private TextView mTitle;
  private ProgressBar mProgress;

  private WebView mWebView;

  private Button mBottomBack;
  private Button mBottomForward;
  private Button mBottomRefresh;
  private Button mBottomOther;

  private String mWebUrl;
  /**
   * Kept in step by MyWebViewClient's page callbacks; it decides both the refresh button's action
   * and its icon.
   */
  private boolean mIsLoading = false;

  private BrowserOptionWindow mOptionWindow;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser);

    initData();
    initViews();

    mWebView.loadUrl(mWebUrl);
  }

  private void initData()
  {
    Intent intent = getIntent();
    // Without an intent, mWebUrl stays null.
    if (intent != null)
    {
      mWebUrl = intent.getStringExtra("url");
    }
  }

  private void initViews()
  {
    mParentView = findViewById(R.id.browser_container);

    mNavBack = (Button) findViewById(R.id.browser_nav_back);
    mTitle = (TextView) findViewById(R.id.browser_nav_title);
    mProgress = (ProgressBar) findViewById(R.id.browser_nav_progress);

    mWebView = (WebView) findViewById(R.id.browser_webview);

    mBottomBack = (Button) findViewById(R.id.browser_bottom_back);
    mBottomForward = (Button) findViewById(R.id.browser_bottom_forward);
    mBottomRefresh = (Button) findViewById(R.id.browser_bottom_refresh);
    mBottomOther = (Button) findViewById(R.id.browser_bottom_other);

    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setUseWideViewPort(true);

    // The custom client is what drives refreshViewsState; without it the bars would never change
    // as pages load.
    mWebView.setWebViewClient(new MyWebViewClient());
    mWebView.requestFocus();

    mOptionWindow = new BrowserOptionWindow(this);
    // The callback reads the WebView's current URL each time it is asked, so the option window
    // sees where the user has navigated since it was built.
    mOptionWindow.setCallback(new BrowserOptionWindow.BrowserOptionCallback()
    {

      @Override
      public String getUrl()
      {
        return mWebView.getUrl();
      }
    });

    mNavBack.setOnClickListener(this);

    mBottomBack.setOnClickListener(this);
    mBottomForward.setOnClickListener(this);
    mBottomRefresh.setOnClickListener(this);
    mBottomOther.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();

    if (R.id.browser_nav_back == id)
    {
      // Default back handling finishes this activity, then the exit animation is applied.
      onBackPressed();
      AnimUtils.rightToLeft(this);
    }

    else if (R.id.browser_bottom_back == id)
    {
      if (mWebView.canGoBack())
      {
        mWebView.goBack();
      }
    }

    else if (R.id.browser_bottom_forward == id)
    {
      if (mWebView.canGoForward())
      {
        mWebView.goForward();
      }
    }

    else if (R.id.browser_bottom_refresh == id)
    {
      // One button serves two actions: while a page loads it stops the load, otherwise it reloads
      // the page.
      if (mIsLoading)
      {
        mWebView.stopLoading();
      }
      else
      {
        mWebView.reload();
      }
    }

    else if (R.id.browser_bottom_other == id)
    {
      mOptionWindow.show(mParentView);
    }
  }

  private class MyWebViewClient extends WebViewClient
  {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // The default returns false, so links open inside this WebView rather than being handed to
      // another app.
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);

      mIsLoading = true;
      refreshViewsState();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);

      mIsLoading = false;
      refreshViewsState();
    }
  }

  /**
   * Back and forward are enabled from the WebView's history. While loading, the title shows a
   * loading text, the progress bar is visible and the button shows a close icon. Once the page
   * finishes, the title shows the page title, the progress bar is gone and the button shows a
   * refresh icon.
   */
  private void refreshViewsState()
  {
    mBottomBack.setEnabled(mWebView.canGoBack());
    mBottomForward.setEnabled(mWebView.canGoForward());

    if (mIsLoading)
    {
      mProgress.setVisibility(View.VISIBLE);
      mTitle.setText(R.string.comm_is_loading);
      mBottomRefresh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_close_selector, 0, 0, 0);
    }
    else
    {
      mProgress.setVisibility(View.GONE);
      // The page title can be null or empty if the page sets none.
      mTitle.setText(mWebView.getTitle());
      mBottomRefresh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_refresh_selector, 0, 0, 0);
    }
  }
}
