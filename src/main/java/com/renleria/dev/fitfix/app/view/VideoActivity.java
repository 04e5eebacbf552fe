package com.renleria.dev.fitfix.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

/**
 * Plays one workout video full-screen, from the "nid" and "videoUrl" extras. With no play
 * callback set, the fragment finishes this activity when the video ends or fails.
 */
public class VideoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this stays ahead of
        // adding the fragment.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fragment restores its own position after a recreation.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing extra is passed on as a null string.
            args.putString("videoUrl", getIntent().getStringExtra("videoUrl"));
            args.putString("nid", getIntent().getStringExtra("nid"));

            VideoFragment video = new VideoFragment();
            video.setArguments(args);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(android.R.id.content, video);
            t.commit();
        }
    }
}
