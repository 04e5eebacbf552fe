/*
 * Shows one workout's detail screen for the item whose nid and type (video, gallery or another
 * value) arrive in the fragment arguments, and manages an offline copy of its media. onCreateView
 * reads the arguments, builds the views and starts QueryAsyncTask. Its result fills the titles,
 * the preview image and the video URL, sets the shared entity and syncStatus, and updates the sync
 * icon. Tapping the sync area then does one of two things. It either downloads every media URL
 * held in entity, counting successes against downLoadCount until the item is marked downloaded, or
 * it stops the loader and deletes the cached files.
 */
package com.renleria.dev.fitfix.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.fetcher.SlideDataFetcher;
import com.renleria.dev.fitfix.app.model.ActivityModel;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.fitfix.app.view.share.ShareWindow;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.resourceload.AsyncResourceLoader;
import com.renleria.dev.framework.resourceload.ResourceDownload;
import com.renleria.dev.framework.resourceload.ResourceInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives the preview image through success and fail, and each offline file's outcome through
 * success4ResourceDownload and fail4ResourceDownload.
 */
public class DetailFragment extends CanBackFragment implements AsyncImageLoader.IImageLoadCallback, AsyncResourceLoader.IResourceDownloadCallback {
    private static final String TAG = "DetailFragment";
    private View mView;
    private Button img_back;
    private String type;
    private String nid;
  
    private ImageView image_sync;
    private RelativeLayout sync_layout;
    private TextView view_workout_title1;
    private TextView view_workout_title2;
    private ImageView workout_video_image;
    private ImageView workout_picture_image;
    private RelativeLayout workout_video_layout;
    private RelativeLayout workout_picture_layout;
    private boolean isFromResultActivity;
    private String videoUrl;
    /**
     * Holds the last query result and is replaced by a new MapEntity once the query ends.
     * DownLoadAsyncTask reads every URL from it, so a download depends on the query having found
     * the nid.
     */
    private MapEntity entity;
    private RelativeLayout add_to_routine_layout;
    private Button img_share;
    private ShareWindow shareWindow;
    // 1 = not downloaded, 2 = downloading, 3 = downloaded
    private int syncStatus;
    private Animation operatingAnim;
    /**
     * Total files expected for one download: the distinct URLs plus the gallery's slide count.
     * successCount is compared to it to detect completion.
     */
    private int downLoadCount;
    private int successCount;

	private ActivityModel activityModel;
	private WorkOutModel workOutModel;
	private LinearLayout view_workout;
	
	private AsyncImageLoader asyncImageLoader = null;
	private AsyncResourceLoader asyncResourceLoader = null;
	
	public static DetailFragment newInstance(){
		return new DetailFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		workOutModel = new WorkOutModel();	
		activityModel = new ActivityModel();
		
		Log.d(TAG, TAG + "-----onCreate");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, TAG + "-----onCreateView");
		
		mView = inflater.inflate(R.layout.workout_detail, container, false);
		//loading
		operatingAnim = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the animation's rate constant through each cycle instead of
		// easing in and out.
		operatingAnim.setInterpolator(lin);
		
		// initData must run first, because initComponent reads type and starts the query with nid.
		initData();
		initComponent(mView, inflater);
		initListener();
		
		return mView;
		
	}
	
	private void initData(){
		
		Bundle args = getArguments();
		
		// The arguments must be set and hold type and nid. A missing bundle fails here, and a
		// missing type fails at the first type.equals call.
		type = args.getString("type");
		nid = args.getString("nid");
		
		// The flag arrives as a string, so Boolean.valueOf turns "true" in any letter case into
		// true and any other text into false. An absent key also gives false.
		isFromResultActivity = args.containsKey("fromResultActivity") ? Boolean.valueOf(args.getString("fromResultActivity")) : false;
		
		asyncImageLoader =  new AsyncImageLoader(this, 2, 2);
		
		Log.d(TAG, TAG + "-----type====" + type);
		Log.d(TAG, TAG + "-----nid====" + nid);
		
	}
	
	private void initComponent(View view, LayoutInflater inflater){
		
		view_workout = (LinearLayout) view.findViewById(R.id.view_workout);
		view_workout_title1 = (TextView) view.findViewById(R.id.view_workout_title1);
		view_workout_title2 = (TextView) view.findViewById(R.id.view_workout_title2);
		FontUtils.setFont(inflater.getContext(), view_workout_title1);
		FontUtils.setFont(inflater.getContext(), view_workout_title2);
		
		img_share = (Button) view.findViewById(R.id.img_share);
		img_share.setVisibility(View.VISIBLE);		
		img_back = (Button) view.findViewById(R.id.img_back);		
		image_sync = (ImageView) view.findViewById(R.id.image_sync);		
		add_to_routine_layout = (RelativeLayout) view.findViewById(R.id.add_to_routine_layout);
		sync_layout = (RelativeLayout) view.findViewById(R.id.sync_layout);	
		workout_video_image = (ImageView) view.findViewById(R.id.workout_video_image);
		workout_picture_image = (ImageView) view.findViewById(R.id.workout_picture_image);
		workout_video_layout = (RelativeLayout) view.findViewById(R.id.workout_video_layout);
		workout_picture_layout = (RelativeLayout) view.findViewById(R.id.workout_picture_layout);
		
		// Only the video type swaps the picture area for the video area; other types keep the
		// layout's default visibility.
		if(type.equals("video")){
			workout_picture_layout.setVisibility(View.GONE);
			workout_video_layout.setVisibility(View.VISIBLE);
		}
		
		shareWindow = new ShareWindow(getActivity(), ShareWindow.ShareType.POST);
		
		
		// The stored record is read off the UI thread, and everything that needs entity or
		// syncStatus waits for its onPostExecute.
		QueryAsyncTask task = new QueryAsyncTask();
		task.execute(nid);
		

	}
	
	private void initImage(String url){		
		try {
			// A cached bitmap is shown at once. Otherwise the loader fetches it, with url passed
			// as both ImageInfo arguments, and success() sets it later.
			Bitmap bm = asyncImageLoader.getBitmapFromCache(url);
			if (bm != null) {
				if(type.equals("video")){					
					workout_video_image.setImageBitmap(bm);
				}
				else{				
					workout_picture_image.setImageBitmap(bm);
				}
			}
			else{
				asyncImageLoader.loadImage(new ImageInfo(url, url) );
			}
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}	
	}
	
	
	private void initListener(){
		
		view_workout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The visit is recorded for every type before navigating. Gallery items open the
				// slide viewer activity; every other type replaces this fragment with
				// WebViewFragment, with nid as its only argument.
				activityModel.recordActivity(nid);
				if(type.equals("gallery")){
					Intent intent = new Intent(getActivity(), PSGallerySlideViewActivity.class);
					intent.putExtra("nid", nid);
					startActivity(intent);		
					AnimUtils.leftToRight(getActivity());
				}
				else{
					CanBackFragment webView = WebViewFragment.newInstance();
					Bundle bundle = new Bundle();	
					bundle.putString("nid", nid);
					webView.setArguments(bundle);
					
					switchContent(webView, false);
				}
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Opened from the result screen, back finishes the host activity with the
					// push-right transition; otherwise it goes through CanBackFragment's
					// onBackPressed.
					if(isFromResultActivity){
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					else{
						onBackPressed();
					}
					
				}
				
			});
			
			add_to_routine_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Adding to a routine needs a logged-in session. Without one the login screen
					// opens instead, with flag set to true.
					if(Session.isLogin()){
						Intent intent=new Intent(getActivity(),AddToRoutineActivity.class);
						intent.putExtra("nid", nid);
						startActivity(intent);
						AnimUtils.topToBottom(getActivity());
					}else{
						 Intent intent=new Intent(getActivity(),LoginActivity.class);
						 intent.putExtra("flag", true);
					     startActivity(intent);
					}
					
				}
			});
			
			sync_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping while downloading (2) cancels it and removes the files, as does tapping
					// once downloaded (3). Tapping when not downloaded (1) starts the download. Before
					// the query finishes (0), the tap does nothing.
					if(syncStatus == 2 || syncStatus == 3){
						DeleteFlieAsyncTask task = new DeleteFlieAsyncTask();
						task.execute();
						
					}
					else if(syncStatus == 1){
						startDown();
												
					}
				}
			});
			

			workout_video_layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The video activity starts on finger down, not on release. The selected state
					// only gives press feedback and is cleared on up or cancel. Returning true
					// consumes the touch, so the up and cancel events keep arriving here.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setSelected(true);
						Intent intent = new Intent(getActivity(), VideoActivity.class);
						intent.putExtra("nid", nid);
						intent.putExtra("videoUrl", videoUrl);
						startActivity(intent);											
					}
					if(event.getAction() == MotionEvent.ACTION_CANCEL){
						v.setSelected(false);
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						v.setSelected(false);
					}
					return true;
				}
			});
			
			img_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// The data source is set on each tap, so getData reads the share info from
					// local storage when the window asks for it. A DBException yields null data.
					shareWindow.setShareDataSource(new ShareWindow.ShareDataSource() {
						
						@Override
						public MapEntity getData() {
							MapEntity map = null;
							try {
								map = workOutModel.getLocalShareInfo(nid);
							} catch (DBException e) {
								e.printStackTrace();
							}
							return map;
						}
					});					
					shareWindow.show(mView.findViewById(R.id.detail_relative));					
				}
			});
	 }
	
	/**
	 * Order matters here. The stored status and syncStatus become 2 before the task runs, so a tap
	 * during the download takes the delete path. successCount is reset so a new attempt counts
	 * from zero, and each download gets a new loader, which DeleteFlieAsyncTask stops.
	 */
	private void startDown(){
		image_sync.setBackgroundResource(R.drawable.icon_downloading);
		image_sync.startAnimation(operatingAnim);
		asyncResourceLoader = new AsyncResourceLoader(this, 10);
		workOutModel.updateSyncStatus(2, nid);
		syncStatus =  2;
		successCount = 0;
		DownLoadAsyncTask task = new DownLoadAsyncTask();
		task.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + "-----onDestroy");
	}

	@Override
	public void success(ImageInfo imageInfo) {
		Bitmap bit = imageInfo.getBitmap();
		// Puts the loaded bitmap into the same image view that initImage chooses for this type.
		if(type.equals("video")){			
			workout_video_image.setImageBitmap(bit);
		}
		else{
			workout_picture_image.setImageBitmap(bit);
		}
		
	}

	@Override
	public void fail(ImageInfo imageInfo) {
		// ignore
	}
	
	private MapEntity fetchWorkOutData(String nid){
		return workOutModel.getWorkOutInfo(nid);
	}

	public class QueryAsyncTask extends AsyncTask<String, Integer, MapEntity>{

		@Override
		protected MapEntity doInBackground(String... params) {
			
			return fetchWorkOutData(params[0]);
		}
		
		@Override
		protected void onPostExecute(MapEntity result) {
			
			// entity is replaced even when nothing was found, so a later download reads from an
			// empty MapEntity rather than an earlier result.
			entity = new MapEntity();
			
			if(result != null && !result.isEmpty()){
				
				entity = result;
			
				view_workout_title1.setText(result.getString(11));
				view_workout_title2.setText(result.getString(8));
				String url;
	            if(type.equals("video")){
	            	// Video records nest the media under field 101. The preview URL is field 1 of
	            	// its inner field 100, and the video URL is its own field 3. Other types keep
	            	// the media entity directly at field 100.
	            	url = result.getMapEntity(101).getMapEntity(100).getString(1);
	            	videoUrl = result.getMapEntity(101).getString(3);
	            }
	            else{
	            	url = result.getMapEntity(100).getString(1);
	            }
	           
				
				initImage(url);	

			}
			
			if(result != null && !result.isEmpty()){
				// A null or empty result (nid not stored) keeps the default of 0, which
				// initDownStatus ignores.
				syncStatus = result.getInt(10);
			}
			
			// Runs for every result, so the icon matches the stored status as soon as the query
			// ends.
			initDownStatus();
			
		}
		
	}
	
	private void initDownStatus(){
		// Maps each status to an icon. Status 1 stops the animation, 2 starts it on the
		// downloading icon, and 3 stops it on the downloaded icon. Any other value, such as the
		// default 0, leaves the icon as inflated.
		switch (syncStatus) {
		case 1:
			image_sync.clearAnimation();
			image_sync.setBackgroundResource(R.drawable.icon_sync_mobile);
			break;
		case 2:
			image_sync.setBackgroundResource(R.drawable.icon_downloading);
			image_sync.startAnimation(operatingAnim);
			break;
		case 3:
			image_sync.clearAnimation();
			image_sync.setBackgroundResource(R.drawable.icon_downloaded);
			break;

		default:
			break;
		}
	}

	public class DownLoadAsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// There is no background work; the task only defers URL collection to onPostExecute on
			// the UI thread.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean flag) {		
			
			int slideCount = 0;
			// The set drops duplicate URLs, so a shared address is downloaded and counted once.
			// For example, if two of the five video fields hold the same URL, the set size is 4.
			Set<String> urls = new HashSet<String>();

			if(type.equals("video")){		
		        urls.add(entity.getMapEntity(101).getString(3));
		        urls.add(entity.getMapEntity(101).getMapEntity(100).getString(4));
		        urls.add(entity.getMapEntity(101).getMapEntity(100).getString(2));
		        urls.add(entity.getMapEntity(101).getMapEntity(100).getString(1));
		        urls.add(entity.getMapEntity(101).getMapEntity(100).getString(5));
			}
			else{
				urls.add(entity.getMapEntity(100).getString(4));
				urls.add(entity.getMapEntity(100).getString(2));
				urls.add(entity.getMapEntity(100).getString(1));
				urls.add(entity.getMapEntity(100).getString(5));
				if(type.equals("gallery")){
					// The gallery's slide count is field 2 of field 102, parsed as an integer, and
					// non-numeric text throws NumberFormatException. The slides themselves are
					// queued by fetchData, not added to urls.
					slideCount = Integer.valueOf(entity.getMapEntity(102).getString(2));
					
					fetchData();
				}
			}
			
			// Set before any URL is queued, so success callbacks compare against the full total.
			// For example, a gallery with 4 distinct URLs and 6 slides waits for 10 successes.
			downLoadCount = urls.size() + slideCount;
			Log.d(TAG, "downLoadResource===="+downLoadCount);
			
			for(String url : urls){
				asyncResourceLoader.downLoadResource(new ResourceInfo(nid,url));
			}

		}
		
	}

	@Override
	public void success4ResourceDownload(ResourceInfo info) {
		// Completion is detected only when the success count equals downLoadCount. Then status 3
		// is stored and the icon is updated.
		successCount++;
		Log.d(TAG, "success4ResourceDownload===="+info.getKey() + "," + info.getUrl());
		if(successCount == downLoadCount){
			
			Log.d(TAG, "success4ResourceDownload success====");
			workOutModel.updateSyncStatus(3, nid);
			syncStatus =  3;
			initDownStatus();		
		}
	}

	@Override
	public void fail4ResourceDownload(ResourceInfo info) {
		
		Log.d(TAG, "fail4ResourceDownload===="+info.getKey() + "," + info.getUrl());
		
		// A failure only changes the icon. syncStatus stays 2 and successCount is kept, so the
		// next tap on the sync area deletes the files rather than retrying.
		image_sync.clearAnimation();
		image_sync.setBackgroundResource(R.drawable.icon_skip);
		
	}

	public class DeleteFlieAsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean flag) {
			
			// Status returns to 1 in memory and in storage, then the loader's threads stop and the
			// nid's cached files are removed, so the next tap starts a fresh download.
			syncStatus = 1;
			workOutModel.updateSyncStatus(1, nid);
			if(asyncResourceLoader != null){
				asyncResourceLoader.stopThreads();
			}
			ResourceDownload.clearSdCachebyNid(nid);
			initDownStatus();
			Log.d(TAG, "ResourceDownload.clearSdCachebyNid===="+nid);
		}
		
	}
	
	/**
	 * Fetches the gallery slide list and queues each slide's URL (field 5). These downloads are
	 * counted through slideCount, not through the URL set. On failure none are queued and the
	 * download is shown as failed.
	 */
	private void fetchData(){
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("nid", nid);
		
		SlideDataFetcher fetcher = new SlideDataFetcher();
		fetcher.fetchData(params, new DataFetcherCallback<List<MapEntity>>() {
			
			@Override
			public void onSuccess(List<MapEntity> result) {
				System.out.println(result.toString());
				for(MapEntity entity : result){
					asyncResourceLoader.downLoadResource(new ResourceInfo(nid,entity.getString(5)));	
				}
				
			}
			
			@Override
			public void onFailure(String errorMsg) {
				System.out.println(errorMsg);
				// The slides are counted in downLoadCount, so without them the download fails.
				fail4ResourceDownload(new ResourceInfo(nid, ""));
			}
		});
	}

}
