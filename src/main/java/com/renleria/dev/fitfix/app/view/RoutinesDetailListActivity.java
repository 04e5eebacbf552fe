/*
 * Shows one routine's workouts and lets the user share, start, schedule, edit or download them.
 * onCreate reads the routine from the Intent extras, starts QueryAsyncTask, then binds views and
 * listeners; the query refills the shared lists and picks the list or the empty layout. The same
 * lists instance backs the adapter and feeds the share, start, schedule, download and delete
 * paths. The sync toggle either queues each workout's media on an AsyncResourceLoader, whose
 * callbacks mark rows by nid, or stops that loader and clears cached files. onResume and the
 * ScheduleActivity result keep the screen current.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ListAdapter;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.fetcher.SlideDataFetcher;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.view.share.ShareWindow;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.resourceload.AsyncResourceLoader;
import com.renleria.dev.framework.resourceload.ResourceDownload;
import com.renleria.dev.framework.resourceload.ResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutinesDetailListActivity extends Activity implements
		AsyncImageLoader.IImageLoadCallback, AsyncResourceLoader.IResourceDownloadCallback {

	private static final String TAG = "RoutinesDetailListActivity";

	private Button button_add_workout;

	private Button button_schedule;

	private Button button_start_routine;

	private TextView sync_mobile_text;

	private TextView no_workouts;

	private TextView routine_name;

	private LinearLayout layout_no_workouts;

	private LinearLayout layout_workouts_list;

	private Button img_back;

	private Button img_share;

	private Button img_delete;

	private LinearLayout layout_sync_mobile;

	private LinearLayout layout_routine_title;

	private LinearLayout layout_routine_title1;

	private TextView routine_name1;

	private Button img_back1;

	private Button img_delete1;

	private ToggleButton syc_toggle_button;

	private ShareWindow shareWindow;

	private ListView workouts_listview;

	private ListAdapter routinesListAdapter;

	private WorkOutModel workOutModel;

	private MyRoutinesModel myRoutinesModel;

	/**
	 * Created once in initData and only cleared and refilled in place afterwards, so the adapter,
	 * which was given this same instance, always sees the current rows.
	 */
	private List<MapEntity> lists;

	boolean noWorkoutFlag = false;

	private int routineId;

	private int routineSchedule;

	private String routineName;

	/**
	 * Read from the "download_flag" extra; 1 starts the sync toggle checked, and any other value
	 * starts it unchecked.
	 */
	private int sync;

	/**
	 * Stays null until the sync toggle is first switched on; every switch-on replaces it with a
	 * new loader.
	 */
	private AsyncResourceLoader asyncResourceLoader = null;
	/**
	 * 刷新标志
	 */
	private boolean refreshFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.routines_detail_list);
		myRoutinesModel = new MyRoutinesModel();
		workOutModel = new WorkOutModel();

		// initData must run first: it sets routineName, which initComponent upper-cases. The
		// query's onPostExecute is posted to the main thread, so it cannot run before onCreate
		// returns and the views are bound.
		initData();
		initComponent();
		initListener();

	}

	private void initData() {
		lists = new ArrayList<MapEntity>();

		Bundle bundle = getIntent().getExtras();
		// The extras must be present; a missing int key reads as 0, while "toutine_name" must be
		// non-null because initComponent calls toUpperCase on it.
		this.routineId = bundle.getInt("toutine_id");
		this.routineSchedule = bundle.getInt("toutine_schedule");
		this.routineName = bundle.getString("toutine_name");
		this.sync = bundle.getInt("download_flag");

		QueryAsyncTask task = new QueryAsyncTask();
		task.execute(routineId);

	}

	/**
	 * toUpperCase is called without a Locale, which is the lint check suppressed here.
	 */
	@SuppressLint("DefaultLocale")
	private void initComponent() {
		layout_no_workouts = (LinearLayout) findViewById(R.id.layout_no_workouts);
		layout_workouts_list = (LinearLayout) findViewById(R.id.layout_workouts_list);
		routine_name = (TextView) findViewById(R.id.routine_name);

		FontUtils.setFont(this, routine_name);
		routine_name.setText(routineName.toUpperCase());
		img_back = (Button) findViewById(R.id.img_back);
		img_share = (Button) findViewById(R.id.img_share);
		img_delete = (Button) findViewById(R.id.img_delete);

		layout_sync_mobile = (LinearLayout) findViewById(R.id.layout_sync_mobile);
		layout_routine_title = (LinearLayout) findViewById(R.id.layout_routine_title);
		layout_routine_title1 = (LinearLayout) findViewById(R.id.layout_routine_title1);

		routine_name1 = (TextView) findViewById(R.id.routine_name1);
		FontUtils.setFont(this, routine_name1);
		routine_name1.setText(routineName.toUpperCase());
		img_back1 = (Button) findViewById(R.id.img_back1);
		img_delete1 = (Button) findViewById(R.id.img_delete1);

		sync_mobile_text = (TextView) findViewById(R.id.sync_mobile_text);
		FontUtils.setFont(this, sync_mobile_text);
		FontUtils.setBoldFont(this, sync_mobile_text);

		no_workouts = (TextView) findViewById(R.id.no_workouts);
		FontUtils.setFont(this, no_workouts);
		FontUtils.setBoldFont(this, no_workouts);
		button_add_workout = (Button) findViewById(R.id.button_add_workout);
		FontUtils.setFont(this, button_add_workout);
		FontUtils.setBoldFont(this, button_add_workout);
		button_start_routine = (Button) findViewById(R.id.button_start_routine);
		FontUtils.setFont(this, button_start_routine);
		FontUtils.setBoldFont(this, button_start_routine);
		button_schedule = (Button) findViewById(R.id.button_schedule);
		FontUtils.setFont(this, button_schedule);
		FontUtils.setBoldFont(this, button_schedule);

		syc_toggle_button = (ToggleButton) findViewById(R.id.syc_toggle_button);

		// The checked state is set before initListener attaches the change listener, so restoring
		// it here starts no download or delete task.
		if (sync == 1) {
			syc_toggle_button.setChecked(true);
			syc_toggle_button
					.setBackgroundResource(R.drawable.image_on_gray);
		} else {
			syc_toggle_button.setChecked(false);
			syc_toggle_button
					.setBackgroundResource(R.drawable.image_off_gray);
		}

		workouts_listview = (ListView) findViewById(R.id.workouts_listview);
		// The adapter gets this same lists instance, so QueryAsyncTask's in-place clear and addAll
		// reach it.
		routinesListAdapter = new ListAdapter(this, this, null, lists);
		routinesListAdapter.setRoutinesDetailListActivity(true);
		workouts_listview.setAdapter(routinesListAdapter);
		routinesListAdapter.setRoutinesDetailListActivity(this);
		shareWindow = new ShareWindow(this, ShareWindow.ShareType.POST);

		// Both layouts stay hidden until QueryAsyncTask decides which one applies.
		layout_no_workouts.setVisibility(View.GONE);
		layout_workouts_list.setVisibility(View.GONE);
	}

	private void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no workouts loaded, a tap does nothing.
				if (lists == null || lists.isEmpty()) {

				} else {

					shareWindow
							.setShareDataSource(new ShareWindow.ShareDataSource() {
								@Override
								public MapEntity getData() {
									MapEntity localShareMapEntity = null;

									try {
										// Share data comes only from the first workout: its nid
										// (string 6 of entity 100) is looked up locally, and a
										// DBException leaves getData returning null.
										String nid = lists.get(0)
												.getMapEntity(100).getString(6);
										localShareMapEntity = workOutModel
												.getLocalShareInfo(nid);
									} catch (DBException e) {
										e.printStackTrace();
									}
									return localShareMapEntity;
								}
							});
					shareWindow.show(findViewById(R.id.routines_detail_list_line));
				}

			}
		});

		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the adapter's delete mode on each tap.
				if (routinesListAdapter.isDelete()) {
					routinesListAdapter.setDelete(false);
				} else {
					routinesListAdapter.setDelete(true);
				}
			}
		});

		img_back1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This is the delete button of the alternate title bar that setNoWorkouts shows, so it
		// toggles delete mode the same way as img_delete.
		img_delete1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (routinesListAdapter.isDelete()) {
					routinesListAdapter.setDelete(false);
				} else {
					routinesListAdapter.setDelete(true);
				}
			}
		});

		button_add_workout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoutinesDetailListActivity.this,
						SearchResultActivity.class);
				startActivity(intent);
				AnimUtils.leftToRight(RoutinesDetailListActivity.this);
			}
		});

		button_start_routine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lists == null || lists.isEmpty()) {

				} else {
					Intent intent = new Intent(RoutinesDetailListActivity.this,
							PlayRoutineActivity.class);
					// lists is always the ArrayList made in initData, so the raw cast holds at
					// runtime.
					intent.putParcelableArrayListExtra("workoutList",
							(ArrayList) lists);
					startActivity(intent);
				}
			}
		});

		button_schedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lists == null || lists.isEmpty()) {

				} else {
					Intent intent = new Intent(RoutinesDetailListActivity.this,
							ScheduleActivity.class);
					intent.putExtra("routineName", routineName);
					intent.putExtra("routineId", routineId);
					// Request code 1: its RESULT_OK marks the button as scheduled.
					startActivityForResult(intent, 1);
				}
			}
		});

		syc_toggle_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked marks every row with download status 2 and queues downloads on a
						// fresh loader. Unchecked marks rows with status 1, stops the loader and
						// clears the cached files.
						if (isChecked) {
							syc_toggle_button
									.setBackgroundResource(R.drawable.image_on_gray);
							routinesListAdapter
									.changeList4Download(2);
							asyncResourceLoader = new AsyncResourceLoader(
									RoutinesDetailListActivity.this, 10);
							DownLoadAsyncTask task = new DownLoadAsyncTask();
							task.execute();
						} else {
							syc_toggle_button
									.setBackgroundResource(R.drawable.image_off_gray);
							routinesListAdapter
									.changeList4Download(1);
							DeleteFlieAsyncTask task = new DeleteFlieAsyncTask();
							task.execute();

						}
					}
				});

	}

	/**
	 * Loads the routine's workouts off the main thread through fetchRoutineWorkouts. onPostExecute
	 * then updates the views on the main thread.
	 */
	public class QueryAsyncTask extends
			AsyncTask<Integer, Integer, List<MapEntity>> {
		@Override
		protected List<MapEntity> doInBackground(Integer... params) {
			return fetchRoutineWorkouts(params[0]);
		}

		@Override
		protected void onPostExecute(List<MapEntity> result) {
			// result.size() is read directly, so the model must return a list, which may be empty;
			// an empty list leads to setNoWorkouts.
			if (result.size() > 0) {
				img_share.setVisibility(View.VISIBLE);
				layout_sync_mobile.setVisibility(View.VISIBLE);
				layout_no_workouts.setVisibility(View.GONE);
				layout_workouts_list.setVisibility(View.VISIBLE);
				layout_routine_title.setVisibility(View.VISIBLE);
				layout_routine_title1.setVisibility(View.GONE);
				button_schedule.setText(R.string.schedule);

				// A routineSchedule of 1 means the routine is already scheduled. The label and
				// icon are set here, after the default text.
				if (routineSchedule == 1) {
					button_schedule.setText(R.string.scheduled);
					Drawable myFabImage = getResources().getDrawable(
							R.drawable.icon_downloaded);
					myFabImage.setBounds(0, 0,
							myFabImage.getMinimumWidth(),
							myFabImage.getMinimumHeight());
					button_schedule.setCompoundDrawables(myFabImage, null,
							null, null);
				}

				// Restores the full-opacity selectors, undoing setNoWorkouts, which dims both
				// buttons to alpha 153 (153/255 = 60%).
				button_schedule
						.setBackgroundResource(R.drawable.button_schedule_selector);
				button_start_routine
						.setBackgroundResource(R.drawable.button_start_routine_selector);
				button_start_routine.getBackground().setAlpha(255);
				button_schedule.getBackground().setAlpha(255);
				// The list is refilled in place rather than replaced, so every holder of lists
				// sees the new rows.
				lists.clear();

				lists.addAll(result);
				routinesListAdapter.setDataList(lists);
				workouts_listview.setAdapter(routinesListAdapter);
				routinesListAdapter.notifyDataSetChanged();
			} else {
				lists.clear();
				setNoWorkouts();
			}
		}
	}

	private List<MapEntity> fetchRoutineWorkouts(int routineId) {
		return myRoutinesModel.getRoutinesDetailListInfo(routineId);
	}

	/**
	 * Switches to the empty state. The sync row becomes INVISIBLE, so it keeps its space, and the
	 * alternate title bar replaces the normal one. The schedule icon is removed, and both buttons
	 * get the second selectors at alpha 153.
	 */
	public void setNoWorkouts() {
		layout_sync_mobile.setVisibility(View.INVISIBLE);
		layout_no_workouts.setVisibility(View.VISIBLE);
		layout_workouts_list.setVisibility(View.GONE);
		layout_routine_title.setVisibility(View.GONE);
		layout_routine_title1.setVisibility(View.VISIBLE);
		button_schedule.setCompoundDrawables(null, null, null, null);
		button_schedule
				.setBackgroundResource(R.drawable.button_schedule_selector2);
		button_start_routine
				.setBackgroundResource(R.drawable.button_start_routine_selector2);
		button_start_routine.getBackground().setAlpha(153);
		button_schedule.getBackground().setAlpha(153);
	}

	/**
	 * The first resume follows onCreate, which has already queried, so only later resumes
	 * re-query. An example is coming back from SearchResultActivity after adding a workout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (refreshFlag) {
			QueryAsyncTask task = new QueryAsyncTask();
			task.execute(routineId);
		}
		refreshFlag = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-----onActivityResult" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 1 are handled; any other request code, or a result other
		// than RESULT_OK, leaves the screen unchanged.
		if (requestCode != 1) {
			return;
		}
		switch (resultCode) {
		case RESULT_OK:
			// Kept, so the refresh on resume shows the routine as scheduled too.
			routineSchedule = 1;
			button_schedule.setText(R.string.scheduled);
			Drawable myFabImage = getResources().getDrawable(
					R.drawable.icon_downloaded);
			myFabImage.setBounds(0, 0,
					myFabImage.getMinimumWidth(),
					myFabImage.getMinimumHeight());
			button_schedule.setCompoundDrawables(myFabImage, null, null, null);
			break;
		}
	}

	/**
	 * Called by the image loader; redraws the list so loaded images appear.
	 */
	public void success(ImageInfo result) {
		Log.d("success=====", result.getUrl());
		routinesListAdapter.notifyDataSetChanged();
	}

	public void fail(ImageInfo result) {

	}

	/**
	 * The key is the nid passed to ResourceInfo when queuing, and it is parsed with
	 * Integer.valueOf, so a nid that is not numeric would throw NumberFormatException. Success
	 * sets that row to status 3.
	 */
	public void success4ResourceDownload(ResourceInfo result) {
		Log.d("success4ResourceDownload=====", result.getKey());
		routinesListAdapter.changeList4Download(Integer.valueOf(result.getKey()), 3);
	}

	/**
	 * Same key parsing as success4ResourceDownload; failure sets the row to status 4.
	 */
	public void fail4ResourceDownload(ResourceInfo result) {
		Log.d("fail4ResourceDownload=====", result.getKey());
		routinesListAdapter.changeList4Download(Integer.valueOf(result.getKey()), 4);

	}

	/**
	 * doInBackground only returns true. Stopping the loader and clearing each workout's cached
	 * files both happen in onPostExecute on the main thread.
	 */
	public class DeleteFlieAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			// The loader is null if the toggle was never switched on in this activity, for example
			// when it started checked; then only the cache clearing runs.
			if (asyncResourceLoader != null) {
				asyncResourceLoader.stopThreads();
			}
			for (MapEntity item : lists) {

				String nid = item.getMapEntity(100).getString(6);
				ResourceDownload.clearSdCachebyNid(nid);
			}
		}
	}

	/**
	 * doInBackground only returns true. Building the URL list and queuing the downloads happen in
	 * onPostExecute, which relies on asyncResourceLoader having been created just before
	 * execute().
	 */
	public class DownLoadAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return true;
		}

		@Override
		protected void onPostExecute(Boolean flag) {

			for (MapEntity item : lists) {

				String nid = item.getMapEntity(100).getString(6);
				String type = item.getMapEntity(100).getString(12);

				List<String> urls = new ArrayList<String>();

				// A "video" workout queues five URLs: string 3 of entity 101, then strings 4, 2, 1
				// and 5 of its nested entity 100. Other types queue strings 4, 2, 1 and 5 of
				// entity 100 inside entity 100.
				if ("video".equals(type)) {

					urls.add(item.getMapEntity(100).getMapEntity(101)
							.getString(3));
					urls.add(item.getMapEntity(100).getMapEntity(101)
							.getMapEntity(100).getString(4));
					urls.add(item.getMapEntity(100).getMapEntity(101)
							.getMapEntity(100).getString(2));
					urls.add(item.getMapEntity(100).getMapEntity(101)
							.getMapEntity(100).getString(1));
					urls.add(item.getMapEntity(100).getMapEntity(101)
							.getMapEntity(100).getString(5));

				} else {

					urls.add(item.getMapEntity(100).getMapEntity(100)
							.getString(4));
					urls.add(item.getMapEntity(100).getMapEntity(100)
							.getString(2));
					urls.add(item.getMapEntity(100).getMapEntity(100)
							.getString(1));
					urls.add(item.getMapEntity(100).getMapEntity(100)
							.getString(5));

					// A "gallery" workout also fetches its slide list, whose images are queued
					// separately by fetchData.
					if ("gallery".equals(type)) {
						fetchData(nid);
					}

				}

				// Each URL is queued under the workout's nid, which is how the download callbacks
				// find the row to update.
				for (String url : urls) {
					System.out.println("=======================url:" + url);
					asyncResourceLoader.downLoadResource(new ResourceInfo(
							nid, url));
				}
			}
		}

	}

	/**
	 * Requests the slides for one nid, with "nid" as the only parameter. On success it queues
	 * string 5 of each returned entity on the current loader under the same nid, so slide
	 * downloads update the same row. On failure it only prints the message.
	 */
	private void fetchData(final String nid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nid", nid);
		SlideDataFetcher fetcher = new SlideDataFetcher();
		fetcher.fetchData(params,
				new DataFetcherCallback<List<MapEntity>>() {

					@Override
					public void onSuccess(List<MapEntity> result) {
						System.out.println(result.toString());

						for (MapEntity mapEntity : result) {

							asyncResourceLoader
									.downLoadResource(new ResourceInfo(
											nid, mapEntity
													.getString(5)));

						}
					}

					@Override
					public void onFailure(String errorMsg) {
						System.out.println(errorMsg);
					}
				});
	}

}
