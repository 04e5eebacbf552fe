package com.renleria.dev.fitfix.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.renleria.dev.fitfix.R;

import java.util.Stack;

/**
 * Shows one workout's detail, opened from the search results activity with the "type" and "nid"
 * extras. Fragments opened from the detail (the article) stack up as on a home tab.
 */
public class DetailActivity extends FragmentActivity implements CanBackFragment.OnChangeSelectedFragmentListener,
        CanBackFragment.OnBackPressedFragmentListener {

    /**
     * Fragments hidden under the current one, newest on top. Empty means the first detail is
     * showing, and back then finishes the activity.
     */
    private Stack<CanBackFragment> fragmentStack = new Stack<CanBackFragment>();
    private CanBackFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the added fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString("type", intent.getStringExtra("type"));
            args.putString("nid", intent.getStringExtra("nid"));
            // Read back as a String by DetailFragment, so the back button finishes this activity.
            args.putString("fromResultActivity", "true");

            DetailFragment detail = DetailFragment.newInstance();
            detail.setArguments(args);
            currentFragment = detail;

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(android.R.id.content, detail);
            t.commit();
        }
    }

    /**
     * Forward hides "from", adds "to" and pushes "from"; back shows "to" and removes "from".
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
            transaction.add(android.R.id.content, to);
            // Only forward moves push. On back, the popped fragment is shown again rather than
            // added a second time.
            fragmentStack.push(from);
        }
        transaction.commit();
        currentFragment = to;
    }

    @Override
    public void onBackPressedFragment(CanBackFragment from) {
        // Back from the bottom fragment does nothing here; onBackPressed finishes the activity in
        // that case instead.
        if (fragmentStack.size() > 0) {
            from.switchContent(fragmentStack.pop(), true);
        }
    }

    @Override
    public void onBackPressed() {
        // With fragments stacked, the current fragment gets first say over the back button.
        if (fragmentStack.size() > 0) {
            currentFragment.onBackPressed();
        } else {
            finish();
        }
    }
}
