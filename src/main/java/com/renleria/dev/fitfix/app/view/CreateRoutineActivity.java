/*
 * Screen for creating a routine from a title and a sync toggle. Save works only when a session is
 * logged in: it builds the name and a sync code and hands them to MyRoutinesModel.addRoutine
 * together with this activity, which implements DataFetcherCallback<MapEntity>. onSuccess and
 * onFailure both close the screen with the same slide-down animation as the close icon. Without a
 * login, Save opens LoginActivity instead.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.model.MapEntity;

public class CreateRoutineActivity extends Activity implements
DataFetcherCallback<MapEntity>  {
	
	/** Declare views and variables*/
	private ToggleButton create_routine_toggle_button;
	private ImageView button_close;
	private TextView title_label;
	private TextView sync_mobile_text;
	private EditText title_text;
	private TextView create_routine_title;
	private Button button_save;
	
	/**
	 * One model per screen, created in onCreate before any listener can use it.
	 */
	private MyRoutinesModel myRoutinesModel;

	/** First method is called when the Activity is created*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_routine);
		
		//Add for current Routine Model
		myRoutinesModel = new MyRoutinesModel();
		
		//Init views and add action tag listener
		initComponent();
		// Must come after initComponent, since every listener uses the views found there.
		initListener();
	}
	
	private void initComponent() {
		
		create_routine_title = (TextView) findViewById(R.id.create_routine_title);
		FontUtils.setFont(this, create_routine_title);		
		
		title_label = (TextView) findViewById(R.id.create_routine_title_label);
		
		FontUtils.setFont(this, title_label);
		FontUtils.setBoldFont(this, title_label);
		
		sync_mobile_text = (TextView) findViewById(R.id.sync_mobile_text);
		
		FontUtils.setFont(this, sync_mobile_text);
		FontUtils.setBoldFont(this, sync_mobile_text);
		
		title_text = (EditText) findViewById(R.id.create_routine_title_text);
		FontUtils.setFont(this, title_text);
		
		button_save = (Button) findViewById(R.id.create_routine_button_save);
		
		FontUtils.setFont(this, button_save);
		FontUtils.setBoldFont(this, button_save);
		
		create_routine_toggle_button = (ToggleButton) findViewById(R.id.create_routine_toggle_button);
		button_close = (ImageView) findViewById(R.id.create_routine_menu_close);
	}
	
	private void initListener() {
		// The toggle's look is swapped by hand between the on and off images. Until the first
		// change, its background is whatever the layout sets.
		create_routine_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					create_routine_toggle_button.setBackgroundResource(R.drawable.image_on);
				}else{
					create_routine_toggle_button.setBackgroundResource(R.drawable.image_off);
				}
			}
		});
		
		button_save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if (Session.isLogin()) {
					// Sync code is 2 when the toggle is off and 1 when it is on. For example, a
					// checked toggle sends 1.
					int updateSync = 2;
					// The text is sent as typed; an empty title is not rejected here.
					String updateRoutineName = title_text.getText().toString();
			   
			        if (create_routine_toggle_button.isChecked()) {
			   	       updateSync = 1;            
			        }
			   
			        // Passing the activity means the outcome arrives through this class's
			        // onSuccess or onFailure methods.
			        myRoutinesModel.addRoutine(updateRoutineName, CreateRoutineActivity.this, "", updateSync);
				} else {
					Intent intent = new Intent(CreateRoutineActivity.this, LoginActivity.class);
					// Starts login, adding a boolean "flag" extra set to true.
					intent.putExtra("flag", true);
					startActivity(intent);
				}
				
			}
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
				// Called right after onBackPressed so the slide-down animation applies to this
				// screen closing.
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				
			}
		});
	}

	public void onSuccess(MapEntity result) {
		// Prints field 6 of the result to standard output before closing.
		System.out.println("Routine.nid:  "+result.getString(6));
		onBackPressed();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	/**
	 * A failure closes the screen just as a success does; errorMsg is not shown to the user.
	 */
	public void onFailure(String errorMsg) {
		onBackPressed();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}
	
}
