/*
 * Opens a full-window gallery viewer by passing the launching intent's "nid" extra to a
 * PSGallerySlideViewFragment as its arguments. The fragment is added only on first creation.
 */
package com.renleria.dev.fitfix.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public class PSGallerySlideViewActivity extends FragmentActivity {
	private String nid = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Is null if the intent carries no "nid", and the fragment then receives null.
		nid = getIntent().getStringExtra("nid");
		
		Bundle args = new Bundle();
		args.putString("nid", nid);
		
		// Built on every creation, but committed only when there is no saved state.
		PSGallerySlideViewFragment psgallery_slide_view = new PSGallerySlideViewFragment();
		psgallery_slide_view.setArguments(args);
        
        // A recreated screen keeps the viewer the system restored.
        if (savedInstanceState != null)
            return;
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        // Replacing android.R.id.content uses the whole window without a layout file.
        t.replace(android.R.id.content, psgallery_slide_view);
        t.commit();
    }
}
