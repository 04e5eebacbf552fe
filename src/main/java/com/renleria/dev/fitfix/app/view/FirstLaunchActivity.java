package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.FirstLaunchPagerAdapter;
import com.renleria.dev.fitfix.app.data.DataSyncManager;
import com.renleria.dev.fitfix.app.model.FirstLaunchModel;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.fitfix.app.widget.FirstLaunchPageView;
import com.renleria.dev.fitfix.app.widget.FixedSpeedScroller;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.SharePrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Via sliding the view pager to show the new feature of our application
 * 
 * 
 */
public class FirstLaunchActivity extends Activity implements View.OnClickListener {

	private ViewPager mViewPager;
	private LinearLayout mDotsContainer;
	private FirstLaunchPagerAdapter mAdapter;
	private List<FirstLaunchPageView> mViewsList;

	private Timer mAutoSwitchTimer;
	private TimerTask mAutoSwitchTimerTask;

	/**
	 * Auto-switch period: 15000 ms.
	 */
	private static final int INTERVAL = 1000 * 15;
	private static final int SWITCH_PAGE = 1;
	private boolean isPageAutoScroll = false;
	private int mCurrentIndex = 0;
	private int mPageCount = 0;

	private Button mStart;
	private ProgressBar mProgress;
	private TextView mLoadingText;
	private SharePrefsHelper mSharePrefHelper;
	/**
	 * Fixed wait of 60000 ms before the start button appears on an unsynced launch; whether the
	 * data counts as synced is read from the sync jobs' own flags.
	 */
	private static final int DATA_SYNC_TIME = 60 * 1000;
	private boolean isDataSynced = false;
	private DataSyncManager mSyncManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_launch);
		this.mSharePrefHelper = new SharePrefsHelper("firstUse");
		isDataSynced = mSharePrefHelper.getBoolean("isDataSynced", false);
		// If not synced, start sync all
		if (!isDataSynced) {
			mSyncManager = new DataSyncManager();
			mSyncManager.startSyncAll();
		}
		this.initViews();
	}

	// To initialize the viewpager components ex.dots/page/list slider

	private void initViews() {
		this.mViewPager = (ViewPager) this.findViewById(R.id.first_launch_pager);
		this.mDotsContainer = (LinearLayout) this.findViewById(R.id.first_launch_dots);
		this.mStart = (Button) this.findViewById(R.id.first_launch_get_start);
		this.mProgress = (ProgressBar) this.findViewById(R.id.first_launch_get_progress);
		this.mLoadingText = (TextView) this.findViewById(R.id.first_launch_get_loading);
		this.mStart.setOnClickListener(this);

		this.mViewsList = new ArrayList<FirstLaunchPageView>();
		this.mViewPager.setOnPageChangeListener(new LaunchOnPageChangeListener());
		this.createPagerViews(this.getData());

		try {
			// to control the sliding speed of the viewpager
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);

			FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(),
					new AccelerateInterpolator());
			mScroller.setmDuration(500);
			mField.set(mViewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If not synced, wait a fixed time before letting the user start
		if (!isDataSynced) {
			// The button appears only after the delay; the flag is saved in afterDataSync, so
			// later launches show it at once once the full sync has succeeded.
			this.mHandle.postDelayed(new Runnable() {
				@Override
				public void run() {
					afterDataSync();
				}
			}, DATA_SYNC_TIME);
		} else {
			afterDataSync();
		}
	}

	/**
	 * Create view pager views list
	 * 
	 * @param result
	 *            the data of each hint page
	 */
	private void createPagerViews(List<MapEntity> result) {
		// create a page view and a dot for each hint page
		int count = result.size();
		mDotsContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			FirstLaunchPageView heroView = new FirstLaunchPageView(this, result.get(i));
			mViewsList.add(heroView);
			boolean isSelected = i == 0 ? true : false;
			mDotsContainer.addView(this.createDotView(isSelected));
		}
		this.mAdapter = new FirstLaunchPagerAdapter(mViewsList);
		this.mViewPager.setAdapter(mAdapter);
		this.mCurrentIndex = 1;

	}

	// to create dot layout
	private ImageView createDotView(boolean isSelected) {
		ImageView dotView = new ImageView(this);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int leftMargin = (int) this.getResources().getDimension(R.dimen.dots_margin);
		lparams.setMargins(leftMargin, 0, 0, 0);
		dotView.setLayoutParams(lparams);

		this.setDotSelectedState(dotView, isSelected);
		return dotView;
	}

	// set this dot whether it is selected
	private void setDotSelectedState(ImageView dotView, boolean isSelected) {
		if (isSelected)
			dotView.setImageResource(R.drawable.live_dot);
		else
			dotView.setImageResource(R.drawable.live_dot_gray);
	}

	// to reset the dots from the circular viewpager
	private void resetDotsSelectedState(int pos) {
		int count = this.mViewsList.size();
		int current = this.getDotCurrentIndex(pos);

		for (int i = 0; i < count; i++) {
			ImageView view = (ImageView) this.mDotsContainer.getChildAt(i);
			this.setDotSelectedState(view, false);

			if (i == current)
				this.setDotSelectedState(view, true);
		}
	}

	// to get the current dot
	private int getDotCurrentIndex(int position) {
		// Maps a pager position to a dot; an empty page list would divide by zero.
		return position % this.mViewsList.size();
	}

	// build the hint page data: image, icon, title and description
	private List<MapEntity> getData() {
		int[] images = new int[] { R.drawable.page1, R.drawable.page2, R.drawable.page4 };
		int[] icons = new int[] { R.drawable.onboarding_discover, R.drawable.onboarding_add, R.drawable.onboarding_cal };
		String[] titles = this.getResources().getStringArray(R.array.launch_hint_titles_array);
		String[] desArray = this.getResources().getStringArray(R.array.launch_hint_description_array);
		List<MapEntity> data = new ArrayList<MapEntity>();

		// The page count comes from icons, so images, titles and descriptions need at least as
		// many entries.
		int count = icons.length;
		this.mPageCount = count;
		for (int i = 0; i < count; i++) {
			MapEntity map = new MapEntity();
			map.setValue(FirstLaunchModel.COL_BG_IMAGE, images[i]);
			map.setValue(FirstLaunchModel.COL_ICON, icons[i]);
			map.setValue(FirstLaunchModel.COL_TITLE, titles[i]);
			map.setValue(FirstLaunchModel.COL_DESCRIPTION, desArray[i]);
			data.add(map);
		}

		return data;
	}

	@Override
	public void onClick(View v) {
		// Clears "isFirst" in the "firstUse" prefs before leaving for login, and ends the page
		// timer and any pending delayed run.
		mSharePrefHelper.setBoolean("isFirst", false);
		mHandle.removeCallbacksAndMessages(null);
		if (mAutoSwitchTimer != null)
			stopTimer();
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	private void afterDataSync() {
		this.mProgress.setVisibility(View.GONE);
		this.mLoadingText.setVisibility(View.GONE);
		this.mStart.setVisibility(View.VISIBLE);
		// Marks data as synced only when the full sync's feature, routine and workout jobs last
		// succeeded, so an unfinished or failed sync runs again on the next launch.
		mSharePrefHelper.setBoolean("isDataSynced", Session.getDataSyncFlag(Session.key_data_sync_feature)
				&& Session.getDataSyncFlag(Session.key_data_sync_routine)
				&& Session.getDataSyncFlag(Session.key_data_sync_workout));
	}

	private class LaunchOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float percent, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			FirstLaunchActivity.this.mCurrentIndex = position;
			// Any page selection, manual or automatic, turns auto-scroll on, and the timer is
			// created only once.
			FirstLaunchActivity.this.isPageAutoScroll = true;
			FirstLaunchActivity.this.resetDotsSelectedState(position);
			// Start timer after a hint page selected
			if (null == mAutoSwitchTimer) {
				FirstLaunchActivity.this.startTimer();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Build the task that asks the handler to switch the page
	 */
	private TimerTask buildTimerTask() {
		return new TimerTask() {

			@Override
			public void run() {
				// Callback handler to do the switch actions
				FirstLaunchActivity.this.mHandle.sendEmptyMessage(SWITCH_PAGE);
			}
		};
	}

	/**
	 * Start the timer for slide
	 */
	private void startTimer() {
		this.mAutoSwitchTimer = new Timer();
		this.mAutoSwitchTimerTask = buildTimerTask();
		// First switch after 15 s, then every 15 s.
		this.mAutoSwitchTimer.schedule(mAutoSwitchTimerTask, INTERVAL, INTERVAL);
	}

	/**
	 * Stop the timer for slide
	 */
	private void stopTimer() {
		// Must only run while a timer exists; mAutoSwitchTimer is dereferenced without a check.
		this.mAutoSwitchTimer.cancel();
		this.mAutoSwitchTimer = null;
		this.mAutoSwitchTimerTask = null;
	}

	private Handler mHandle = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_PAGE:
				if (FirstLaunchActivity.this.isPageAutoScroll) {
					int index = FirstLaunchActivity.this.mCurrentIndex + 1;
					// To end the auto scroll after one time to sliding
					if (index % mPageCount == 0) {
						FirstLaunchActivity.this.isPageAutoScroll = false;
						FirstLaunchActivity.this.stopTimer();
					} else {
						FirstLaunchActivity.this.mViewPager.setCurrentItem(index, false);
					}
				}
				break;
			default:
				break;

			}

			return false;
		}

	});
}
