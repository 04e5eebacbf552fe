/*
 * Shows the welcome screen. After a 2000 ms delay it swaps in the welcome background and reveals
 * the lower panel holding the start button. The four texts are set in bold. Tapping the start
 * button opens the login screen and closes this one.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;

public class MainActivity extends Activity {
	private RelativeLayout full_welcome;
	private RelativeLayout blow_slide;
	private Button button_getStart;
	private TextView login_page_download;
	private TextView text_popsugar;
	private TextView text_gotoshopstyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initComponent();
		initEvent();
		Handler handler = new Handler();
		// The runnable is posted to a Handler made on the UI thread, so it changes the views on
		// that thread after 2000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				full_welcome.setBackgroundResource(R.drawable.welcome);
				blow_slide.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}

	private void initComponent() {
		full_welcome = (RelativeLayout) findViewById(R.id.full_welcome);
		blow_slide = (RelativeLayout) findViewById(R.id.blow_slide);
		button_getStart = (Button) findViewById(R.id.button_getStart);
		login_page_download = (TextView) findViewById(R.id.login_page_download);
		text_popsugar = (TextView) findViewById(R.id.text_popsugar);
		text_gotoshopstyle = (TextView) findViewById(R.id.text_gotoshopstyle);
		FontUtils.setBoldFont(this, button_getStart);
		FontUtils.setBoldFont(this, login_page_download);
		FontUtils.setBoldFont(this, text_popsugar);
		FontUtils.setBoldFont(this, text_gotoshopstyle);
	}

	private void initEvent() {
		button_getStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch login activity
				launchActivity(LoginActivity.class);
			}
		});
	}

	private void launchActivity(Class<?> cls) {
		// Start activity via parameters
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// Finishing here means Back from the login screen does not return to the welcome screen.
		this.finish();
	}
}
