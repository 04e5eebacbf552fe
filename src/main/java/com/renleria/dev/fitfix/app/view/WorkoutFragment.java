/*
 * Workout screen fragment: it shows four category tiles (training, running, yoga, cardio), each
 * with a workout count, and a search box whose history suggestions slide over the page. onCreate
 * builds the models, and onCreateView inflates the layout. It then runs initComponent, which fills
 * counts through setCategoryCount and binds the views, and then initEvent, which wires the
 * listeners that rely on those fields. Each text change starts a QueryAsyncTask that loads
 * matching history off the UI thread and shows or hides the suggestion list through the push-up
 * animations. Submitting or picking a keyword opens SearchResultFragment, and tapping a tile opens
 * WorkoutsDetailFragment with the category name and tags in a bundle.
 */
package com.renleria.dev.fitfix.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.SearchItemListAdapter;
import com.renleria.dev.fitfix.app.adapter.SearchItemListAdapter.ViewHolder;
import com.renleria.dev.fitfix.app.model.SearchItemModel;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.CategoryUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.KeyBoardUtils;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

/**
 * work out page
 */
public class WorkoutFragment extends CanBackFragment implements OnClickListener {

	private static final String TAG = "WorkoutFragment";

	protected static final int QUERY_TOKEN = 0;

	/**
	 * Taken from the inflater in onCreateView and used for fonts, the adapter, animations and
	 * hiding the keyboard, so it is null until the view is created.
	 */
	private Context mContext;

	// search variable
	private EditText mSearchText;
	/**
	 * Made visible when the search field is touched and hidden again by cancelSearch.
	 */
	private Button mSearchCancelButton;
	/**
	 * Clear icon, visible only while the search field holds text, as kept by SearchTextWatcher.
	 */
	private ImageButton mClear;
	/**
	 * Suggestion list whose GONE or VISIBLE state decides whether searchPushUpIn or
	 * searchPushUpOut does anything; it swaps visibility with page_scroll at the end of each
	 * animation.
	 */
	private ListView search_item_list;

	private LinearLayout layout_category_training;

	private LinearLayout layout_category_running;

	private LinearLayout layout_category_yoga;

	private LinearLayout layout_category_cardio;

	private TextView category_training;

	private TextView category_runing;

	private TextView category_yoga;

	private TextView category_cardio;

	private TextView number_training;

	private TextView number_runing;

	private TextView number_yoga;

	private TextView number_cardio;

	private ImageView image_training;

	private ImageView image_runing;

	private ImageView image_yoga;

	private ImageView image_cardio;

	private ScrollView page_scroll;

	private SearchItemModel searchItemModel;

	/**
	 * Initial empty backing list for the adapter; later results are handed to the adapter through
	 * setList in QueryAsyncTask.
	 */
	private List<MapEntity> list;

	private SearchItemListAdapter searchItemListAdapter;

	/**
	 * Holds whichever push-in or push-out animation was loaded last, replaced on every call.
	 */
	private Animation anim;

	private WorkOutModel workOutModel;

	/**
	 * Category descriptor from CategoryUtils; setCategoryCount writes COUNT into it, and the tile
	 * click handlers read DISPLAY_NAME and TAGS from it.
	 */
	private MapEntity trainingMapEntity;

	private MapEntity runingMapEntity;

	private MapEntity yogaMapEntity;

	private MapEntity cardioMapEntity;

	static WorkoutFragment newInstance() {
		return new WorkoutFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than onCreateView, so a recreated view reuses the same
		// models.
		searchItemModel = new SearchItemModel();
		workOutModel = new WorkOutModel();
		Log.d(TAG, TAG + "-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, TAG + "-----onCreateView");
		View view = inflater.inflate(R.layout.workout, container, false);
		// Must be set before initComponent, which passes it to the font helpers and the adapter.
		mContext = inflater.getContext();
		initComponent(view);
		// Runs after initComponent because every listener is attached to a view field that
		// initComponent assigns.
		initEvent();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + "-----onDestroy");
	}

	@SuppressLint("DefaultLocale")
	private void initComponent(View view) {
		// Counts are computed before any view is bound because the COUNT values are read further
		// down to build the number labels.
		trainingMapEntity = CategoryUtils.getTraining();
		runingMapEntity = CategoryUtils.getRunning();
		yogaMapEntity = CategoryUtils.getYoga();
		cardioMapEntity = CategoryUtils.getCardio();
		setCategoryCount(trainingMapEntity);
		setCategoryCount(runingMapEntity);
		setCategoryCount(yogaMapEntity);
		setCategoryCount(cardioMapEntity);

		layout_category_training = (LinearLayout) view
				.findViewById(R.id.layout_category_training);
		layout_category_running = (LinearLayout) view
				.findViewById(R.id.layout_category_running);
		layout_category_yoga = (LinearLayout) view
				.findViewById(R.id.layout_category_yoga);
		layout_category_cardio = (LinearLayout) view
				.findViewById(R.id.layout_category_cardio);

		category_training = (TextView) view.findViewById(R.id.category_training);
		category_runing = (TextView) view.findViewById(R.id.category_runing);
		category_yoga = (TextView) view.findViewById(R.id.category_yoga);
		category_cardio = (TextView) view.findViewById(R.id.category_cardio);

		number_training = (TextView) view.findViewById(R.id.number_training);
		number_runing = (TextView) view.findViewById(R.id.number_runing);
		number_yoga = (TextView) view.findViewById(R.id.number_yoga);
		number_cardio = (TextView) view.findViewById(R.id.number_cardio);

		image_training = (ImageView) view.findViewById(R.id.image_training);
		image_runing = (ImageView) view.findViewById(R.id.image_runing);
		image_yoga = (ImageView) view.findViewById(R.id.image_yoga);
		image_cardio = (ImageView) view.findViewById(R.id.image_cardio);

		FontUtils.setBoldFont(mContext, category_training);
		FontUtils.setBoldFont(mContext, category_runing);
		FontUtils.setBoldFont(mContext, category_yoga);
		FontUtils.setBoldFont(mContext, category_cardio);

		FontUtils.setFont(mContext, number_training);
		FontUtils.setFont(mContext, number_runing);
		FontUtils.setFont(mContext, number_yoga);
		FontUtils.setFont(mContext, number_cardio);

		// Upper-casing uses the default locale, which is why the method carries the DefaultLocale
		// suppression.
		category_training.setText(trainingMapEntity.getString(CategoryUtils.DISPLAY_NAME).toUpperCase());
		category_runing.setText(runingMapEntity.getString(CategoryUtils.DISPLAY_NAME).toUpperCase());
		category_yoga.setText(yogaMapEntity.getString(CategoryUtils.DISPLAY_NAME).toUpperCase());
		category_cardio.setText(cardioMapEntity.getString(CategoryUtils.DISPLAY_NAME).toUpperCase());

		image_training.setBackgroundResource(trainingMapEntity.getInt(CategoryUtils.IMAGE));
		image_runing.setBackgroundResource(runingMapEntity.getInt(CategoryUtils.IMAGE));
		image_yoga.setBackgroundResource(yogaMapEntity.getInt(CategoryUtils.IMAGE));
		image_cardio.setBackgroundResource(cardioMapEntity.getInt(CategoryUtils.IMAGE));

		// If a category's sub-category counts are 3 and 5, COUNT is 8 and the label reads "8
		// WORKOUTS".
		number_training.setText(trainingMapEntity.getString(CategoryUtils.COUNT) + " WORKOUTS");
		number_runing.setText(runingMapEntity.getString(CategoryUtils.COUNT) + " WORKOUTS");
		number_yoga.setText(yogaMapEntity.getString(CategoryUtils.COUNT) + " WORKOUTS");
		number_cardio.setText(cardioMapEntity.getString(CategoryUtils.COUNT) + " WORKOUTS");

		// input components
		mSearchText = (EditText) view.findViewById(R.id.search_text);
		mSearchCancelButton = (Button) view.findViewById(R.id.search_cancel);
		mClear = (ImageButton) view.findViewById(R.id.search_cancel_icon);

		// keyword list
		search_item_list = (ListView) view.findViewById(R.id.search_item_list);
		list = new ArrayList<MapEntity>();
		searchItemListAdapter = new SearchItemListAdapter(mContext, list);
		search_item_list.setAdapter(searchItemListAdapter);

		page_scroll = (ScrollView) view.findViewById(R.id.page_scroll);

	}

	/**
	 * init event
	 */
	private void initEvent() {

		// item
		search_item_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The adapter stores a ViewHolder as each row's tag; the row text becomes the
				// keyword, and unlike the submit path it is not recorded again.
				ViewHolder holder = (ViewHolder) v.getTag();
				forward2Fragment(holder.search_item_text.getText().toString());
			}
		});

		initSearchEvent();

		layout_category_training.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Keyboard is hidden before the screen is replaced so it doesn't stay open over
				// the detail page.
				KeyBoardUtils.hide(mContext, mSearchText);
				WorkoutsDetailFragment detail = WorkoutsDetailFragment
						.newInstance();
				Bundle bundle = new Bundle();
				// categoryName is a fixed literal, while the display name comes from the entity;
				// for this tile both categoryTag and tags carry the same TAGS value.
				bundle.putString("categoryName", "strength training");

				bundle.putString("categoryDisplayName",
						trainingMapEntity.getString(CategoryUtils.DISPLAY_NAME));
				bundle.putString("categoryTag", trainingMapEntity.getString(CategoryUtils.TAGS));

				bundle.putString("tags", trainingMapEntity.getString(CategoryUtils.TAGS));
				detail.setArguments(bundle);
				switchContent(detail, false);
			}
		});

		layout_category_running.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hide(mContext, mSearchText);
				WorkoutsDetailFragment detail = WorkoutsDetailFragment
						.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("categoryName", "running");
				bundle.putString("categoryDisplayName",
						runingMapEntity.getString(CategoryUtils.DISPLAY_NAME));
				bundle.putString("categoryTag", runingMapEntity.getString(CategoryUtils.TAGS));
				bundle.putString("tags", runingMapEntity.getString(CategoryUtils.TAGS));
				detail.setArguments(bundle);
				switchContent(detail, false);
			}
		});

		layout_category_yoga.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				KeyBoardUtils.hide(mContext, mSearchText);
				WorkoutsDetailFragment detail = WorkoutsDetailFragment
						.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("categoryName", "yoga");
				bundle.putString("categoryDisplayName",
						yogaMapEntity.getString(CategoryUtils.DISPLAY_NAME));
				bundle.putString("categoryTag", yogaMapEntity.getString(CategoryUtils.TAGS));
				bundle.putString("tags", yogaMapEntity.getString(CategoryUtils.TAGS));
				detail.setArguments(bundle);
				switchContent(detail, false);
			}
		});

		layout_category_cardio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hide(mContext, mSearchText);

				WorkoutsDetailFragment detail = WorkoutsDetailFragment
						.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("categoryName", "cardio");
				bundle.putString("categoryDisplayName",
						cardioMapEntity.getString(CategoryUtils.DISPLAY_NAME));
				bundle.putString("categoryTag", cardioMapEntity.getString(CategoryUtils.TAGS));

				// Cardio builds its tags differently: NAME followed by every sub-category
				// SUB_NAME, comma-joined, so a name N with sub-categories A and B gives "N,A,B";
				// an empty sub-category list leaves just N.
				String tags = cardioMapEntity.getString(CategoryUtils.NAME);
				List<MapEntity> subCardioList = CategoryUtils.getCardioList();
				for (MapEntity mapEntity : subCardioList) {
					tags += ("," + mapEntity.getString(CategoryUtils.SUB_NAME));
				}
				bundle.putString("tags", tags);
				detail.setArguments(bundle);
				switchContent(detail, false);
			}
		});
	}

	/**
	 * search
	 */
	private void initSearchEvent() {
		mSearchText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field reduces its left padding to 5; cancelSearch restores it to
				// 50. Returning false lets the EditText still handle the touch for focus and
				// cursor placement.
				v.setPadding(5, v.getPaddingTop(), v.getPaddingRight(),
						v.getPaddingBottom());
				mSearchCancelButton.setVisibility(View.VISIBLE);
				return false;
			}
		});

		mSearchText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Accepts the IME search action, IME_NULL, or an Enter key event that is not
				// ACTION_DOWN, so a hardware Enter fires on key-up. Empty text is ignored, and
				// returning false leaves the default editor handling in place.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
						|| ((event != null)
								&& (event.getAction() != KeyEvent.ACTION_DOWN) && (event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (!TextUtils.isEmpty(view.getText())) {
						Loger.v(" on Search: " + view.getText());
						// The keyword is recorded in history before navigating, so it can appear
						// as a suggestion later.
						searchItemModel.recordSearchItem(view.getText().toString());
						forward2Fragment(view.getText().toString());
					}
				}
				return false;
			}
		});

		mSearchText.addTextChangedListener(new SearchTextWatcher());

		// cancel button and clear icon are handled in onClick
		mSearchCancelButton.setOnClickListener(this);
		mClear.setOnClickListener(this);
	}

	/**
	 * to fragment
	 * 
	 * @param keyWord
	 */
	private void forward2Fragment(String keyWord) {
		// Builds the result fragment with keyWord, then cancelSearch collapses the field, hides
		// mSearchCancelButton and the keyboard, and searchPushUpOut hides any visible suggestions
		// before the switch.
		CanBackFragment searchResult = SearchResultFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyWord);
		searchResult.setArguments(bundle);
		cancelSearch(mSearchCancelButton);
		searchPushUpOut();
		switchContent(searchResult, false);
	}

	/**
	 * search
	 */
	public class QueryAsyncTask extends
			AsyncTask<String, Integer, List<MapEntity>> {
		@Override
		protected List<MapEntity> doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the current search text.
			return historyKeyWord(params[0]);
		}

		@Override
		protected void onPostExecute(List<MapEntity> result) {
			// Runs on the UI thread. An empty result hides the suggestion list, and anything else
			// shows it; results are applied in the order the tasks finish.
			searchItemListAdapter.setList(result);
			searchItemListAdapter.notifyDataSetChanged();
			if (result.size() == 0) {
				searchPushUpOut();
			} else {
				searchPushUpIn();
			}
		}

	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, TAG + "-----onBackPressed");
		// Only logs and clears the can-back flag through setmCanBack(false); it does no navigation
		// itself.
		setmCanBack(false);
	}

	/**
	 * listener
	 */
	@Override
	public void onClick(View view) {
		// The cancel button and the clear icon share this listener, so the view id picks the
		// action.
		int id = view.getId();
		if (R.id.search_cancel == id) {
			cancelSearch(view);
		} else if (R.id.search_cancel_icon == id) {
			clearSearchText(view);
		}
	}

	private void clearSearchText(View view) {
		// Setting empty text fires SearchTextWatcher, which hides the suggestions and makes the
		// icon INVISIBLE; the next line then sets it GONE.
		mSearchText.setText("");
		view.setVisibility(View.GONE);
	}

	private void cancelSearch(View view) {
		// Restores the left padding of 50 that the touch listener reduced to 5.
		mSearchText.setPadding(50, mSearchText.getPaddingTop(),
				mSearchText.getPaddingRight(), mSearchText.getPaddingBottom());
		view.setVisibility(View.GONE);
		KeyBoardUtils.hide(mContext, mSearchText);
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Uses INVISIBLE, which keeps the icon's layout space, unlike the GONE set by
			// clearSearchText.
			if (!TextUtils.isEmpty(mSearchText.getText())) {
				mClear.setVisibility(View.VISIBLE);
			} else {
				mClear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d(TAG, "onTextChanged-----s: " + s.toString() + " start :"
					+ start + " before:" + before + " count:" + count);
			// Empty text hides the suggestions instead of querying. Any other text starts a new
			// task for every keystroke, and nothing cancels earlier tasks.
			if ("".equals(s.toString())) {
				searchPushUpOut();
			} else {
				QueryAsyncTask task = new QueryAsyncTask();
				task.execute(s.toString());
			}
		}
	}

	private List<MapEntity> historyKeyWord(String keyWord) {
		// Delegates the history lookup to SearchItemModel; it is called from doInBackground, off
		// the UI thread.
		return searchItemModel.getSearchItemsList(keyWord);
	}

	public void searchPushUpIn() {
		// Visibility changes only when the animation ends, so a second call during the slide-in
		// still sees GONE and restarts the animation.
		if (search_item_list.getVisibility() == View.GONE) {
			anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// At the end of the slide-in, the page is hidden and the list shown, so only
					// one of them is visible.
					page_scroll.setVisibility(View.GONE);
					search_item_list.setVisibility(View.VISIBLE);
				}
			});
			search_item_list.startAnimation(anim);
		}
	}

	public void searchPushUpOut() {
		// Mirror of searchPushUpIn: it runs only while the list is VISIBLE and restores the page
		// when the animation ends.
		if (search_item_list.getVisibility() == View.VISIBLE) {
			anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					page_scroll.setVisibility(View.VISIBLE);
					search_item_list.setVisibility(View.GONE);
				}
			});
			search_item_list.startAnimation(anim);
		}
	}

	/**
	 * set up categoryCount
	 * 
	 * @param categoryMapEntity
	 */
	@SuppressLint("DefaultLocale")
	private void setCategoryCount(MapEntity categoryMapEntity) {
		// Each sub-category is counted with the lowercased parent TAGS and its lowercased
		// SUB_NAME. The count is stored on the item as SUB_COUNT and summed into COUNT on the
		// parent entity, so sub-counts 2, 0 and 4 give COUNT 6, and an empty sub-category list
		// gives 0.
		int categoryCount = 0;
		List<MapEntity> subCategoryList = (List<MapEntity>) categoryMapEntity
				.getValue(CategoryUtils.SUBCATEGORIES);
		for (MapEntity item : subCategoryList) {
			int subCategoryCount = workOutModel.getCategoryCount(
					categoryMapEntity.getString(CategoryUtils.TAGS).toLowerCase(), item
							.getString(CategoryUtils.SUB_NAME).toLowerCase());
			item.setValue(CategoryUtils.SUB_COUNT, subCategoryCount);
			categoryCount += subCategoryCount;
		}
		categoryMapEntity.setValue(CategoryUtils.COUNT, categoryCount);
	}

}
