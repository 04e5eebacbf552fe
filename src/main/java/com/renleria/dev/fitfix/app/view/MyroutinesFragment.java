/*
 * Shows the user's routines screen: a header with login-aware name and avatar, three tab labels
 * with counts, and a pull-to-refresh list. The chosen tab is kept as "MY_ROUTINE_TYPE" in hmparams
 * ("1", "2" or "3"). Tab clicks, pulls and later resumes start QueryAsyncTask, which reads that
 * key in the background and then picks the matching adapter for the list. All three adapters share
 * routine_lists, which is cleared and refilled on every load. The image loader reports back
 * through success(), which updates the avatar or redraws the current adapter.
 */
package com.renleria.dev.fitfix.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ListAdapter;
import com.renleria.dev.fitfix.app.adapter.RoutinesListAdapter;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyroutinesFragment extends CanBackFragment implements
		AsyncImageLoader.IImageLoadCallback {

	/**
	 * Shown for type "3" and for any type other than "1" or "2".
	 */
	private ListAdapter synchedListAdapter;

	/**
	 * Shown for type "2".
	 */
	private ListAdapter workoutListAdapter;

	private static final String TAG = "MyroutinesFragment";

	private LinearLayout layout_routines;

	private TextView title_routines;

	private LinearLayout layout_myworjouts;

	private TextView title_myworjouts;

	private LinearLayout layout_synched;

	private TextView title_synched;

	private TextView user_name;

	private ImageView avatar;

	private Button createRoutine;

	private Button userSetting;

	/**
	 * Holds the current tab under "MY_ROUTINE_TYPE"; fetchRoutines, QueryAsyncTask and success()
	 * all read it to choose data or adapter.
	 */
	private HashMap<String, String> hmparams;

	/**
	 * One list object shared by all three adapters, so every load clears and refills it in place
	 * instead of replacing it.
	 */
	private List<MapEntity> routine_lists;

	private View tile;

	private PullToRefreshListView mPullRefreshListView;

	private ListView mlistView;

	private RoutinesListAdapter routinesListAdapter;

	private AsyncImageLoader asyncImageLoader = null;

	private MyRoutinesModel myRoutinesModel;
	
	/**
	 * False on the first onResume after creation, because onCreateView already loaded the data;
	 * true afterwards, so later resumes reload.
	 */
	private boolean refreshFlag = false;

	static MyroutinesFragment newInstance() {
		return new MyroutinesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MyroutinesFragment-----onCreate");
		myRoutinesModel = new MyRoutinesModel();
		// The loader calls back into this fragment through success() and fail().
		asyncImageLoader = new AsyncImageLoader(this, 10, 20);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "MyroutinesFragment-----onCreateView");
		View v = inflater.inflate(R.layout.my_routines, container, false);
		// Order matters: initData creates routine_lists and hmparams, which the adapters and first
		// fetch in initComponent use, and initListener needs the views found there.
		initData(inflater.getContext());
		initComponent(v, inflater.getContext());
		initListener(inflater.getContext());

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "MyroutinesFragment-----onDestroy");
	}

	private void initData(Context context) {
		routine_lists = new ArrayList<MapEntity>();
		hmparams = new HashMap<String, String>();
		hmparams.put("MY_ROUTINE_TYPE", "1");
	}

	private void initHeaderComponent(View v, Context context) {
		// user info
		user_name = (TextView) v.findViewById(R.id.user_name);
		avatar = (ImageView) v.findViewById(R.id.avatar);

		FontUtils.setFont(context, user_name);
		FontUtils.setLightFont(context, user_name);
		// Needs user_name and avatar found just above and the loader created in onCreate.
		setUserInfo();

		createRoutine = (Button) v.findViewById(R.id.button_create_white);
		userSetting = (Button) v.findViewById(R.id.button_setting_white);

		// routines layout
		layout_routines = (LinearLayout) v.findViewById(R.id.layout_routines);
		layout_myworjouts = (LinearLayout) v
				.findViewById(R.id.layout_myworjouts);
		layout_synched = (LinearLayout) v.findViewById(R.id.layout_synched);
		title_routines = (TextView) v.findViewById(R.id.title_routines);
		title_myworjouts = (TextView) v.findViewById(R.id.title_myworjouts);
		title_synched = (TextView) v.findViewById(R.id.title_synched);

		FontUtils.setFont(context, title_routines);
		FontUtils.setBoldFont(context, title_routines);
		FontUtils.setFont(context, title_myworjouts);
		FontUtils.setBoldFont(context, title_myworjouts);
		FontUtils.setFont(context, title_synched);
		FontUtils.setBoldFont(context, title_synched);

		layout_routines.setBackgroundResource(R.color.black);
		// The selected tab is opaque black with white text; the others are white at alpha 204 of
		// 255, about 80% opacity, with black text.
		layout_routines.getBackground().setAlpha(255);
		title_routines.setTextColor(getResources().getColor(R.color.white));

		layout_myworjouts.setBackgroundResource(R.color.white);
		layout_myworjouts.getBackground().setAlpha(204);
		title_myworjouts.setTextColor(getResources().getColor(R.color.black));

		layout_synched.setBackgroundResource(R.color.white);
		layout_synched.getBackground().setAlpha(204);
		title_synched.setTextColor(getResources().getColor(R.color.black));
	}

	private void initComponent(View v, Context context) {
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.my_routine_list);
		LoadingLayoutProxy loadingLayoutProxy = (LoadingLayoutProxy) mPullRefreshListView
				.getLoadingLayoutProxy(true, false);// 只在顶部显示刷新
		// Empty labels leave only the pull indicator, with no text.
		loadingLayoutProxy.setPullLabel("");
		loadingLayoutProxy.setRefreshingLabel("");
		loadingLayoutProxy.setReleaseLabel("");
		loadingLayoutProxy.setLastUpdatedLabel("");

		mlistView = mPullRefreshListView.getRefreshableView();
		// 把ListView默认鼠标落下的黄色背景色去掉
		mlistView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tile = LayoutInflater.from(context).inflate(
				R.layout.my_routines_tile, null);
		// The tile is added before any adapter is set, and it takes position 0 in the ListView,
		// which the item-click listener depends on.
		mlistView.addHeaderView(tile);

		routinesListAdapter = new RoutinesListAdapter(this, context,
				routine_lists);
		mlistView.setAdapter(routinesListAdapter);
		// Both ListAdapters get the same routine_lists as the routines adapter and are only put on
		// the list when their tab is loaded.
		workoutListAdapter = new ListAdapter(this, context, this, routine_lists);
		synchedListAdapter = new ListAdapter(this, context, this, routine_lists);
		
		initHeaderComponent(v, context);
		
		// Counts and the first list are fetched on the main thread while the view is created. For
		// example, a ROUTINE_COUNT of 5 gives the label "5" followed by the title_routines string.
		MapEntity count_map = fetchRoutineCount();
		title_routines.setText(count_map.getInt(MyRoutinesModel.ROUTINE_COUNT) + getString(R.string.title_routines));
		title_myworjouts.setText(count_map.getInt(MyRoutinesModel.WORKOUT_COUNT) + getString(R.string.title_my_workouts));
		title_synched.setText(count_map.getInt(MyRoutinesModel.SYNCHED_COUNT) + getString(R.string.title_synched));
		
		List<MapEntity> entitys = fetchRoutines();
		// The clear and refill keep routine_lists the same object the adapters hold.
		routine_lists.clear();
		routine_lists.addAll(entitys);
		routinesListAdapter.setList(routine_lists);
		mlistView.setAdapter(routinesListAdapter);
		routinesListAdapter.notifyDataSetChanged();
		
	}

	private void initHeaderListener(final Context context) {
		createRoutine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating a routine needs a login; otherwise the login screen opens.
				if(Session.isLogin()) {
					Intent intent = new Intent(context, CreateRoutineActivity.class);
					startActivity(intent);
				} else {
					toLogin();
				}
			}
		});

		userSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Session.isLogin()) {
					switchContent(new SettingFragment(), false);
				} else {
					toLogin();
				}
			}
		});

		title_routines.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag makes the next onResume skip its reload, and onResume then
				// sets the flag back. Each tab handler repaints all three headers, stores its
				// type, then queries; the task argument is ignored by doInBackground.
				refreshFlag = false;
				layout_routines.setBackgroundResource(R.color.black);
				layout_routines.getBackground().setAlpha(255);
				title_routines
						.setTextColor(getResources().getColor(R.color.white));

				layout_myworjouts.setBackgroundResource(R.color.white);
				layout_myworjouts.getBackground().setAlpha(204);
				title_myworjouts.setTextColor(getResources().getColor(
						R.color.black));

				layout_synched.setBackgroundResource(R.color.white);
				layout_synched.getBackground().setAlpha(204);
				title_synched
						.setTextColor(getResources().getColor(R.color.black));

				hmparams.put("MY_ROUTINE_TYPE", "1");
				QueryAsyncTask task = new QueryAsyncTask();
				task.execute(0);

			}
		});

		title_myworjouts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshFlag = false;
				layout_routines.setBackgroundResource(R.color.white);
				layout_routines.getBackground().setAlpha(204);
				title_routines
						.setTextColor(getResources().getColor(R.color.black));

				layout_myworjouts.setBackgroundResource(R.color.black);
				layout_myworjouts.getBackground().setAlpha(255);
				title_myworjouts.setTextColor(getResources().getColor(
						R.color.white));

				layout_synched.setBackgroundResource(R.color.white);
				layout_synched.getBackground().setAlpha(204);
				title_synched
						.setTextColor(getResources().getColor(R.color.black));

				hmparams.put("MY_ROUTINE_TYPE", "2");
				QueryAsyncTask task = new QueryAsyncTask();
				task.execute(0);
			}
		});

		title_synched.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshFlag = false;
				layout_routines.setBackgroundResource(R.color.white);
				layout_routines.getBackground().setAlpha(204);
				title_routines
						.setTextColor(getResources().getColor(R.color.black));

				layout_myworjouts.setBackgroundResource(R.color.white);
				layout_myworjouts.getBackground().setAlpha(204);
				title_myworjouts.setTextColor(getResources().getColor(
						R.color.black));

				layout_synched.setBackgroundResource(R.color.black);
				layout_synched.getBackground().setAlpha(255);
				title_synched.setTextColor(getResources()
						.getColor(R.color.white));

				hmparams.put("MY_ROUTINE_TYPE", "3");
				QueryAsyncTask task = new QueryAsyncTask();
				task.execute(0);

			}
		});
	}

	private void initListener(final Context context) {

		initHeaderListener(context);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.d(TAG,
								"setOnRefreshListener-----setOnRefreshListener");
						QueryAsyncTask task = new QueryAsyncTask();
						// The 3000 is ignored by doInBackground, so a pull runs the same query as
						// a tab click.
						task.execute(3000);
					}
				});

		// This runs right after initData set the type to "1", so the position-0 listener is
		// installed and stays set when other tabs are shown later.
		if ("1".equals(hmparams.get("MY_ROUTINE_TYPE"))) {
			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header tile, which acts as a create-routine entry.
					if( position == 0) {
						if(Session.isLogin()) {
							Intent intent = new Intent(context, CreateRoutineActivity.class);
							startActivity(intent);
						} else {
							toLogin();
						}
					}
				}
			});
		} else if ("2".equals(hmparams.get("MY_ROUTINE_TYPE"))) {
			
		}
	}

	
	private MapEntity fetchRoutineCount() {
		return  myRoutinesModel.getRoutineCount();
	}
	
	private List<MapEntity> fetchRoutines() {
		return myRoutinesModel.getListInfo(hmparams
				.get("MY_ROUTINE_TYPE"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "MyroutinesFragment-----onResume");
		// Reloads the list for the current tab and the three counts, for example after coming back
		// from CreateRoutineActivity.
		if(refreshFlag) {
			QueryAsyncTask task = new QueryAsyncTask();
			task.execute(0);
			
			getRoutineCountAsyncTask mGetRoutineCountTask = new getRoutineCountAsyncTask();
			mGetRoutineCountTask.execute();
		}
		refreshFlag = true;
		// Runs on every resume so a login or logout made elsewhere shows in the header.
		setUserInfo();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "MyroutinesFragment-----onBackPressed");
		setmCanBack(false);
	}

	/**
	 * Fetches the list for the current tab in the background and hands it to the adapter for the
	 * tab it was started for.
	 */
	public class QueryAsyncTask extends
			AsyncTask<Integer, Integer, List<MapEntity>> {

		// The tab fetched for; its adapter takes the result.
		private String type;

		@Override
		protected List<MapEntity> doInBackground(Integer... params) {

			// The type is captured here so onPostExecute uses the tab this fetch was for, even if
			// hmparams changes before it finishes.
			type = hmparams.get("MY_ROUTINE_TYPE");
			return myRoutinesModel.getListInfo(type);
		}

		@Override
		protected void onPostExecute(List<MapEntity> result) {
			// Each branch replaces the list's adapter, so the list view switches to the layout of
			// the tab that was loaded.
			if ("1".equals(type)) {
				routine_lists.clear();
				routine_lists.addAll(result);
				routinesListAdapter.setList(routine_lists);
				mlistView.setAdapter(routinesListAdapter);
				routinesListAdapter.notifyDataSetChanged();
			} else if ("2".equals(type)) {
				routine_lists.clear();
				routine_lists.addAll(result);
				workoutListAdapter.setDataList(routine_lists);
				mlistView.setAdapter(workoutListAdapter);
				workoutListAdapter.notifyDataSetChanged();
			} else {
				routine_lists.clear();
				routine_lists.addAll(result);
				synchedListAdapter.setDataList(routine_lists);
				mlistView.setAdapter(synchedListAdapter);
				synchedListAdapter.notifyDataSetChanged();
			}
			// Ends the pull indicator; this also runs for tab clicks and resumes, when no pull is
			// in progress.
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void success(ImageInfo info) {
		Log.d("success=====" , info.getUrl());
		if(Session.isLogin() && Session.getAvatarUrl() != null && Session.getAvatarUrl().equals(info.getUrl())) {
			avatar.setImageBitmap(info.getBitmap());
		} else if ("1".equals(hmparams.get("MY_ROUTINE_TYPE"))) {
			routinesListAdapter.notifyDataSetChanged();
		} else if ("2".equals(hmparams.get("MY_ROUTINE_TYPE"))) {
			workoutListAdapter.notifyDataSetChanged();
		} else {
			synchedListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void fail(ImageInfo info) {

	}

	/**
	 * Reloads the three tab counts off the main thread; only onResume starts it.
	 */
	public class getRoutineCountAsyncTask extends AsyncTask<String, Integer, MapEntity> {

		@Override
		protected MapEntity doInBackground(String... params) {
			return fetchRoutineCount();
		}

		@Override
		protected void onPostExecute(MapEntity result) {
			// A screen left meanwhile has no labels to fill.
			if (!isAdded())
				return;
			title_routines.setText(result.getInt(MyRoutinesModel.ROUTINE_COUNT) + getString(R.string.title_routines));
			title_myworjouts.setText(result.getInt(MyRoutinesModel.WORKOUT_COUNT) + getString(R.string.title_my_workouts));
			title_synched.setText(result.getInt(MyRoutinesModel.SYNCHED_COUNT) + getString(R.string.title_synched));
		}
	}
	
	private void toLogin() {
		Intent intent= new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("flag", true);
		startActivity(intent);
	}
	
	/**
	 * Uses the label text "MY ROUTINES" as the marker for the logged-out header. When logged in
	 * and the marker is still shown, the name is set in upper case (abc becomes ABC) and the
	 * avatar comes from the cache, or a load is started that ends in success(). When logged out,
	 * the header is reset only if it isn't already.
	 */
	private void setUserInfo() {
		if(Session.isLogin()) {
			if("MY ROUTINES".equals(user_name.getText())) {
				user_name.setText(Session.getUsername().toUpperCase());
				String avatar_url = Session.getAvatarUrl();
				Bitmap bitmap = asyncImageLoader.getBitmapFromCache(avatar_url);
				if(bitmap != null) {
					avatar.setImageBitmap(bitmap);
				} else {
					asyncImageLoader.loadImage(new ImageInfo(avatar_url, avatar_url));
				}
				
			}
		} else {
			if (!"MY ROUTINES".equals(user_name.getText())) {
				user_name.setText("MY ROUTINES");
				avatar.setImageResource(R.drawable.default_avatar_round);
			}
		}
	}
}
