/*
 * Shows a workout category screen: a list of subcategory rows under a header row that features one
 * "hero" workout. onCreateView reads the fragment arguments in initData, builds the views in
 * initComponent, starts the hero fetch with the "tags" argument, and then wires the click
 * listeners. The fetch answers through onSuccess. A null result falls back to getTopData, which
 * looks up a fixed nid through CardioHeroImageDataSync, and both paths end in fetchSuccess.
 * fetchSuccess fills the header, records workoutNid and workoutType, and shows the hero image from
 * cache or through AsyncImageLoader, whose success() callback sets the bitmap later. Row taps open
 * WorkoutCategoryListFragment, and taps on the hero image or its button open DetailFragment once a
 * nid is known.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.WorkoutsDetailListAdapter;
import com.renleria.dev.fitfix.app.data.CardioHeroImageDataSync;
import com.renleria.dev.fitfix.app.data.DataSyncCallback;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.fetcher.HeroImageForWorkoutDataFetcher;
import com.renleria.dev.fitfix.app.model.WorkoutsDetailModel;
import com.renleria.dev.fitfix.app.util.CategoryUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutsDetailFragment extends CanBackFragment implements AsyncImageLoader.IImageLoadCallback, DataFetcherCallback<MapEntity> {
        /**
         * Hero image in the header row, filled either straight from the image cache in
         * fetchSuccess or later by success().
         */
        private ImageView featured_list_view_image;
        private ImageView featured_list_view_image_button;
        private ListView mListView;
        private WorkoutsDetailListAdapter workoutsDetailListAdapter;
        private TextView featrued_item_type;
        private TextView featrued_item_decription;
        private WorkoutsDetailModel workoutsDetailModel;
        private Button img_back;
        private String categoryName;
        private String categoryDisplayName;
        private String categoryTag;
        private String tags;
        /**
         * Rows shown by the list adapter, refilled by initComponent with clear and addAll from the
         * model's entries for categoryName.
         */
        private List<MapEntity> lists;
        private AsyncImageLoader asyncImageLoader = null;
        private TextView workout_group_name;
        private HeroImageForWorkoutDataFetcher heroImageForWorkoutDataFetcher;
        /**
         * Stays empty until fetchSuccess runs, and both hero click handlers treat the empty string
         * as "nothing to open".
         */
        private String workoutNid;
        private String workoutType;
        private static final String TAG = "WorkoutsDetailFragment";
        
        public static WorkoutsDetailFragment newInstance() {
                             
                return new WorkoutsDetailFragment();
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                workoutsDetailModel = new WorkoutsDetailModel();
                heroImageForWorkoutDataFetcher = new HeroImageForWorkoutDataFetcher();
                // Registers this fragment as the loader callback, so downloaded bitmaps arrive in
                // success() and failures in fail().
                asyncImageLoader = new AsyncImageLoader(this,10,20);
                Log.d(TAG, TAG + "-----onCreate");
        }

        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
                Log.d(TAG, TAG + "-----onCreateView");
                View v = inflater.inflate(R.layout.workouts_detail_list, container, false);

                // Must run before initComponent, which reads categoryName, categoryDisplayName and
                // tags and fills the lists instance created here.
                initData();

                initComponent(v, inflater.getContext());
                // Runs after initComponent because it attaches listeners to views that
                // initComponent looked up.
                initListener(inflater.getContext());
                return v;
        }
        
        @Override
        public void onDestroy() {

                super.onDestroy();
                Log.d(TAG, TAG + "-----onDestroy");
        }

        private void initData() { 
                lists = new ArrayList<MapEntity>();
                Bundle extras = getArguments();
                categoryName = extras.getString("categoryName");
                categoryDisplayName = extras.getString("categoryDisplayName");
                categoryTag = extras.getString("categoryTag");
                tags = extras.getString("tags");
    			// Cleared so the hero taps do nothing until a fetch supplies a nid.
    			workoutNid = "";

        }

        @SuppressLint("DefaultLocale")
        private void initComponent(View v, Context context) {

            img_back = (Button) v.findViewById(R.id.img_back);
            
            workout_group_name = (TextView) v.findViewById(R.id.nav_title);
            FontUtils.setFont(context, workout_group_name);
            FontUtils.setLightFont(context, workout_group_name);
            // categoryDisplayName must be present in the arguments, because toUpperCase is called
            // on it without a check.
            workout_group_name.setText(categoryDisplayName.toUpperCase());
            
            
                mListView = (ListView) v.findViewById(R.id.workouts_detail_listview);

                mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                
               RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.featured_list_item, null, false);
               
               // The header is added before setAdapter, so it takes position 0 and the first
               // subcategory row is position 1 in the click handler.
               mListView.addHeaderView(relativeLayout);

               List<MapEntity> entitys = workoutsDetailModel.getListInfo(categoryName);
                lists.clear();
                lists.addAll(entitys);
                
                workoutsDetailListAdapter = new WorkoutsDetailListAdapter(context, lists);
                mListView.setAdapter(workoutsDetailListAdapter);
                workoutsDetailListAdapter.notifyDataSetChanged();

                featured_list_view_image = (ImageView) v.findViewById(R.id.featured_list_view_image);
                featrued_item_type = (TextView) v.findViewById(R.id.featrued_item_type);
                featrued_item_decription = (TextView) v.findViewById(R.id.featrued_item_decription);

                featured_list_view_image_button = (ImageView) v.findViewById(R.id.featured_list_view_image_button);

                FontUtils.setBoldFont(context, featrued_item_type);
                FontUtils.setBoldFont(context, featrued_item_decription);
                Map<String,String> params = new HashMap<String, String>();
                params.put("tags", tags);
                // The fetch is keyed only by the "tags" argument, and its result comes back to
                // this fragment through onSuccess or onFailure.
                heroImageForWorkoutDataFetcher.fetchData(params, this);
                
        }

        private void initListener(Context context) {

            img_back.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        onBackPressed();
                }
            });

            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    WorkoutCategoryListFragment list = WorkoutCategoryListFragment.newInstance();
                        Bundle bundle = new Bundle();
                        // Goes through mListView.getAdapter(), the wrapper that includes the
                        // header, so the position counts the header row, which has no item.
                        MapEntity mMapEntity = (MapEntity) mListView.getAdapter().getItem(position);
                        // the header row carries no item data
                        if (mMapEntity == null) {
                                return;
                        }
                        // Category fields pass through from this fragment's own arguments, while
                        // the subcategory fields come from the tapped row.
                        bundle.putString("categoryDisplayName", categoryDisplayName);
                        bundle.putString("subCategoryDisplayName", mMapEntity.getString(CategoryUtils.SUB_DISPLAY_NAME));
                        bundle.putString("categoryTag", categoryTag);
                        bundle.putString("subCategoryName", mMapEntity.getString(CategoryUtils.SUB_NAME));
                        list.setArguments(bundle);
                        switchContent(list, false);
                }

            });
            
            featured_list_view_image_button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
      			// Skips the tap while no hero workout has loaded.
      			if("".equals(workoutNid)){
    					return;
    				}
            	
                    CanBackFragment package_detail_fg = DetailFragment.newInstance();
		            Bundle bundle = new Bundle();
		            bundle.putString("type", workoutType);
		            bundle.putString("nid", workoutNid);
		            package_detail_fg.setArguments(bundle);
                    switchContent(package_detail_fg, false);
                }
            });
            
            // Behaves the same as the play button, so the whole hero image also opens the detail
            // screen.
            featured_list_view_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
        			if("".equals(workoutNid)){
    					return;
    				}
                    CanBackFragment package_detail_fg = DetailFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", workoutType);
                    bundle.putString("nid", workoutNid);
                    package_detail_fg.setArguments(bundle);
                    switchContent(package_detail_fg, false);
                }
            });

        }
        
        @Override
	   public void onResume() {
	           super.onResume();
	           Log.d(TAG, TAG + "-----onResume");
	   }

        /**
         * Runs when a download started by fetchSuccess finishes, and replaces the hero image with
         * the loaded bitmap.
         */
        public void success(ImageInfo info) {
                featured_list_view_image.setImageBitmap(info.getBitmap());
        }

        public void fail(ImageInfo info) {

        }
		@Override
		public void onSuccess(MapEntity result) {
			// A null result means the tag fetch gave no hero, so getTopData loads a fixed workout
			// so the header still gets content.
			if(result == null){
				getTopData(32385861);  //default nid from cardio category
			}else{
				fetchSuccess(result);
			}
		}
		
		private void fetchSuccess(MapEntity result){
			
			
			MapEntity workout = result;
			// The entity is read by column index: 8 supplies the nid and 13 the type passed to
			// DetailFragment, 3 and 12 fill the two header text views, and 7 is the image URL.
			workoutNid = workout.getString(8);
			workoutType = workout.getString(13);
			featrued_item_type.setText( workout.getString(3).toUpperCase());
			featrued_item_decription.setText(workout.getString(12));
			
			String url = workout.getString(7);

			try {
				// get bitmap from Cache.
				Bitmap bm = asyncImageLoader.getBitmapFromCache(url);
				if (bm != null) {
					
					featured_list_view_image.setImageBitmap(bm);
				} else {
					
					asyncImageLoader.loadImage(new ImageInfo(url, url));
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
            
            // Only entries whose type is exactly "video" show the play button; every other type
            // hides it.
            if(workout.getString(13).equals("video")){
            	featured_list_view_image_button.setVisibility(View.VISIBLE);
			}else{
            	featured_list_view_image_button.setVisibility(View.GONE);
			}
		}

		
		/**
		 * Loads the hero entity by nid and sends it to fetchSuccess through the callback; failed()
		 * does nothing, so the header keeps its layout content on failure.
		 */
		private void getTopData(int nid){
			
			CardioHeroImageDataSync sync = new CardioHeroImageDataSync();
			Map<String, String> mParams = new HashMap<String, String>();
	        mParams.put("nid", String.valueOf(nid));
	        sync.setParams(mParams);
	        sync.syncDataWithJson();
	        sync.setCallback(new DataSyncCallback<MapEntity>() {
				
				@Override
				public void success(MapEntity result) {
					fetchSuccess(result);
				}
				
				@Override
				public void failed() {
				}
			});
		}
		
		@Override
	    public void onFailure(String errorMsg) {
	            // The error is only printed, so workoutNid stays empty and hero taps stay inert.
	            System.out.println("-==========="+errorMsg);        
	    }


}
