package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ListAdapter;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * workout list of a category
 */
public class WorkoutCategoryListFragment extends CanBackFragment implements
		AsyncImageLoader.IImageLoadCallback {
	private static final String TAG = "WorkoutCategoryListFragment";

	/**
	 * data layer to process data logic
	 */
	private WorkOutModel workOutModel;

	/**
	 * to display the query data
	 */
	private ListView workout_category_list_view;
	/**
	 * the adapter of workout
	 */
	private ListAdapter listAdapter;

	/**
	 * go back
	 */
	private ImageView workout_category_list_back;

	/**
	 * query data by times
	 */
	private ImageView workout_category_list_time;

	/**
	 * selected minutes display
	 */
	private LinearLayout workout_category_list_circle_lay;

	/**
	 * selected minutes display
	 */
	private TextView workout_category_list_circle;

	/**
	 * category type
	 */
	private TextView wokrout_category_list_category_type;

	/**
	 * sub category type
	 */
	private TextView wokrout_category_list_subCategory_type;

	/**
	 * filter all
	 */
	private TextView category_button_all;

	/**
	 * filter video
	 */
	private TextView category_button_videos;

	/**
	 * filter guides
	 */
	private TextView category_button_guides;

	/**
	 * category code
	 */
	private String categoryTag;

	/**
	 * sub category code
	 */
	private String subCategoryName;

	/**
	 * category display name
	 */
	private String categoryType;

	/**
	 * sub category display name
	 */
	private String subcategoryType;
	/**
	 * workout records
	 */
	private List<MapEntity> lists;

	/**
	 * workout records by all groups
	 */
	private MapEntity entity;

	private Context mContext;
	
	/**
	 * An empty string means no time filter; otherwise the text before the first "-" is shown, for
	 * example "15-30" shows "15".
	 */
	private String time = "";
	
	public static WorkoutCategoryListFragment newInstance() {
		return new WorkoutCategoryListFragment();
	}

	/**
	 * fetch type can choose by user
	 */
	private int fetchType = WorkOutModel.TYPE_ALL;
	
	/**
	 * init button status
	 */
	private int buttonSelected = R.id.category_button_all;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workOutModel = new WorkOutModel();
		Log.d(TAG, "-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "-----onCreateView");
		mContext = container.getContext();
		View view = inflater.inflate(R.layout.workout_category_list, container,
				false);
		// initial data
		initData();

		// initial components
		initComponent(view, inflater);

		// initial listeners
		initListener();
		return view;
	}

	/**
	 * initial data
	 */
	private void initData() {
		// get fragment arguments
		Bundle bundle = this.getArguments();

		// category code
		categoryTag = bundle.getString("categoryTag");

		// sub category code
		subCategoryName = bundle.getString("subCategoryName");

		// category name
		categoryType = bundle.getString("categoryDisplayName");

		// sub category name
		subcategoryType = bundle.getString("subCategoryDisplayName");

		Log.d(TAG, "===arguments====categoryTag==:" + categoryTag
				+ "==subCategoryName==" + subCategoryName + "==subCategoryName=="
				+ subCategoryName + "==categoryType==" + subcategoryType);

		// The adapter gets this same list instance, and later updates clear and refill it in place
		// instead of replacing it.
		lists = new ArrayList<MapEntity>();
		QueryAsyncTask task = new QueryAsyncTask();
		// The query starts before the views exist, but the adapter is created later in this same
		// onCreateView call, before onPostExecute can run on the UI thread.
		task.execute(this.categoryTag, this.subCategoryName, this.time);
		
	}

	private void initComponent(View view, LayoutInflater inflater) {

		wokrout_category_list_category_type = (TextView) view
				.findViewById(R.id.wokrout_category_list_category_type);

		wokrout_category_list_subCategory_type = (TextView) view
				.findViewById(R.id.wokrout_category_list_subCategory_type);

		category_button_all = (TextView) view
				.findViewById(R.id.category_button_all);

		category_button_videos = (TextView) view
				.findViewById(R.id.category_button_videos);

		category_button_guides = (TextView) view
				.findViewById(R.id.category_button_guides);

		workout_category_list_back = (ImageView) view
				.findViewById(R.id.workout_category_list_back);

		workout_category_list_circle_lay = (LinearLayout) view
				.findViewById(R.id.workout_category_list_circle_lay);

		workout_category_list_circle = (TextView) view
				.findViewById(R.id.workout_category_list_circle);

		workout_category_list_view = (ListView) view
				.findViewById(R.id.workout_category_list_view);

		workout_category_list_time = (ImageView) view
				.findViewById(R.id.workout_category_list_time);

		listAdapter = new ListAdapter(this, view.getContext(), this, lists);

		workout_category_list_view.setAdapter(listAdapter);

		// Selecting "all" here matches the fetchType default.
		buttonStatus(R.id.category_button_all);

		wokrout_category_list_category_type.setText(categoryType.toUpperCase());

		wokrout_category_list_subCategory_type.setText(subcategoryType
				.toUpperCase());

	}

	/**
	 * All three buttons are cleared first; an unknown id leaves none selected and fetchType
	 * unchanged.
	 */
	private void buttonStatus(int id) {
		category_button_all.setSelected(false);
		category_button_videos.setSelected(false);
		category_button_guides.setSelected(false);
		switch (id) {
		case R.id.category_button_all:
			fetchType = WorkOutModel.TYPE_ALL;
			category_button_all.setSelected(true);
			break;
		case R.id.category_button_videos:
			fetchType = WorkOutModel.TYPE_VIDEO;
			category_button_videos.setSelected(true);
			break;
		case R.id.category_button_guides:
			fetchType = WorkOutModel.TYPE_OTHER;
			category_button_guides.setSelected(true);
			break;
		}
	}

	private void initListener() {
		// to choose workout time
		workout_category_list_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						FilterByTimeActivity.class);
				intent.putExtra("categoryType", categoryType);
				intent.putExtra("time", time);
				// onActivityResult switches on the result code only, so this request code is not
				// checked.
				startActivityForResult(intent, 0);
				AnimUtils.topToBottom(getActivity());
			}
		});

		// to react go back button
		workout_category_list_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The three filter buttons share one flow: store the choice, select the button and set
		// fetchType, then refill the list from the cached groups without a new query.
		category_button_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 保存按钮状态
				buttonSelected = v.getId();
				buttonStatus(v.getId());
				// Before the first query ends, its result brings the chosen kind.
				if (entity == null)
					return;
				lists.clear();
				lists.addAll(entity.getMapList(fetchType));
				listAdapter.setDataList(lists);
				listAdapter.notifyDataSetChanged();
			}
		});

		category_button_videos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 保存按钮状态
				buttonSelected = v.getId();
				buttonStatus(v.getId());
				// Before the first query ends, its result brings the chosen kind.
				if (entity == null)
					return;
				lists.clear();
				lists.addAll(entity.getMapList(fetchType));
				listAdapter.setDataList(lists);
				listAdapter.notifyDataSetChanged();
			}
		});

		category_button_guides.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 保存按钮状态
				buttonSelected = v.getId();
				buttonStatus(v.getId());
				// Before the first query ends, its result brings the chosen kind.
				if (entity == null)
					return;
				lists.clear();
				lists.addAll(entity.getMapList(fetchType));
				listAdapter.setDataList(lists);
				listAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * to choose workout time from workout time filter page
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-----onActivityResult" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves the time filter and the list as they
		// were.
		switch (resultCode) {
		case Activity.RESULT_OK:
			time = data.getExtras().getString("minute");
			if ("".equals(time)) {
				workout_category_list_circle_lay.setVisibility(View.GONE);
			} else {
				workout_category_list_circle_lay.setVisibility(View.VISIBLE);
				workout_category_list_circle.setText(time.substring(0, time
						.indexOf("-")));
			}

			// A new time needs a new query, and the kind it returns is read from fetchType when
			// doInBackground runs.
			QueryAsyncTask task = new QueryAsyncTask();
			task.execute(this.categoryTag, this.subCategoryName, this.time);

			// restore the selected filter button
			buttonStatus(buttonSelected);
			
			break;
		}

	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "-----onDestroy");
	}

	/**
	 * fetch data by time, all group will be fetched at the same time.
	 * 
	 * @param time
	 */
	private MapEntity fetchData(String categoryTag, String subCategoryName,
			String time) {
		return workOutModel.selectWorkOutsByTags(categoryTag, subCategoryName,
				time);
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume======");

	}

	/**
	 * Background Async Task to load the workouts
	 * */
	public class QueryAsyncTask extends
			AsyncTask<String, Integer, List<MapEntity>> {

		/**
		 * fetch all groups, the group of the chosen kind is returned.
		 */
		@Override
		protected List<MapEntity> doInBackground(String... args) {

			// All groups are kept so that later button clicks can switch kind without querying
			// again.
			entity = fetchData(args[0], args[1], args[2]);
			return entity.getMapList(fetchType);

		}

		/**
		 * processing data to the list view
		 */
		protected void onPostExecute(List<MapEntity> result) {

			// The list shared with the adapter is refilled in place before notifying it.
			lists.clear();
			lists.addAll(result);
			listAdapter.setDataList(lists);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void success(ImageInfo imageInfo) {
		Log.d("success=====", imageInfo.getUrl());
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void fail(ImageInfo imageInfo) {
	}
}
