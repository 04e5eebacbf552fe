/*
 * Shows the featured list in a pull-to-refresh list view topped by a fixed header. onCreateView
 * builds the adapter over one shared list and starts an immediate QueryAsyncTask. Each pull starts
 * another task that sleeps three seconds before reading the model. onPostExecute replaces the
 * list's contents, notifies the adapter and ends the refresh indicator. The adapter also gets this
 * fragment as its image callback, and every loaded image refreshes the whole list.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.FeaturedListAdapter;
import com.renleria.dev.fitfix.app.model.FeaturedModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends CanBackFragment implements AsyncImageLoader.IImageLoadCallback {
    private static final String TAG = "FeaturedFragment";
    
    private PullToRefreshListView mPullRefreshListView;
    /**
     * The one list the adapter is built on; queries change its contents in place instead of
     * replacing it.
     */
    private List<MapEntity> lists;
    private FeaturedListAdapter featuredListAdapter;
    private ViewGroup featured_header;
    private TextView featured_text;
    private FeaturedModel featuredModel;
 
    public static FeaturedFragment newInstance(){
		
		return new FeaturedFragment();
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d(TAG, TAG+"-----onCreate");
    	featuredModel = new FeaturedModel();
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, TAG+"-----onCreateView");      
        View view = inflater.inflate(R.layout.featured, container, false);
        
        initData();
        initComponent(view,inflater);
        initListener();
        
        return view;
       
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG+"-----onDestroy");
	}
	
	private void initData(){
		lists = new ArrayList<MapEntity>();	
	}
	
	@SuppressLint("Recycle") 
	private void initComponent(View view,LayoutInflater inflater){
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		
		// Only the pull-from-start loading layout is configured (start true, end false), and
		// blanking its labels leaves that indicator without text.
		LoadingLayoutProxy proxy = (LoadingLayoutProxy) 
				mPullRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		proxy.setLastUpdatedLabel("");

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		
		featuredListAdapter = new FeaturedListAdapter(this, inflater.getContext(),this,lists);
		
		featured_header = (ViewGroup)inflater.inflate(R.layout.featured_home_header,
				null, false);	
		// AbsListView.LayoutParams takes pixels, so the header is 60 px high on every screen
		// density.
		featured_header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				60));
		
		featured_text = (TextView) featured_header.findViewById(R.id.featured_text);
		FontUtils.setFont(inflater.getContext(),featured_text);

		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		actualListView.addHeaderView(featured_header);
		actualListView.setAdapter(featuredListAdapter);
		
		
		QueryAsyncTask task = new QueryAsyncTask();
		task.execute();		
		
	}
	
	private void initListener(){
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {	
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "setOnRefreshListener-----setOnRefreshListener");
				QueryAsyncTask task = new QueryAsyncTask();
				// The 3000 is a sleep in milliseconds before the fetch, so each pull keeps the
				// indicator up for at least three seconds.
				task.execute(3000);
			}
		});
	
	}
	
	public class QueryAsyncTask extends AsyncTask<Integer, Integer, List<MapEntity>>{

		@Override
		protected List<MapEntity> doInBackground(Integer... params) {	
			
			// The initial load passes no parameter and fetches at once. An interrupted sleep is
			// printed and the fetch still runs.
			if (params.length > 0) {
				try {
					Thread.sleep(params[0]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return fetchFeaturedData();
		}
	
		@Override
		protected void onPostExecute(List<MapEntity> result) {

			// The result must not be null, or addAll throws and the refresh never completes.
			// setList hands the same list instance back to the adapter.
			lists.clear();
			
			lists.addAll(result);
			
			featuredListAdapter.setList(lists);
			
			featuredListAdapter.notifyDataSetChanged();

			// This also runs after the first load, when no refresh is in progress.
			mPullRefreshListView.onRefreshComplete();
			
		}
		
	}
	
	private List<MapEntity> fetchFeaturedData(){
		return featuredModel.getFeaturedList();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, TAG+"-----onBackPressed");
		
		// Instead of navigating, back here only calls setmCanBack(false).
		setmCanBack(false);
	}

	@Override
	public void success(ImageInfo imageInfo) {
		Log.d(TAG, "success-----success");
		// Any loaded image refreshes every row, not just the row it belongs to.
		featuredListAdapter.notifyDataSetChanged();	
	}

	@Override
	public void fail(ImageInfo imageInfo) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getResources().getConfiguration();
		Log.d(TAG, "configuration-----");
	}
	
}
