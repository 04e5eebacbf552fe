/*
 * Shows a list of entries from ActivityModel.getActivityList. The list is reloaded on a background
 * thread at every onResume through QueryAsyncTask, whose onPostExecute refills the shared lists
 * instance and its adapter. Login state picks between the list and a sign-up panel. When logged
 * out, the panel opens LoginActivity. When logged in with no entries, the panel's texts change and
 * a click calls changePage(1). Image-load callbacks redraw the list as pictures arrive.
 */
package com.renleria.dev.fitfix.app.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ListAdapter;
import com.renleria.dev.fitfix.app.model.ActivityModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends CanBackFragment implements AsyncImageLoader.IImageLoadCallback{

	private LinearLayout activity_sign_up;
	private RelativeLayout activity_relatvie;
	private TextView activity_sign_text;
	private TextView activity_sign_up_text;
	private TextView activity_head;
	
	private static final String TAG = "ActivityFragment";
	private View rootView;
	private ActivityModel activityModel;
	private ListAdapter listAdapter;
	private List<MapEntity> lists;
	private ListView activity_listview;
	
	
	public static ActivityFragment newInstance() {
		return new ActivityFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityModel = new ActivityModel();
		Log.d(TAG, "ActivityFragment-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "ActivityFragment-----onCreateView");
		View view = inflater.inflate(R.layout.activity, container, false);
		rootView = view;
		
		// initData must run before initComponent, because the adapter is built around this same
		// lists instance, which later loads clear and refill in place.
		initData();
		initComponent(view,inflater);
		initListener();
		
		return view;
	}

	private void initData(){
		lists = new ArrayList<MapEntity>();
	}
	
	private void initComponent(View view,LayoutInflater inflater){
		activity_relatvie = (RelativeLayout) view.findViewById(R.id.activity_relatvie);
		activity_listview = (ListView) view.findViewById(R.id.activity_listview);
		listAdapter = new ListAdapter(this, view.getContext(), this, lists);
		activity_listview.setAdapter(listAdapter);
		activity_head = (TextView) view.findViewById(R.id.activity_head);
		FontUtils.setBoldFont(view.getContext(), activity_head);
		
		activity_sign_up = (LinearLayout) rootView.findViewById(R.id.activity_sign_up);
		// fragmentStatus looks up activity_sign_text and activity_sign_up_text, so it has to run
		// before emptyStatus can set their texts.
		fragmentStatus();
		setRefresh(true);
	}
	
	/**
	 * Used only when logged in with zero entries; it replaces the panel's login click with
	 * changePage(1). The captured fragment is needed because this inside the listener refers to
	 * the listener itself.
	 */
	private void emptyStatus(){
		activity_listview.setVisibility(View.GONE);
		activity_relatvie.setVisibility(View.VISIBLE);
		activity_sign_up_text.setText(R.string.activity_sign_up_empty);
		activity_sign_text.setText(R.string.activity_sign_text_empty);
		final CanBackFragment fragment = this;
		activity_sign_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.changePage(1);
			}
		});
	}
	
	/**
	 * Runs again after every load that is non-empty or done while logged out, so header colour,
	 * fonts and visibility are reapplied each time.
	 */
	private void fragmentStatus()
	{
		activity_head.setBackgroundResource(R.color.white); 
		
		activity_sign_text = (TextView) rootView.findViewById(R.id.activity_sign_text);
		FontUtils.setFont(rootView.getContext(), activity_sign_text);
		activity_sign_up_text = (TextView) rootView.findViewById(R.id.activity_sign_up_text);
		FontUtils.setBoldFont(rootView.getContext(), activity_sign_up_text);
		
		if(Session.isLogin()){
			activity_listview.setVisibility(View.VISIBLE);
			activity_relatvie.setVisibility(View.GONE);
		}else{
			activity_listview.setVisibility(View.GONE);
			activity_relatvie.setVisibility(View.VISIBLE);
			// Signed out meanwhile: the panel opens the login again.
			initListener();
		}
	}

	/**
	 * Sets a listener only when logged out, so a logged-in panel keeps whatever listener
	 * emptyStatus gave it.
	 */
	private void initListener(){
		if(!Session.isLogin()){
			activity_sign_up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					intent.putExtra("flag", true);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "ActivityFragment-----onDestroy");
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "ActivityFragment-----onBackPressed");
		setmCanBack(false);
	}

	private List<MapEntity> fetchActivityData(){
		return activityModel.getActivityList();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume======");
		// A new task is needed each time because an AsyncTask instance can execute only once; this
		// also refreshes the screen on return from login.
		QueryAsyncTask task = new QueryAsyncTask();
		task.execute();
	}

	/**
	 * Redraws rows once an image has loaded; failed loads leave the list untouched.
	 */
	@Override
	public void success(ImageInfo _imageInfo) {
		Log.d("success=====", _imageInfo.getUrl());
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void fail(ImageInfo _imageInfo) {
		
	}

	public class QueryAsyncTask extends AsyncTask<String, Integer, List<MapEntity>>{

		@Override
		protected List<MapEntity> doInBackground(String... params) {
			return fetchActivityData();
		}

		@Override
		protected void onPostExecute(List<MapEntity> result) {
			// Example: an empty result while logged out takes the else branch, clears the list and
			// lets fragmentStatus show the sign-up panel, while the same empty result while logged
			// in shows the empty-state panel.
			if(result.size() == 0 && Session.isLogin()){
				emptyStatus();
			}else{
				lists.clear();
				lists.addAll(result);
				listAdapter.setDataList(lists);
				listAdapter.notifyDataSetChanged();
				fragmentStatus();
			}
		}
	}
}
