/*
 * Shows workouts matching a search keyword and, while the user types, a list of past search terms
 * laid over the results in the same space. initData reads the keyword and the origin flag from the
 * arguments. initComponent binds the views and adapters and starts ResultQueryAsyncTask for that
 * keyword. initEvent then attaches the listeners. Each non-empty text change runs QueryAsyncTask
 * against search history, and its result slides the history list in or out with searchPushUpIn or
 * searchPushUpOut. Choosing a history item or submitting the search field runs a new result query,
 * hides the history list and closes the keyboard. The two lists swap visibility only when an
 * animation ends, so one of them is shown at a time.
 */
package com.renleria.dev.fitfix.app.view;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ListAdapter;
import com.renleria.dev.fitfix.app.adapter.SearchItemListAdapter;
import com.renleria.dev.fitfix.app.model.SearchItemModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.KeyBoardUtils;
import com.renleria.dev.framework.util.Loger;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends CanBackFragment implements AsyncImageLoader.IImageLoadCallback,
        View.OnClickListener {

    private static final String TAG = "SearchResultFragment";
    private ListView search_item_list;
    private ListView search_result_item_list;
    /**
     * Created once in initData; it is also the list given to ListAdapter, and each result query
     * refills it in place.
     */
    private List<MapEntity> searchResultlists;
    /**
     * Starts empty and is handed to SearchItemListAdapter; later history results are passed in
     * through setList instead of being copied into it.
     */
    private List<MapEntity> searchConditionlist;
    private SearchItemListAdapter searchItemListAdapter;

    private SearchItemModel searchItemModel;

    private String keyWord;
    private EditText mSearchText;
    private ImageButton mClear;
    private Button mSearchCancelButton;
    private ImageView search_result_back;
    private Context mContext;
    private Animation anim;
    private TextView search_no_result_text;
    private RelativeLayout search_no_result;
    private ListAdapter listAdapter;
    /**
     * True only when the arguments carry fromResultActivity as a string that parses as "true". It
     * decides how the back arrow behaves and whether the search box is prefilled.
     */
    private boolean isFromResultActivity;

    static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchItemModel = new SearchItemModel();
        Log.d(TAG, "-----onCreate");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----onCreateView");
        View view = inflater.inflate(R.layout.search_result, container, false);
        // The inflater's context is kept for loading animations, fonts, padding values and hiding
        // the keyboard in later callbacks.
        mContext = inflater.getContext();

        // The order matters. initData must fill keyWord and the lists before initComponent uses
        // them, and initEvent runs last, so the setText in initComponent fires no TextWatcher and
        // starts no history query.
        initData();
        initComponent(view);
        initEvent();

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "-----onDestroy");
    }

    private void initData() {
        // getArguments must be non-null here; newInstance sets no arguments, so the caller has to
        // supply them.
        Bundle args = getArguments();
        keyWord = args.getString("keyWord");
        // The flag is stored as a String. Boolean.valueOf returns true only for "true" in any
        // letter case, so "TRUE" gives true and "yes" gives false.
        isFromResultActivity = args.containsKey("fromResultActivity") ? Boolean.valueOf(args
                .getString("fromResultActivity")) : false;
        searchResultlists = new ArrayList<MapEntity>();
        searchConditionlist = new ArrayList<MapEntity>();
    }

    private void initComponent(View view) {
        search_no_result = (RelativeLayout) view.findViewById(R.id.search_no_result);
        search_result_back = (ImageView) view.findViewById(R.id.search_result_back);
        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mSearchCancelButton = (Button) view.findViewById(R.id.search_cancel);
        mClear = (ImageButton) view.findViewById(R.id.search_cancel_icon);
        search_result_item_list = (ListView) view.findViewById(R.id.search_result_item_list);
        search_item_list = (ListView) view.findViewById(R.id.search_item_list);
        searchItemListAdapter = new SearchItemListAdapter(mContext, searchConditionlist);
        search_item_list.setAdapter(searchItemListAdapter);
        listAdapter = new ListAdapter(this, view.getContext(), this, searchResultlists);
        search_result_item_list.setAdapter(listAdapter);
        search_no_result_text = (TextView) view.findViewById(R.id.search_no_result_text);
        FontUtils.setBoldFont(mContext, search_no_result_text);
        // When opened from the result activity, the search box stays empty and only the adapter is
        // told. Otherwise the box shows the keyword and the clear icon is visible.
        if (isFromResultActivity) {
            listAdapter.setFromResultActivity(isFromResultActivity);
        } else {
            mClear.setVisibility(View.VISIBLE);
            mSearchText.setText(keyWord);
        }

        // An empty box gets the wider search_icon_padding as its left padding. Touching the box or
        // cancelling with text present sets it back to 5 pixels.
        if (mSearchText.getText().toString().equals("")) {
            int searchPadding = getResources().getDimensionPixelSize(R.dimen.search_icon_padding);
            mSearchText.setPadding(searchPadding, mSearchText.getPaddingTop(), mSearchText.getPaddingRight(),
                    mSearchText.getPaddingBottom());
        }

        // The first result list comes from the argument keyword, even when that keyword is not
        // shown in the box.
        ResultQueryAsyncTask task = new ResultQueryAsyncTask();
        task.execute(keyWord);
    }

    private void initEvent() {
        search_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's ViewHolder, set as its tag by SearchItemListAdapter, gives the chosen
                // history text.
                SearchItemListAdapter.ViewHolder holder = (SearchItemListAdapter.ViewHolder) v.getTag();

                ResultQueryAsyncTask task = new ResultQueryAsyncTask();
                // Unlike a submitted search, this neither records the term again nor changes
                // keyWord or the text in the box.
                task.execute(holder.search_item_text.getText().toString());

                searchPushUpOut();
                cancelSearch(mSearchCancelButton);
            }

        });

        search_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromResultActivity) {
                    // The slide animation is set after finish() so that it applies to this
                    // activity's exit.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                } else { // fragment
                    onBackPressed();
                }
            }
        });
        initSearchEvent();
    }

    private void initSearchEvent() {
        mSearchText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the box shrinks the left padding to 5 pixels and shows the Cancel
                // button. Returning false lets the EditText still take focus and place the cursor.
                v.setPadding(5, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                mSearchCancelButton.setVisibility(View.VISIBLE);
                return false;
            }

        });

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Matches either the keyboard's search action or an Enter key event that is not
                // ACTION_DOWN. This way a hardware Enter press runs the search on its release
                // only, not twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && (event.getAction() != KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // Blank input is ignored: it is not recorded and no query runs.
                    if (!TextUtils.isEmpty(view.getText())) {
                        Loger.v(" on Search: " + view.getText());
                        // The term is saved to history before the query, so later history lookups
                        // can suggest it.
                        searchItemModel.recordSearchItem(view.getText().toString());
                        keyWord = view.getText().toString();
                        ResultQueryAsyncTask task = new ResultQueryAsyncTask();
                        task.execute(keyWord);

                        searchPushUpOut();
                        cancelSearch(mSearchCancelButton);
                    }
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });

        mSearchText.addTextChangedListener(new SearchTextWatcher());

        mSearchCancelButton.setOnClickListener(this);
        mClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.search_cancel == viewId) {
            cancelSearch(view);
        } else if (R.id.search_cancel_icon == viewId) {
            clearSearchText(view);
        }
    }

    private void clearSearchText(View view) {
        // Clearing the text fires SearchTextWatcher: onTextChanged sees "" and calls
        // searchPushUpOut, and afterTextChanged makes the icon INVISIBLE. The next line then sets
        // it to GONE.
        mSearchText.setText("");
        view.setVisibility(View.GONE);
    }

    /**
     * Receives the Cancel button, which it hides. The padding rule matches initComponent:
     * search_icon_padding when empty, otherwise 5 pixels.
     */
    private void cancelSearch(View view) {
        if (mSearchText.getText().toString().equals("")) {
            int searchPadding = getResources().getDimensionPixelSize(R.dimen.search_icon_padding);
            mSearchText.setPadding(searchPadding, mSearchText.getPaddingTop(), mSearchText.getPaddingRight(),
                    mSearchText.getPaddingBottom());
        } else {
            mSearchText.setPadding(5, mSearchText.getPaddingTop(), mSearchText.getPaddingRight(),
                    mSearchText.getPaddingBottom());
        }
        view.setVisibility(View.GONE);
        KeyBoardUtils.hide(mContext, mSearchText);

    }

    private List<MapEntity> historyKeyWord(String keyWord) {
        return searchItemModel.getSearchItemsList(keyWord);
    }

    public void searchPushUpIn() {
        // Only runs when the history list is hidden. The list becomes visible, and the results
        // list hidden, when the animation ends, not when it starts.
        if (search_item_list.getVisibility() == View.GONE) {
            // anim is overwritten by each push-in or push-out call; it holds only the most recent
            // animation.
            anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    search_result_item_list.setVisibility(View.GONE);
                    search_item_list.setVisibility(View.VISIBLE);
                }
            });
            search_item_list.startAnimation(anim);
        }

    }

    public void searchPushUpOut() {
        // The mirror of searchPushUpIn: only runs while the history list is showing, and the
        // results list returns when the animation ends.
        if (search_item_list.getVisibility() == View.VISIBLE) {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    search_result_item_list.setVisibility(View.VISIBLE);
                    search_item_list.setVisibility(View.GONE);
                }
            });
            search_item_list.startAnimation(anim);
        }
    }

    private List<MapEntity> fetchWorkOutsData(String keyWord) {
        return searchItemModel.selectWorkOutsByKeyWord(keyWord);
    }

    private class SearchTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            // The clear icon tracks whether the box has text. INVISIBLE keeps its space in the
            // layout, unlike the GONE set by clearSearchText.
            if (!TextUtils.isEmpty(mSearchText.getText())) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.INVISIBLE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged-----s: " + s.toString() + " start :" + start + " before:" + before + " count:"
                    + count);
            // An emptied box hides the history list without a query. Any other text, even one
            // character, starts a new history lookup for that text.
            if ("".equals(s.toString())) {
                searchPushUpOut();
            } else {
                QueryAsyncTask task = new QueryAsyncTask();
                task.execute(s.toString());
            }
        }
    }

    public class QueryAsyncTask extends AsyncTask<String, Integer, List<MapEntity>> {

        protected List<MapEntity> doInBackground(String... params) {
            // History matching runs off the UI thread; the matching rule is up to SearchItemModel.
            return historyKeyWord(params[0]);
        }

        protected void onPostExecute(List<MapEntity> result) {
            // result must be non-null, since isEmpty is called on it. No matches hide the history
            // list, and any match shows it.
            searchItemListAdapter.setList(result);
            searchItemListAdapter.notifyDataSetChanged();
            if (result.isEmpty()) {
                searchPushUpOut();
            } else {
                searchPushUpIn();
            }
        }

    }

    public class ResultQueryAsyncTask extends AsyncTask<String, Integer, List<MapEntity>> {

        protected List<MapEntity> doInBackground(String... params) {
            return fetchWorkOutsData(params[0]);
        }

        protected void onPostExecute(List<MapEntity> result) {
            // Clearing before addAll replaces the old results rather than appending to them;
            // setDataList then passes the same list object to the adapter.
            searchResultlists.clear();
            searchResultlists.addAll(result);
            listAdapter.setDataList(searchResultlists);
            listAdapter.notifyDataSetChanged();
            // The no-result panel is shown for an empty result and hidden again for a later one.
            if (result.isEmpty()) {
                search_no_result.setVisibility(View.VISIBLE);
                search_result_item_list.setVisibility(View.GONE);
            } else {
                search_no_result.setVisibility(View.GONE);
                search_result_item_list.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * A row image finished loading, so the list is redrawn to show it in the rows that use it.
     */
    @Override
    public void success(com.renleria.dev.framework.imgload.ImageInfo imageInfo) {
        Log.d("success=====", imageInfo.getUrl());
        listAdapter.notifyDataSetChanged();
    }

    /**
     * A failed image load changes nothing in the list.
     */
    @Override
    public void fail(com.renleria.dev.framework.imgload.ImageInfo imageInfo) {

    }
}
