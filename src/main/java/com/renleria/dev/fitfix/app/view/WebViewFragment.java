/*
 * Shows one workout post in a WebView, built from a local HTML template whose placeholders are
 * filled with post data. onCreateView reads the "nid" argument and the template text, sets up the
 * WebView, and starts a background query; its result fills the template, and the page is loaded
 * with the author placeholders blanked. Each finished page load fetches author data by the post's
 * uids and injects it through a JavaScript call. Scrolling to the bottom reports a finished play
 * to the registered callback one time.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.fetcher.AuthorDataFetcher;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.DateUtil;
import com.renleria.dev.fitfix.app.util.WorkoutPlayFinished;
import com.renleria.dev.fitfix.app.widget.ObservableWebView;
import com.renleria.dev.framework.model.MapEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView fragment display post content
 */
public class WebViewFragment extends CanBackFragment {

	private static final String TAG = "WebViewFragment";

	private WorkOutModel workOutModel;

	private ObservableWebView webView;
	
	/**
	 * Holds the raw template first, then the rendered page; placeholders are replaced in place, so
	 * each one can be filled only once.
	 */
	private String data = "";
	private String nid;
	private String heading;
	private String title;
	private String body;
	private String postingDate;
	private String uids;
	private Button web_view_back;

	private WorkoutPlayFinished mWorkoutPlayCallback;
	/**
	 * Set on the first bottom-of-page scroll and never cleared here, so playFinished is called at
	 * most once per fragment.
	 */
	private boolean isPlayFinished = false;
	/**
	 * Defaults to true when the arguments carry no "isShowNavBar" key.
	 */
	private boolean isShowNavBar = true;
	private View mNavbar;
	
	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	/**
	 * View content is not created here
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workOutModel = new WorkOutModel();
		Log.d(TAG, "WebViewFragment-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "WebViewFragment-----onCreateView");
		View view = inflater.inflate(R.layout.web_view, container, false);
		webView = (ObservableWebView) view.findViewById(R.id.web_view);
		mNavbar = view.findViewById(R.id.web_view_navbar);
		// initial data
		initData(inflater);

		// initial components
		initComponent(view, inflater);

		// initial listeners
		initListener();
		return view;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "WebViewFragment-----onDestroy");
	}

	/**
	 * initial data
	 */
	private void initData(LayoutInflater inflater) {
		// Requires arguments to have been set on the fragment; a null bundle throws here.
		Bundle bundle = this.getArguments();
		nid = bundle.getString("nid");
		if (bundle.containsKey("isShowNavBar"))
			isShowNavBar = bundle.getBoolean("isShowNavBar");
		if (!isShowNavBar)
			mNavbar.setVisibility(View.INVISIBLE);
		AssetManager assetManager = inflater.getContext()
				.getApplicationContext().getResources().getAssets();

		StringBuffer result = new StringBuffer();
		try {

			InputStreamReader inputReader = new InputStreamReader(assetManager
					.open("html/PSPost.html"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = null;

			// readLine drops line breaks, so the template is joined into one line without
			// newlines.
			while ((line = bufReader.readLine()) != null) {
				result.append(line);
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading fails partway, data keeps whatever was read before the error, which may be
		// empty.
		data = result.toString();
	}

	/**
	 * after query workouts data, initial the attributes and render the page
	 */
	private void initParam(MapEntity mainInfo) {
		heading = mainInfo.getString(5);
		title = mainInfo.getString(11);
		body = mainInfo.getString(2);
		// A null or empty value gives an empty date; otherwise it must parse as an integer, or
		// Integer.valueOf throws NumberFormatException.
		if(TextUtils.isEmpty(mainInfo.getString(4))){
			postingDate ="";
		} else {
			postingDate = DateUtil.getUsTime(Integer.valueOf(mainInfo.getString(4)));
		}
		uids = mainInfo.getString(1);
		renderHtml();
	}

	@SuppressLint("DefaultLocale")
	private void renderHtml() {
		// String.replace substitutes every occurrence; the heading is upper-cased with the default
		// locale.
		data = data.replace("{{postingDate}}", postingDate)
				.replace("{{heading}}", this.heading.toUpperCase())
				.replace("{{title}}", title).replace("{{body}}", body);
		Log.d("ListWebView= == data" , data);
		renderAuthor();
		Log.d("start renderAuthor use cache=====", "renderAuthor cache");
	}

	private void renderAuthor() {
		String url = "file:///android_asset/html/";

		// Author fields are blanked for the first load; the real author markup arrives later
		// through appendAuthorToWebView.
		data = data.replace("{{authorName}}", "")
				.replace("{{authorAvatarCss}}", "").replace("{{authorUrl}}", "");
		// The asset folder is the base URL, so relative links in the template resolve against
		// assets/html.
		webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initComponent(View rootView, LayoutInflater inflater) {
		// Set the settings of the WebView
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		String cacheDir = inflater.getContext().getApplicationContext().getDir(
				"cache", Context.MODE_PRIVATE).getPath();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		// One app-private directory serves both the web database and the geolocation database.
		String dbPath = inflater.getContext().getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Allow JavaScript to open windows
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDefaultTextEncodingName("UTF-8");
		// Set the focus to the click
		webView.requestFocus();

		// The client sends link clicks to BrowserActivity and starts the author fetch once a page
		// finishes loading.
		webView.setWebViewClient(new MyWebViewClient());

		// Setup the back button
		web_view_back = (Button) rootView.findViewById(R.id.web_view_back);
		// The query starts only after the WebView is configured, so the page it later loads uses
		// these settings.
		QueryAsyncTask task = new QueryAsyncTask();
		task.execute();
	}

	private void initListener() {
		web_view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int l, int t) {
				// The content height is in CSS pixels, so it is scaled to screen pixels; the end is
				// reported once.
				if (mWorkoutPlayCallback != null && !isPlayFinished) {
					// Example: with density 2 and a content height of 1000 CSS pixels the page is
					// 2000 screen pixels; with a view height of 800, the end counts as reached
					// once scrollY is 1200 or more.
					if (webView.getScrollY() + webView.getHeight() >= webView
							.getContentHeight() * getResources().getDisplayMetrics().density) {
						isPlayFinished = true;
						mWorkoutPlayCallback.playFinished();
					}
				}
			}
		});
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation opens in a new BrowserActivity; returning true keeps this WebView
			// on the post.
			Intent it = new Intent(getActivity(), BrowserActivity.class);
			it.putExtra("url", url);
			startActivity(it);
			AnimUtils.leftToRight(getActivity());
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "onPageFinished");
			// Fetching after the load means the page's script is present when the author
			// JavaScript call arrives.
			fetchAuthorData();
			super.onPageFinished(view, url);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "WebViewFragment-----onResume");
	}

	private MapEntity fetchWorkOutData() {
		return workOutModel.getWorkOutInfo(nid);
	}

	/**
	 * Background Async Task to load the workout data
	 * */
	public class QueryAsyncTask extends AsyncTask<String, Integer, MapEntity> {
		@Override
		protected MapEntity doInBackground(String... args) {

			return fetchWorkOutData();

		}

		/**
		 * processing data to the web view
		 */
		protected void onPostExecute(MapEntity entity) {
			// initParam reads fields from the entity directly, so it expects a non-null result.
			initParam(entity);

		}
	}

	/**
	 * With no callback set, reaching the bottom reports nothing and isPlayFinished stays false.
	 */
	public void setWorkoutPlayCallback(WorkoutPlayFinished callback) {
		mWorkoutPlayCallback = callback;
	}

	private void fetchAuthorData() {
		Map<String, String> requestParam = new HashMap<String, String>();
		// uids is set by initParam, which loads the page whose finish triggers this call.
		requestParam.put("uids", uids);

		AuthorDataFetcher authorFetch = new AuthorDataFetcher();
		authorFetch.fetchData(requestParam, new DataFetcherCallback<MapEntity>() {

			@Override
			public void onSuccess(MapEntity result) {
				System.out.println(result.toString());
				appendAuthorToWebView(result);
			}

			public void onFailure(String message) {
				System.out.println(message);
			}

		});
	}
	
	private void appendAuthorToWebView(MapEntity result) {
		String authorName = result.getString(2);
		// The name is HTML-encoded because it is inserted as markup; a null name becomes empty.
		String authorNameHtml = authorName == null ? "" : TextUtils.htmlEncode(authorName);
		String authorAvatarCss = "";
		if (!TextUtils.isEmpty(result.getString(3))) {
			// Quotes and angle brackets are percent-encoded so the URL cannot close the CSS
			// url("...") string or the markup; for example a'b becomes a%27b.
			String avatarUrl = result.getString(3).replace("\"", "%22")
					.replace("'", "%27").replace("<", "%3C").replace(">", "%3E");
			authorAvatarCss = "url(\"" + avatarUrl + "\")";
		}
		
		String str = "<div class=\"authorAvatar\" id=\"authorAvatar\"></div>by <a href=\"javascript:void(0)\">" + authorNameHtml + "</a>";
		// Markup and avatar CSS travel as one argument, joined by "#".
		str += "#" + authorAvatarCss;
		// escape for use inside a single-quoted JavaScript string
		String jsArg = str.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		webView.loadUrl("javascript:appendAuthorHtml('" + jsArg + "')");
		Log.d("appendAuthorToWebView method ====", str.toString());
	}
}
