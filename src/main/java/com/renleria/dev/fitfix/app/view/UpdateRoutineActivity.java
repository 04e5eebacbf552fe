/*
 * Edits a locally stored routine's name and sync flag, or deletes the routine. Intent extras fill
 * the fields. Save writes name and sync through MyRoutinesModel.updateRoutine and closes the
 * screen. Delete asks for confirmation, then calls deletePostToRoutine with this activity as its
 * DataFetcherCallback, and onSuccess marks the row deleted locally. Save and Delete both require
 * login and otherwise open LoginActivity. Every exit uses onBackPressed with the push-down
 * animation.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.model.MapEntity;

/**
 * The update routine screen
 */
public class UpdateRoutineActivity extends Activity implements DataFetcherCallback<MapEntity> {

	private TextView update_routine_title;
	private TextView title_label;
	private EditText title_text;
	private TextView sync_mobile_text;
	private Button button_save;
	private Button button_delete;
	private ToggleButton update_routine_toggle_button;
	private ImageView button_close;
	private MyRoutinesModel myRoutinesModel;
	/**
	 * Local row id, used for every updateRoutine call.
	 */
	private int routineId;
	/**
	 * Sent as a string to the delete request, not used for local updates.
	 */
	private int routineNid;
	private String routineName;
	/**
	 * A value of 1 means sync is on. Save writes 1 when checked and 2 otherwise.
	 */
	private int sync;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_routine);
		
		myRoutinesModel = new MyRoutinesModel();
		
		initComponent();
		
		initListener();
	}
	
	private void initComponent() {
		// The extras must be present. A missing int key reads as 0, and a missing name as null.
		Bundle bundle = getIntent().getExtras();
		routineId = bundle.getInt("toutine_id");
		routineNid = bundle.getInt("toutine_nid");
		routineName = bundle.getString("toutine_name");
		sync = bundle.getInt("download_flag");
		
		update_routine_title = (TextView) findViewById(R.id.update_routine_title);
		FontUtils.setFont(this, update_routine_title);
		
		title_label = (TextView) findViewById(R.id.update_routine_title_label);
		FontUtils.setFont(this, title_label);
		FontUtils.setBoldFont(this, title_label);
		
		title_text = (EditText) findViewById(R.id.update_routine_title_text);
		FontUtils.setFont(this, title_text);
		title_text.setText(routineName);
		
		sync_mobile_text = (TextView) findViewById(R.id.sync_mobile_text);
		FontUtils.setFont(this, sync_mobile_text);
		FontUtils.setBoldFont(this, sync_mobile_text);
		
		button_save = (Button) findViewById(R.id.update_routine_button_save);
		FontUtils.setFont(this, button_save);
		FontUtils.setBoldFont(this, button_save);
		
		button_delete = (Button) findViewById(R.id.update_routine_button_delete);
		FontUtils.setFont(this, button_delete);
		FontUtils.setBoldFont(this, button_delete);
		
		update_routine_toggle_button = (ToggleButton) findViewById(R.id.update_routine_toggle_button);
		// The checked state and the background both come from sync: 1 shows on, and any other
		// value, such as 2 or 0, shows off. This runs before initListener attaches the listener,
		// so the initial set does not trigger it.
		update_routine_toggle_button.setChecked(sync == 1);
		if(sync == 1) {
			update_routine_toggle_button.setBackgroundResource(R.drawable.image_on);
		} else {
			update_routine_toggle_button.setBackgroundResource(R.drawable.image_off);
		}
		
		button_close = (ImageView) findViewById(R.id.update_routine_menu_close);
	}
	
	private void initListener() {
		
		// Keeps the background image in step with each later toggle.
		update_routine_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					update_routine_toggle_button.setBackgroundResource(R.drawable.image_on);
				} else {
					update_routine_toggle_button.setBackgroundResource(R.drawable.image_off);
				}
			}
		});
		
		button_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Session.isLogin()) {
					String updateRoutineName = title_text.getText().toString();
					// Unchecked is stored as 2, not 0, matching the encoding read into sync.
					int updateSync = 2;
					if(update_routine_toggle_button.isChecked()) {
						updateSync = 1;
					} 
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", updateRoutineName);
					contentValues.put("sync", updateSync);
					// Writes the name and sync values for the row with routineId.
					myRoutinesModel.updateRoutine(routineId, contentValues);
					
					// The screen closes right after the local write, and no server call is made on
					// save.
					onBackPressed();
					overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				} else {
					Intent intent = new Intent(UpdateRoutineActivity.this, LoginActivity.class);
					// This is the same login redirect used by Delete, with the flag extra set to
					// true.
					intent.putExtra("flag", true);
					startActivity(intent);
				}
			}
		});
		
		button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Session.isLogin()) {
					// The confirmation text is built in code and centred inside a plain
					// LinearLayout.
					LinearLayout layout = new LinearLayout(UpdateRoutineActivity.this);
					
					TextView tv = new TextView(UpdateRoutineActivity.this);
					tv.setText("Are you sure you want to delete this routine?");
					tv.setTextSize(18);
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(tv, pm);
					layout.setGravity(Gravity.CENTER);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateRoutineActivity.this);
					builder.setTitle("Confirm");
					builder.setView(layout);
					builder.setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The result arrives in this activity's onSuccess or onFailure, which
							// close the screen.
							myRoutinesModel.deletePostToRoutine(routineId, String.valueOf(routineNid), UpdateRoutineActivity.this);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
								
				 	builder.create().show();
				} else {
					Intent intent = new Intent(UpdateRoutineActivity.this, LoginActivity.class);
					intent.putExtra("flag", true);
					startActivity(intent);
				}
			}
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing discards any edits, because nothing is written here.
				onBackPressed();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		
	}

	@Override
	public void onSuccess(MapEntity result) {
		//Mark the routine as deleted locally
		ContentValues contentValues = new ContentValues();
		// The row is kept and flagged with deleted = 1 rather than removed, and only after the
		// delete call reports success.
		contentValues.put("deleted", 1);
		myRoutinesModel.updateRoutine(routineId, contentValues);
		
		//Back to parent activity when delete success
		onBackPressed();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	@Override
	public void onFailure(String errorMsg) {
		//Back to parent activity when delete failed
		onBackPressed();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}
}
