/*
 * Plays the workout items from the intent one at a time, with one fragment at a time in a single
 * container. play picks the fragment from the item's type and passes it the item's nid with the
 * top bar hidden; each fragment gets this activity as its finish callback. playFinished then swaps
 * in PlayRoutineNextFragment with the next item's title. mPlayIndex is the shared position used by
 * replay and replayNext, and it is saved when the activity is recreated.
 */
package com.renleria.dev.fitfix.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.WorkoutPlayFinished;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

/**
 * Plays the workout items passed in the intent one after another,<br>
 * showing a slide, video or web fragment for each item.<br>
 */
public class PlayRoutineActivity extends FragmentActivity implements View.OnClickListener,WorkoutPlayFinished{
	
	private List<MapEntity> mWorkoutList;
	
	/**
	 * Index into mWorkoutList; it is saved in onSaveInstanceState.
	 */
	private int mPlayIndex = 0;
	
	private ImageView mClose;
	
	private ImageView mNext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_routine);
		
		Intent intent = getIntent();
		if ( intent != null ) {
			// The list must hold an item at mPlayIndex, since initViews and play read it right
			// away.
			mWorkoutList = intent.getParcelableArrayListExtra("workoutList");
		}
		// A recreated screen goes on with the item it was playing.
		if ( savedInstanceState != null ) {
			mPlayIndex = savedInstanceState.getInt("playIndex");
		}
		
		initViews();
		
		play(mPlayIndex);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("playIndex", mPlayIndex);
	}
	
	private void initViews() {
		
		mClose = (ImageView)findViewById(R.id.nav_left_button);
		mNext = (ImageView)findViewById(R.id.nav_right_button);
		
		mClose.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		// Example: with 3 items at index 2, 2 <= 2 disables next; a single item disables it at
		// once.
		if ( mWorkoutList.size() - 1 <= mPlayIndex ) {
			mNext.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left_button:
			onBackPressed();
			break;
		case R.id.nav_right_button:
			replayNext();
			break;
		default:
			break;
		}
		
	}
	
	private void play(int index) {

		MapEntity currentWorkout = getWorkout(index);

		// "gallery" and "video" pick their own fragments; any other type falls back to
		// WebViewFragment.
		String type = currentWorkout.getString(12);


		Bundle args = new Bundle();
		args.putString("nid", currentWorkout.getString(6));
		// Hides the gallery's top bar; this screen has its own close and next buttons.
		args.putBoolean("isShowNavBar",false);


		if ( "gallery".equals(type) ) {

			Fragment f = new PSGallerySlideViewFragment();
			f.setArguments(args);
			((PSGallerySlideViewFragment)f).setWorkoutPlayCallback(this);
			forwardFragment(f);

		} else if ( "video".equals(type) ) {

			// A video item carries a nested entity whose field 3 is passed as videoUrl.
			MapEntity videoData = (MapEntity) currentWorkout.getValue(101);
			args.putString("videoUrl", videoData.getString(3));

			VideoFragment f = new VideoFragment();
			f.setArguments(args);
			f.setWorkoutPlayCallback(this);
			forwardFragment(f);

		} else {
			Fragment f = new WebViewFragment();
			f.setArguments(args);
			((WebViewFragment)f).setWorkoutPlayCallback(this);
			forwardFragment(f);
		}
	}
	
	private void forwardFragment(Fragment fragment) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// Replace removes the previous item's fragment, so only one item is on screen.
		t.replace(R.id.play_routine_container, fragment);
		t.commit();
	}
	
	private MapEntity getWorkout(int index) {
		// Each list entry wraps its workout data in the nested entity at 100.
		return mWorkoutList.get(index).getMapEntity(100);
	}
	
	@Override
	public void playFinished() {
		
		String nextTitle ="";
		// Example: with 3 items at index 2 there is no next item, and nextTitle stays empty.
		if ( mPlayIndex < mWorkoutList.size()-1 ) {

			MapEntity nextData = getWorkout(mPlayIndex+1);
			nextTitle = nextData.getString(11);
			
		}
		
		Bundle args = new Bundle();
		args.putString("nextTitle", nextTitle);
		
		PlayRoutineNextFragment f = new PlayRoutineNextFragment();
		f.setArguments(args);
		forwardFragment(f);
	}
	
	public void replay() {
		play(mPlayIndex);
	}
	
	public void replayNext() {
		mPlayIndex ++;
		play(mPlayIndex);
		
		// Next is disabled once the last index is reached.
		if ( mPlayIndex == mWorkoutList.size()-1 ) {
			mNext.setEnabled(false);
		}
	}
	
	public void playEnd() {
		finish();
	}
}
