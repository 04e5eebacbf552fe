package com.renleria.dev.fitfix.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Lists every workout to search from when adding workouts to a routine. Rows open DetailActivity
 * and the back button finishes this activity.
 */
public class SearchResultActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation. After a recreation the fragment manager brings the fragment
        // back with its arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // An empty keyword lists every workout.
            args.putString("keyWord", "");
            // A String flag, as in DetailActivity, not a boolean argument.
            args.putString("fromResultActivity", "true");

            SearchResultFragment searchResult = SearchResultFragment.newInstance();
            searchResult.setArguments(args);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(android.R.id.content, searchResult);
            t.commit();
        }
    }
}
