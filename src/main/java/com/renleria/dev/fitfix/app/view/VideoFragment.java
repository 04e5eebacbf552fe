/*
 * Plays one video in a VideoView with a MediaController, preferring a downloaded copy on the SD
 * card over the argument URL. The position is saved in onSaveInstanceState and onPause and
 * restored by seeking in onStart. A screen receiver is registered in onStart and unregistered in
 * onStop; it resumes playback when the user unlocks the device. Completion or error calls the
 * WorkoutPlayFinished callback if one is set, and finishes the host activity otherwise.
 */
package com.renleria.dev.fitfix.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.WorkoutPlayFinished;
import com.renleria.dev.framework.resourceload.ResourceDownload;

/**
 * Plays a video, from the SD card when it has been downloaded
 */
public class VideoFragment extends Fragment implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	public static final String TAG = "VideoPlayer";
	private static final String VIDEO_POS = "video_pos";

	private VideoView mVideoView;
	private MediaController mMediaController;
	private int mPosition;
	private ProgressBar mProgressBar;
	private Uri mUri;
	/**
	 * Starts as true and is captured in onPause. The user-present broadcast restarts playback only
	 * while it is true.
	 */
	private boolean mIsPlaying = true;
	private ScreenBroadcastReceiver mScreenReceiver;
	private WorkoutPlayFinished mWorkoutPlayCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video, container, false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.video_loading_progress);
		mScreenReceiver = new ScreenBroadcastReceiver();
		// A saved position is applied later in onStart, by seeking once the view exists.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(VIDEO_POS, 0);
		}

		mVideoView = (VideoView) view.findViewById(R.id.videoview);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mMediaController = new MediaController(getActivity());
		mMediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mMediaController);
		
		String path = getArguments().getString("videoUrl");
		String nid = getArguments().getString("nid");
		ResourceDownload resourceDownload = new ResourceDownload();
		String videoPath = resourceDownload.getVideoPathFromSD(nid, path);
		// An empty path sends playback to the argument URL, and any other value is played as the
		// local path.
		if ("".equals(videoPath)) {
			mUri = Uri.parse(path);
		}else{
			mUri = Uri.parse(videoPath);
		}
		mVideoView.setVideoURI(mUri);
		// Start is also called in onPrepared, once the media is ready.
		mVideoView.start();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		startScreenBroadcastReceiver();
		// The progress bar is shown on every start until onPrepared or the user-present broadcast
		// hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		if(mPosition>0){
			mVideoView.seekTo(mPosition);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The playing state is read before pause, because pause would make isPlaying false.
		mIsPlaying = mVideoView.isPlaying();
		mVideoView.pause();
		// The position is read after pausing, so onStart seeks back to where playback stopped.
		mPosition = mVideoView.getCurrentPosition();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopScreenBroadcastReceiver();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(getActivity(), R.string.video_network_error, Toast.LENGTH_LONG).show();
		if(mWorkoutPlayCallback == null){
			getActivity().finish();
		}else{
			mWorkoutPlayCallback.playFinished();
		}
		// Returning true marks the error as handled, so VideoView neither shows its own dialog nor
		// calls onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mWorkoutPlayCallback == null){
			getActivity().finish();
		}else{
			mWorkoutPlayCallback.playFinished();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
		mp.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The guard covers saving state before the view was created.
		if(mVideoView != null) {
			outState.putInt(VIDEO_POS, mVideoView.getCurrentPosition());
		}
		super.onSaveInstanceState(outState);
	}
	
	private void startScreenBroadcastReceiver() {
	    IntentFilter filter=new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_USER_PRESENT);
	    // Registration in onStart is paired with unregistration in onStop on the same activity, so
	    // each receiver registration is balanced.
	    getActivity().registerReceiver(mScreenReceiver,filter);
	}
	
	private void stopScreenBroadcastReceiver() {
		if(mScreenReceiver != null) {
		    getActivity().unregisterReceiver(mScreenReceiver);
		}
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on and off are only logged. Only user present hides the progress bar and may
			// resume playback.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Log.v("ScreenBroadcastReceiver", "ACTION_SCREEN_ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.v("ScreenBroadcastReceiver", "ACTION_SCREEN_OFF");
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				Log.v("ScreenBroadcastReceiver", "ACTION_USER_PRESENT");
				mProgressBar.setVisibility(View.GONE);
				if(mIsPlaying) {
					mVideoView.start();
				}
			}
		}
	}
	
	/**
	 * @param callback called when the video playback is finished
	 */
	public void setWorkoutPlayCallback(WorkoutPlayFinished callback) {
		// Must be set before playback ends, or completion and error finish the host activity
		// instead.
		mWorkoutPlayCallback = callback;
	}
}
