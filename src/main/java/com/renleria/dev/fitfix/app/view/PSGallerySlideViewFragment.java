/*
 * Shows a post's slides as pages of a ViewPager, each with a picture and an HTML caption, for the
 * nid passed in the arguments. onCreateView starts the slide fetch and reads the caption template
 * from assets. When the fetch succeeds, one page is built per entry and entry 0 is shown. Each
 * page change is handled half a second later by slideEffect, which updates the arrows, the "n of
 * total" counter, the caption and the picture. Pictures come from AsyncImageLoader, either at once
 * from its cache or later through success, and shown bitmaps rotate through two slots so older
 * ones can be recycled.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.SSPagerAdapter;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.fetcher.SlideDataFetcher;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.WorkoutPlayFinished;
import com.renleria.dev.fitfix.app.view.share.ShareWindow;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives touches from the pager and from every page image, and receives image results from its
 * own AsyncImageLoader.
 */
@SuppressLint( { "SetJavaScriptEnabled", "DefaultLocale" })
public class PSGallerySlideViewFragment extends Fragment implements View.OnTouchListener, AsyncImageLoader.IImageLoadCallback {

	// The pager's current item indexes both mPagerViews and imagesList, so the two lists must stay
	// in step.
	private ViewPager mImageSwitcher;
	private SSPagerAdapter mPagerAdapter;
	// Holds one placeholder page until the slides arrive, then one page per entry of imagesList.
	private List<ViewGroup> mPagerViews = new ArrayList<ViewGroup>();
	private TextView slide_number;
	private Button slide_button_left, slide_back_detail_button;
	private Button slide_button_right,slide_share_image_button;
	private View mView;
	private static final int SLIDE_LEFT = 0;
	private static final int SLIDE_RIGHT = 1;
	private LinearLayout slide_buttom_layout;
	private RelativeLayout	slide_top,slide_progress_layout;
	private GestureDetector mGestureDetector = null;
	private WebView webView;
	// Reports finished loads back to this fragment's success and fail.
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,1,30);
	// False when the current entry has no title, body or image source, so a tap never brings back
	// an empty caption.
	private boolean isShowWebview=true;
	// Flipped by every loadPicture call; it picks which of firstBitmap and secondBitmap receives
	// the new picture.
	private boolean isfirstShowPic = false;
	private ArrayList<MapEntity> imagesList = new ArrayList<MapEntity>();
	// Index of the shown slide; the right arrow advances it before the pager moves, and the
	// page-change runnable then sets it to the pager's current item.
	private int pictureIndex = 0;
	private int totalCount = 0;
	// Caption HTML template read from assets; it stays empty if the read fails.
	private String data ="";
	// True while the bars and caption are visible; a single tap toggles it.
	private boolean isShow = true;
	private String nid="";
	// URL the user should be seeing; success compares against it to drop results for other slides,
	// and sharing sends it as the image.
	private String currentPictureURL = "";
	private Animation mAnimIn = null;
	// Created when the fragment is constructed, so the deferred page-change work runs on that
	// thread's looper.
	private Handler mDelayHandler = new Handler();
	// firstBitmap and secondBitmap hold the last two pictures shown; each is recycled just before
	// its slot is reused, and every held bitmap is recycled in onDestroyView.
	private Bitmap firstBitmap,secondBitmap,nextBitmap;
	
	// When false, the top bar stays hidden even when a tap brings the other controls back.
	private boolean isShowNavBar = true;
	
	// When set, stepping past the last slide calls it instead of finishing the activity.
	private WorkoutPlayFinished mWorkoutPlayCallback;
	private ShareWindow shareWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.gallery_slide_view, container, false);

		mAnimIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		
		initComponent();
		// The arguments must be present; nid has to be read before fetchData, which sends it as
		// the request parameter.
		nid = getArguments().getString("nid");
		
		if ( getArguments().containsKey("isShowNavBar") ) {
			isShowNavBar = getArguments().getBoolean("isShowNavBar");
		}
		
		//Hide the top navigation bar.
		if ( !isShowNavBar ) {
			slide_top.setVisibility(View.GONE);
		}
		
		// Captions are rendered from data, so the template read below must be in place before
		// loadWebContent first runs.
		fetchData();

		AssetManager am = getActivity().getResources().getAssets();
		InputStreamReader inputReader;
		// Lines are joined without their line breaks, so the template must not depend on them.
		StringBuffer sb = new StringBuffer();
		try {
			//load the caption html template
			inputReader = new InputStreamReader(am.open("html/PSGallerySlideCaption.html"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null){
				sb.append(line);
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		data = sb.toString();
		
		// Runs last because the listeners use the buttons and shareWindow created in
		// initComponent.
		setListener();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponent() {
		slide_buttom_layout = (LinearLayout) mView.findViewById(R.id.slide_buttom_layout);
		slide_top = (RelativeLayout) mView.findViewById(R.id.slide_top);
		slide_progress_layout = (RelativeLayout) mView.findViewById(R.id.slide_progress_layout);
		webView = (WebView)  mView.findViewById(R.id.slide_wv);
		
		mImageSwitcher = (ViewPager) mView.findViewById(R.id.imageSwicher);
		// The pager, and later every page image, passes touches to the gesture detector so that
		// taps can toggle the controls.
		mImageSwitcher.setOnTouchListener(this);
		
		mPagerAdapter = new SSPagerAdapter(mPagerViews);
		mImageSwitcher.setAdapter(mPagerAdapter);

		mImageSwitcher.setOnPageChangeListener(new ImageOnPageChangeListener());
		// Gives the pager one page before any data arrives, so getCurrentView has something to
		// return.
		createDefaultImageView();
		
		WebSettings settings = webView.getSettings();
		// Scripts may run in caption pages; any navigation they start is handled by
		// MyWebViewClient.
		settings.setJavaScriptEnabled(true);
		webView.requestFocus();
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		//Render the WebView in software
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
		webView.setWebViewClient(new MyWebViewClient());
		
		slide_number = (TextView) mView.findViewById(R.id.slide_number);
		slide_button_left = (Button) mView.findViewById(R.id.slide_button_left);
		slide_button_right = (Button) mView.findViewById(R.id.slide_button_right);
		slide_back_detail_button = (Button) mView.findViewById(R.id.slide_back_detail_button);
		slide_share_image_button = (Button)  mView.findViewById(R.id.slide_share_image_button);
		mGestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
		shareWindow = new ShareWindow(getActivity(),ShareWindow.ShareType.SLIDE);
		FontUtils.setFont(getActivity(), slide_number);
		
		// Shows a loading label until initPicture replaces it with the counter.
		slide_number.setText(R.string.pull_to_refresh_refreshing_label);
		
		// pictureIndex is still 0 when the view is first built, so the left arrow starts gray.
		if (pictureIndex == 0) {
			slide_button_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_left_gray, 0);
		}
	}

	// Acts on the confirmed single tap, so the first tap of a double tap does not toggle the
	// controls.
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			Log.d("DEBUG","onSingleTapUp :"+isShow);
			if (isShow) {
				// Hiding goes fullscreen and hides both bars; the caption is hidden only when the
				// current slide has one.
				hideStatusbar();
				slide_top.setVisibility(View.INVISIBLE);
				slide_buttom_layout.setVisibility(View.INVISIBLE);
				if(isShowWebview){
					webView.setVisibility(View.INVISIBLE);
				}
				isShow = false;
			} else {
				showStatusbar();
				// The top bar comes back only if the arguments allowed it.
				if ( isShowNavBar ) {
					slide_top.setVisibility(View.VISIBLE);
				}
				slide_buttom_layout.setVisibility(View.VISIBLE);
				if(isShowWebview){
					webView.setVisibility(View.VISIBLE);
				}
				isShow = true;
			}

			return false;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the detector returns false, the event also reaches the view itself, so the pager
		// can still swipe.
		return mGestureDetector.onTouchEvent(event);
	}


	// SLIDE_LEFT means the index did not drop (a forward move) and SLIDE_RIGHT means a move back;
	// nothing happens before data arrives, since totalCount is 0. Example: with 5 slides, moving
	// from 3 to 4 gives SLIDE_LEFT and index 4 equals totalCount - 1, so only the left icon is
	// reset, the counter reads "5 of 5" and nothing is preloaded.
	private void slideEffect(int status) {
		if (totalCount > 0) {

			if (status == SLIDE_LEFT) {
					if (pictureIndex ==totalCount - 1) {
						slide_button_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_button_left, 0);
					} else {
						slide_button_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.slide_button_right, 0, 0, 0);
						slide_button_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_button_left, 0);
					}
					
					slide_number.setText((pictureIndex + 1) + " of " + totalCount);
					loadWebContent(pictureIndex);
					loadPicture(pictureIndex,true);
			} else {
				// Back at the first slide the left arrow turns gray again.
				if (pictureIndex == 0) {
					slide_button_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_left_gray, 0);
					slide_button_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.slide_button_right, 0, 0, 0);
				} else {
					slide_button_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_button_left, 0);
					slide_button_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.slide_button_right, 0, 0, 0);
				}
				
				slide_number.setText((pictureIndex + 1) + " of " + totalCount);
				loadWebContent(pictureIndex);
				loadPicture(pictureIndex,false);
			}
		}
	}

	private void setListener() {

		slide_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only asks the pager to move; pictureIndex is updated later by the page-change
				// runnable.
				mImageSwitcher.setCurrentItem(pictureIndex - 1);
			}
		});

		slide_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advanced before the pager moves; past the last slide there is no page left, so
				// the viewer ends here. Example: with 4 slides at index 3, the index becomes 4,
				// which equals totalCount.
				pictureIndex++;
				if (pictureIndex == totalCount) {
					// Without a callback the hosting activity closes; inside a routine the
					// callback decides what plays next.
					if(mWorkoutPlayCallback==null){
						getActivity().finish();
					}else{
						mWorkoutPlayCallback.playFinished();
					}
				} else {
					mImageSwitcher.setCurrentItem(pictureIndex);
				}
			}
		});

		slide_back_detail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				AnimUtils.rightToLeft(getActivity());
			}
		});
		
		slide_share_image_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getData reads nid and currentPictureURL when ShareWindow calls it, not when the
				// click happens.
				shareWindow.setShareDataSource(new ShareWindow.ShareDataSource() {
					
					@Override
					public MapEntity getData() {
						Log.d("slide_share_image_button onclick====", currentPictureURL);
						// The post's title, summary, link and nid, with the slide shown as the picture.
						MapEntity map = new MapEntity();
						try {
							map = new WorkOutModel().getLocalShareInfo(nid);
						} catch (DBException e) {
							// A DBException leaves the empty map, so the share still carries the
							// picture URL.
							e.printStackTrace();
						}
						map.setValue(ShareWindow.ShareDataSource.key_imageUrlString, currentPictureURL);
						return map;
					}
				});
				shareWindow.show(mView.findViewById(R.id.gallery_slide_container));
			}
		});
	}

	// The result must hold at least one entry, because entry 0 is read at once.
	private void initPicture(List<MapEntity> result) {
		imagesList.addAll(result);
		// totalCount comes from result, so it matches imagesList's size only when imagesList
		// starts empty.
		setTotalCount(result);

		slide_number.setText("1 of " + totalCount);

		createImageViews();
		
		loadWebContent(0);
		loadPicture(0,false);
	}

	private void createImageViews() {
		// Drops the placeholder page; setting the adapter again below makes the pager rebuild its
		// pages from the new list.
		mPagerViews.clear();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Create one page per picture.
		for (int i = 0; i < totalCount; i++) {
			ViewGroup vg = (ViewGroup) View.inflate(getActivity(), R.layout.ps_image, null);
			ImageView imageView = (ImageView)vg.findViewById(R.id.gallery_image);  
			// Each picture also passes touches to the gesture detector, so taps on the image
			// toggle the controls.
			imageView.setOnTouchListener(this);
			mPagerViews.add(vg);
		}
		mImageSwitcher.setAdapter(mPagerAdapter);
	}

	private void createDefaultImageView(){
		ViewGroup vg = (ViewGroup) View.inflate(getActivity(), R.layout.ps_image, null);
		mPagerViews.add(vg);
		// The adapter is already attached, so it has to be told about the added page.
		mPagerAdapter.notifyDataSetChanged();
	}
	
	// Fills the template with the entry's title, body and image source and loads the result into
	// the caption WebView. If all three are empty, the caption is hidden and isShowWebview is
	// cleared. The method does nothing while the controls are hidden, so the caption is left as it
	// was.
	private void loadWebContent(int index){
		if(isShow){
			String title = imagesList.get(index).getString(8);
			String body = imagesList.get(index).getString(2);
			String imageSource  = imagesList.get(index).getString(4);
			
			if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(body)&&TextUtils.isEmpty(imageSource)){
				isShowWebview =false;
				webView.setVisibility(View.INVISIBLE);
			}else{
				// Replacing on a copy keeps the placeholders in data for the next slide.
				String tempdata = data;
				tempdata = tempdata.replace("{{captionTitle}}", title);
				tempdata = tempdata.replace("{{captionBody}}", body);
				tempdata = tempdata.replace("{{imageSource}}", imageSource);
				Log.i("loadWebContent=====", tempdata);
				isShowWebview =true;
				webView.setVisibility(View.VISIBLE);
				webView.loadDataWithBaseURL(null,tempdata, "text/html", "utf-8", null);
			}
		}
	}
	
	private void loadPicture(int index,boolean isNext){
		String imageUrl=null;
		imageUrl=imagesList.get(index).getString(5);
		
		currentPictureURL=imageUrl;
		
		// Example: the first call sets the flag to true and uses firstBitmap, the second uses
		// secondBitmap, and the third recycles firstBitmap again, so the previous slide's picture
		// survives while the one from two slides back is recycled.
		if(isfirstShowPic){
			isfirstShowPic = false;
		}else{
			isfirstShowPic =true;
		}
		
		if(isfirstShowPic){
			//Recycle the unused bitmap.
			if(firstBitmap!=null&&!firstBitmap.isRecycled()){
				firstBitmap.recycle();
			}
		}else{
			if(secondBitmap!=null&&!secondBitmap.isRecycled()){
				secondBitmap.recycle();
			}
		}
		//A page still showing a recycled bitmap is cleared, so it is never drawn again.
		for (View page : mPagerViews) {
			ImageView pageImage = (ImageView) page.findViewById(R.id.gallery_image);
			if (pageImage.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) pageImage.getDrawable()).getBitmap().isRecycled()) {
				pageImage.setImageDrawable(null);
			}
		}
		
		// On a cache hit the picture is shown and kept at once; on a miss a load keyed by the
		// index starts, and success shows it only if it is still current.
		Bitmap bitmap = asyncImageLoader.getBitmapFromCache(imageUrl);
		Log.d("loadPicture  imageLarger====", imageUrl);
		if (bitmap != null) {
			setImageResource(bitmap);
			if(isfirstShowPic){
				firstBitmap=bitmap;
			}else{
				secondBitmap=bitmap;
			}
			Log.i("asyncImageLoader===preloadImage==","preloadImage success");
		}else{
			asyncImageLoader.loadImage(new ImageInfo(String.valueOf(index),imageUrl));
		}
		//preload next picture
		if((isNext&&(index+1)!=totalCount)){
			asyncImageLoader.loadImage(new ImageInfo(String.valueOf(index+1),imagesList.get(index+1).getString(5),true));
		}
	}
	
	public void startActivityWithAnim(Intent intent) {
		// The transition animation is applied after the new activity has been started.
		startActivity(intent);
		AnimUtils.leftToRight(getActivity());
	}

	@Override
	public void success(ImageInfo imageInfo) {

		Log.i("GallerySlide success=====",imageInfo.getUrl());
		Bitmap bitmap = imageInfo.getBitmap();
		if (currentPictureURL.equals(imageInfo.getUrl())) {
			setImageResource(bitmap);
			if(isfirstShowPic){
				firstBitmap=bitmap;
			}else{
				secondBitmap=bitmap;
			}
		} else {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void fail(ImageInfo imageInfo) {

	}
	
	public void setImageResource(Bitmap bm) {
		// Draws on the pager's current page rather than on a given index, then fades the image in;
		// a null bitmap is ignored.
		ImageView imageView = getCurrentImageView();
		if (imageView != null && bm != null) {
			imageView.setImageBitmap(bm);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.startAnimation(mAnimIn);
		}
	}
	
	private ImageView getCurrentImageView(){
		// The page root must be a RelativeLayout for the cast in getCurrentView.
		return (ImageView)getCurrentView().findViewById(R.id.gallery_image);
	}
	

	// On failure the error is only printed, so the progress layout stays visible.
	private void fetchData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nid", nid);
		
		SlideDataFetcher fetcher = new SlideDataFetcher();
		fetcher.fetchData(params, new DataFetcherCallback<List<MapEntity>>() {

			@Override
			public void onSuccess(List<MapEntity> result) {
				System.out.println(result.toString());
				// A viewer replaced or recreated meanwhile has no pages to fill.
				if (!isAdded())
					return;
				slide_progress_layout.setVisibility(View.GONE);
				initPicture(result);
			}

			@Override
			public void onFailure(String errorMsg) {
				System.out.println(errorMsg);
			}
		});
	}

	private void showStatusbar() {
		// Passing the inverted flag with the FULLSCREEN mask clears only that one bit.
		getActivity().getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup view = (ViewGroup) mView.findViewById(R.id.gallery_slide_container);
		view.setPadding(0, 0, 0, 0);
	}

	private void hideStatusbar() {
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup view = (ViewGroup) mView.findViewById(R.id.gallery_slide_container);
		// Keep the content below where the status bar was.
		view.setPadding(0, getStatusBarHeight(), 0, 0);
	}

	// frame.top is the top of the visible area, which is where the status bar ends while it is
	// showing.
	private int getStatusBarHeight() {
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	private void setTotalCount(List<MapEntity> results) {
		totalCount = results.size();
	}
	
	@Override
	public void onDestroyView() {
		if(firstBitmap!=null&&!firstBitmap.isRecycled()){
			firstBitmap.recycle();
			firstBitmap =null;
		}
		
		if(secondBitmap!=null&&!secondBitmap.isRecycled()){
			secondBitmap.recycle();
			secondBitmap =null;
		}

		if(nextBitmap!=null&&!nextBitmap.isRecycled()){
		nextBitmap.recycle();
		nextBitmap =null;
		}
		super.onDestroyView();
	}
	
	private class ImageOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// The runnable reads the pager's current item when it runs, not position. Example:
			// from index 2, if pages 3 and 4 are selected quickly, both runs read 4; the first
			// gives SLIDE_LEFT and sets index 4, and the second finds 4 <= 4 and loads index 4
			// again.
			mDelayHandler.postDelayed(new Runnable() {
				public void run() {
					// The right arrow moves pictureIndex on before the page changes, so an equal
					// index is a move to the next page too.
					int direction = pictureIndex <= mImageSwitcher.getCurrentItem() ? SLIDE_LEFT : SLIDE_RIGHT;
					pictureIndex = mImageSwitcher.getCurrentItem();
					slideEffect(direction);
				}
			}, 500);
		}
	}
	
	// Returns true for every URL, so the caption view never navigates itself; the page-loaded
	// marker is dropped and any other link opens BrowserActivity.
	final class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("MyWebViewClient", "shouldOverrideUrlLoading==="+url);
			if(!url.contains("popsugar:slideCaptionPageLoaded")){
				Intent it = new Intent(getActivity(), BrowserActivity.class);
				it.putExtra("url", url);
				startActivity(it);
				AnimUtils.leftToRight(getActivity());
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "onPageFinished ");
			super.onPageFinished(view, url);
		}
		
	}
	
	// Before the data arrives, only the placeholder at index 0 exists.
	private RelativeLayout getCurrentView()
	{
		return (RelativeLayout)mPagerViews.get(mImageSwitcher.getCurrentItem());
	}
	
	// Must be set before the user passes the last slide; PlayRoutineActivity sets it right after
	// creating the fragment.
	public void setWorkoutPlayCallback(WorkoutPlayFinished callback){
		mWorkoutPlayCallback = callback;
	}
	
}
