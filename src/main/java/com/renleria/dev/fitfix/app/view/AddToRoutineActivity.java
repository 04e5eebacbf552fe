/*
 * Lets the user put the post whose id comes in the "nid" extra into one of their routines, or
 * create a new routine for it. initData looks up the routine that already holds the post, and a
 * background QueryAsyncTask loads the user's routines into the list. Tapping a row adds the post
 * when that lookup came back empty and otherwise moves it from its current routine. The model
 * reports back through onSuccess and onFailure, both of which finish the screen.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.AddToRoutineListAdapter;
import com.renleria.dev.fitfix.app.fetcher.DataFetcherCallback;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class AddToRoutineActivity extends Activity implements DataFetcherCallback<MapEntity> {
	
	private ListView mListView;
	private AddToRoutineListAdapter addToRoutineListAdapter;
	private MyRoutinesModel myRoutinesModel;
	private List<MapEntity> lists;
	private ImageView menu_close;
	private Button button_create;
	private EditText new_routine_name;
	private String nid;
	private MapEntity routine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_routine);
		
		initData();
		initComponent();
		initListener();
	}

	private void initData() {
		myRoutinesModel = new MyRoutinesModel();
		lists = new ArrayList<MapEntity>();
		// The launching Intent must carry extras that include "nid"; with no extras at all,
		// getExtras returns null and this line throws.
		nid = getIntent().getExtras().getString("nid");
		routine = myRoutinesModel.selectRoutine4Workout(nid);
	}
	
	private void initComponent() {
		menu_close = (ImageView) findViewById(R.id.menu_close);
		button_create = (Button) findViewById(R.id.button_create);
		new_routine_name = (EditText) findViewById(R.id.new_routine_name);
		mListView = (ListView) findViewById(R.id.routines_listview);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.requestFocus();
		// The adapter receives index 0 of the routine that holds the post, or "" when the lookup
		// returned null.
		addToRoutineListAdapter = new AddToRoutineListAdapter(this, lists, routine == null ? "" : routine.getString(0));
		
		//FETCH DATA
		QueryAsyncTask task = new QueryAsyncTask();
		// Loading runs off the UI thread, and the adapter is attached to the list only in
		// onPostExecute.
		task.execute();
	}

	private void initListener() {
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ViewHolder supplies the target routine's name, routineNid and
				// routineId for the model calls below.
				AddToRoutineListAdapter.ViewHolder holder = (AddToRoutineListAdapter.ViewHolder)view.getTag();
				
				// If selectRoutine4Workout returned null, this throws; only an empty entity means
				// "not in any routine".
				if(routine.isEmpty()){
					//ADD TO ROUTINE
					myRoutinesModel.movePostToRoutine(holder.routine_name.getText().toString(), nid, holder.routineNid, Long.valueOf(holder.routineId), AddToRoutineActivity.this);
				}
				else {
					//MOVE TO ROUTINE
					myRoutinesModel.removePostFromRoutine(holder.routine_name.getText().toString(), nid, routine.getString(6), routine.getString(0), holder.routineNid, Long.valueOf(holder.routineId) ,AddToRoutineActivity.this);
				}
				// The screen closes right after the request is issued, without waiting for the
				// model's callback.
				AddToRoutineActivity.this.onBackPressed();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		
		menu_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddToRoutineActivity.this.onBackPressed();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		
		button_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Creates a routine named from the text field for this post; the model answers
				// through onSuccess or onFailure.
				myRoutinesModel.addRoutine(new_routine_name.getText().toString(), AddToRoutineActivity.this, String.valueOf(nid), 2);
			}
		});
	}
	
	private List<MapEntity> fetchRoutinesData(){
		return myRoutinesModel.getRoutines(String.valueOf(Session.getUid()));
	}

	/**
	 * Failure and success are handled alike: the screen simply closes.
	 */
	@Override
	public void onFailure(String errorMsg) {
		finish();
	}

	@Override
	public void onSuccess(MapEntity result) {
		finish();
	}
	
	public class QueryAsyncTask extends AsyncTask<String, Integer, List<MapEntity>>{

		@Override
		protected List<MapEntity> doInBackground(String... params) {
			return fetchRoutinesData();
		}

		@Override
		protected void onPostExecute(List<MapEntity> result) {
			lists.clear();
			lists.addAll(result);
			
			addToRoutineListAdapter.setList(lists);
			addToRoutineListAdapter.notifyDataSetChanged();
			
			// The list shows no rows until this first load completes.
			mListView.setAdapter(addToRoutineListAdapter);
		}
	}
	
}
