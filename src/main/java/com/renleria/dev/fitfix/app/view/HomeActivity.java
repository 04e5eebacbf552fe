/*
 * Runs the app's main screen: four bottom tabs (featured, workouts, activity, my routines) over a
 * pager whose pages are four FrameLayouts. A tab's root fragment is added to its frame only when
 * that page is first selected. Within a tab, moving forward hides the shown fragment, pushes it on
 * that tab's stack and adds the new one. Going back pops the stack and removes the current
 * fragment. The four lists share one index order (0 to 3), and currIndex selects which tab the
 * callbacks act on. A recent-data sync starts in onCreate, stops in onStop and starts again in
 * onRestart.
 */
package com.renleria.dev.fitfix.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.MyFragmentPagerAdapter;
import com.renleria.dev.fitfix.app.data.DataSyncManager;
import com.renleria.dev.fitfix.app.util.FontUtils;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Fragments use the three callback interfaces to ask this activity to swap content, handle a back
 * press or move the pager.
 */
public class HomeActivity extends FragmentActivity implements CanBackFragment.OnChangeSelectedFragmentListener,
		CanBackFragment.OnBackPressedFragmentListener, CanBackFragment.OnChangePageListener {
	private RelativeLayout layout_featured;
	private ImageView image_featured;
	private TextView text_featured;
	private RelativeLayout layout_workouts;
	private ImageView image_workouts;
	private TextView text_workouts;
	private RelativeLayout layout_activity;
	private ImageView image_activity;
	private TextView text_activity;
	private RelativeLayout layout_myroutines;
	private ImageView image_myroutines;
	private TextView text_myroutines;

	private CustomViewPager mPager;

	/**
	 * Frame of each tab, in tab order; the fragments are added into these views by id.
	 */
	private ArrayList<FrameLayout> fragmentLayoutList;
	/**
	 * Fragment currently shown in each tab; onChangeSelectedFragment replaces the slot, so back
	 * and refresh handling always reach the visible fragment.
	 */
	private ArrayList<CanBackFragment> fragmentList;
	/**
	 * Per-tab stack of hidden fragments; its bottom element is the tab's root when the stack is
	 * non-empty.
	 */
	private ArrayList<Stack<CanBackFragment>> fragmentArray;

	private DataSyncManager mSyncManager;
	private static final String TAG = "HomeActivity";

	/**
	 * Selected tab, 0 to 3; changed only in changePage, which runs before any fragment callback
	 * for the new tab.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSyncManager = new DataSyncManager();
		// Starts a recent-data sync on every creation; it is stopped in onStop and started again in
		// onRestart.
		mSyncManager.startSyncRecent();
		setContentView(R.layout.home);
		initComponent();
		initEvent();
	}

	/**
	 * Find the tab views, set their fonts and set up the pager
	 */
	private void initComponent() {
		layout_featured = (RelativeLayout) findViewById(R.id.layout_featured);
		image_featured = (ImageView) findViewById(R.id.image_featured);
		text_featured = (TextView) findViewById(R.id.text_featured);
		layout_workouts = (RelativeLayout) findViewById(R.id.layout_workouts);
		image_workouts = (ImageView) findViewById(R.id.image_workouts);
		text_workouts = (TextView) findViewById(R.id.text_workouts);
		layout_activity = (RelativeLayout) findViewById(R.id.layout_activity);
		image_activity = (ImageView) findViewById(R.id.image_activity);
		text_activity = (TextView) findViewById(R.id.text_activity);
		layout_myroutines = (RelativeLayout) findViewById(R.id.layout_myroutines);
		image_myroutines = (ImageView) findViewById(R.id.image_myroutines);
		text_myroutines = (TextView) findViewById(R.id.text_myroutines);
		FontUtils.setBoldFont(this, text_featured);
		FontUtils.setBoldFont(this, text_workouts);
		FontUtils.setBoldFont(this, text_activity);
		FontUtils.setBoldFont(this, text_myroutines);
		initViewPager();
	}

	private void initViewPager() {
		mPager = (CustomViewPager) findViewById(R.id.vPager);
		// The capacity of 4 is only a size hint; what matters is that frames, fragments and stacks
		// are added in the same tab order as the click listeners and setPressStatus cases.
		fragmentLayoutList = new ArrayList<FrameLayout>(4);
		fragmentList = new ArrayList<CanBackFragment>(4);
		fragmentArray = new ArrayList<Stack<CanBackFragment>>(4);

		fragmentLayoutList.add((FrameLayout) findViewById(R.id.featured_frame));
		fragmentLayoutList.add((FrameLayout) findViewById(R.id.workout_frame));
		fragmentLayoutList.add((FrameLayout) findViewById(R.id.activity_frame));
		fragmentLayoutList.add((FrameLayout) findViewById(R.id.routines_frame));

		CanBackFragment featuredfragment = FeaturedFragment.newInstance();
		CanBackFragment workoutFragment = WorkoutFragment.newInstance();
		CanBackFragment activityFragment = ActivityFragment.newInstance();
		CanBackFragment myroutinesFragment = MyroutinesFragment.newInstance();
		fragmentList.add(featuredfragment);
		fragmentList.add(workoutFragment);
		fragmentList.add(activityFragment);
		fragmentList.add(myroutinesFragment);

		fragmentArray.add(new Stack<CanBackFragment>());
		fragmentArray.add(new Stack<CanBackFragment>());
		fragmentArray.add(new Stack<CanBackFragment>());
		fragmentArray.add(new Stack<CanBackFragment>());
		mPager.setAdapter(new MyFragmentPagerAdapter(fragmentLayoutList));
		// With four pages, a limit of 4 keeps every page retained by the pager, so leaving a tab
		// does not destroy its frame.
		mPager.setOffscreenPageLimit(4);
		mPager.setCurrentItem(currIndex);
		// The page listener is attached only on the next line, so this explicit call is what
		// selects the first tab and adds its fragment.
		changePage(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Set the events to make pages change accordingly
	 */
	private void initEvent() {
		// Indices must match the order of fragmentLayoutList and fragmentList.
		layout_featured.setOnClickListener(new MyOnClickListener(0));
		layout_workouts.setOnClickListener(new MyOnClickListener(1));
		layout_activity.setOnClickListener(new MyOnClickListener(2));
		layout_myroutines.setOnClickListener(new MyOnClickListener(3));
	}

	/**
	 * Select the page at the index, adding its fragment if not added yet
	 * 
	 * @param index
	 */
	private void changePage(int index) {
		currIndex = index;
		setPressStatus(index);

		// On the first visit the root fragment is added into the tab's frame. On later visits, if
		// the shown fragment reports isRefresh, its onResume is called directly as a refresh,
		// outside the fragment manager's lifecycle.
		if (!fragmentList.get(index).isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(fragmentLayoutList.get(index).getId(), fragmentList.get(index));
			ft.commit();
		} else if (fragmentList.get(currIndex).isRefresh()) {
			fragmentList.get(currIndex).onResume();
		}
	}

	/**
	 * initfoot first sets all four tabs to the off style; only the matching case then turns one
	 * on, so an index outside 0 to 3 leaves every tab off.
	 */
	private void setPressStatus(int type) {
		initfoot();
		switch (type) {
		case 0:
			layout_featured.setBackgroundResource(R.color.gray);
			text_featured.setTextColor(getResources().getColor(R.color.white));
			image_featured.setBackgroundResource(R.drawable.nav_icon_featured_on);
			break;
		case 1:
			layout_workouts.setBackgroundResource(R.color.gray);
			text_workouts.setTextColor(getResources().getColor(R.color.white));
			image_workouts.setBackgroundResource(R.drawable.nav_icon_workouts_on);
			break;
		case 2:
			layout_activity.setBackgroundResource(R.color.gray);
			text_activity.setTextColor(getResources().getColor(R.color.white));
			image_activity.setBackgroundResource(R.drawable.nav_icon_activity_on);
			break;
		case 3:
			layout_myroutines.setBackgroundResource(R.color.gray);
			text_myroutines.setTextColor(getResources().getColor(R.color.white));
			image_myroutines.setBackgroundResource(R.drawable.nav_icon_myroutines_on);
			break;
		}
	}

	private void initfoot() {
		layout_featured.setBackgroundResource(R.color.black);
		text_featured.setTextColor(getResources().getColor(R.color.gray));
		image_featured.setBackgroundResource(R.drawable.nav_icon_featured_off);
		layout_workouts.setBackgroundResource(R.color.black);
		text_workouts.setTextColor(getResources().getColor(R.color.gray));
		image_workouts.setBackgroundResource(R.drawable.nav_icon_workouts_off);
		layout_activity.setBackgroundResource(R.color.black);
		text_activity.setTextColor(getResources().getColor(R.color.gray));
		image_activity.setBackgroundResource(R.drawable.nav_icon_activity_off);
		layout_myroutines.setBackgroundResource(R.color.black);
		text_myroutines.setTextColor(getResources().getColor(R.color.gray));
		image_myroutines.setBackgroundResource(R.drawable.nav_icon_myroutines_off);
	}

	/**
	 * Back (isBack true) shows the hidden fragment and removes the current one with left-to-right
	 * slides; the caller has already popped it from the stack. Forward hides the current fragment,
	 * adds the new one into the current tab's frame and pushes the old one. For example, in tab 1
	 * with root W shown, moving to D gives stack [W] with D shown; a back then pops W and shows it
	 * again.
	 */
	@Override
	public void onChangeSelectedFragment(CanBackFragment from, CanBackFragment to, boolean isBack) {
		FragmentTransaction transaction = null;
		if (isBack) {
			transaction = from.getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			transaction.show(to);
			transaction.remove(from);
		} else {
			transaction = from.getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			transaction.hide(from);
			transaction.add(fragmentLayoutList.get(currIndex).getId(), to);
			fragmentArray.get(currIndex).push(from);
		}
		transaction.commit();
		fragmentList.set(currIndex, to);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "HomeActivity-----onBackPressed");
		// The shown fragment of the current tab gets the back press if it says it can go back;
		// otherwise the activity closes.
		if (fragmentList.get(currIndex).ismCanBack()) {
			fragmentList.get(currIndex).onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The sync runs only while the activity is visible; onRestart starts it again, since
		// onCreate is not called again.
		mSyncManager.stopSync();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSyncManager.startSyncRecent();
	}

	@Override
	public void onBackPressedFragment(final CanBackFragment from) {
		// Hands the most recently hidden fragment of the current tab to the asking fragment as a
		// back switch; an empty stack does nothing.
		if (fragmentArray.get(currIndex).size() > 0) {
			from.switchContent(fragmentArray.get(currIndex).pop(), true);
		}
	}

	@Override
	public void onChangePage(int index) {
		// Moving the pager fires onPageSelected, which runs changePage for the new index.
		mPager.setCurrentItem(index);
	}

	// For HomeActivity
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Tapping the selected tab returns it to its root. With stack [R, A] and B shown, A is
			// removed, the stack is cleared, and B switches back to R.
			if (index == currIndex) {
				// If current page is same to before, go back to the first stacked fragment
				if (fragmentArray.get(currIndex).size() > 0) {
					CanBackFragment back = fragmentArray.get(currIndex).firstElement();
					// The hidden fragments between the root and the shown one are removed too.
					Stack<CanBackFragment> stack = fragmentArray.get(currIndex);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// subList starts at 1 so the root R is kept; it is the fragment shown again.
					for (CanBackFragment hidden : stack.subList(1, stack.size()))
						ft.remove(hidden);
					ft.commit();
					fragmentArray.get(currIndex).clear();
					fragmentList.get(currIndex).switchContent(back, true);
				}
			} else {
				// Else switch page depends on index
				mPager.setCurrentItem(index);
			}
		}
	}

	// For PagerView
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Swipes, tab taps and onChangePage all reach changePage through here.
			changePage(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}
}
