/*
 * Shows the time filters for one category and returns the chosen one to the calling screen.
 * onCreate reads the "categoryType" and "time" extras, builds one row per filter for the adapter,
 * and wires two exits. Tapping a row returns the text of that row's time_id view as the "minute"
 * extra with RESULT_OK. The close icon returns RESULT_CANCELED with no extra.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.FilterTimeListAdapter;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.CategoryUtils;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterByTimeActivity extends Activity {

	private ListView filter_by_time_listview;
	private FilterTimeListAdapter adapter;
	private String categoryType;
	private String time;
	private ImageView filter_by_time_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filter_by_time);
		// initData must run before initComponent, because getData lowercases categoryType and the
		// adapter is built with time; in the other order both would still be null.
		this.initData();
		this.initComponent();
		this.initListener();
	}

	/**
	 * Read the category type and the selected time from the intent extras
	 */
	private void initData() {
		// Precondition: the caller must start this activity with extras holding "categoryType", or
		// the reads below and the lowercasing in getData fail.
		Bundle bundle = this.getIntent().getExtras();
		this.categoryType = bundle.getString("categoryType");
		this.time = bundle.getString("time");
	}

	private void initComponent() {
		filter_by_time_listview = (ListView) this
				.findViewById(R.id.filter_by_time_listview);
		adapter = new FilterTimeListAdapter(this, getData(), time);
		filter_by_time_listview.setAdapter(adapter);
		filter_by_time_close = (ImageView) this
				.findViewById(R.id.filter_by_time_close);
	}

	/**
	 * Initialize data
	 * 
	 * @return the filter rows, starting with an "ALL" entry
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		// The category is lowercased before the lookup, so "Yoga" and "yoga" ask for the same
		// filter list.
		List<MapEntity> entities = CategoryUtils
				.getFilterList(categoryType.toLowerCase());
		Map<String, Object> mapRoot = new HashMap<String, Object>();
		// The first row always exists and carries an empty time value, so the list shows "ALL"
		// even when the category has no filters.
		mapRoot.put("title", "ALL");
		mapRoot.put("time", "");
		maps.add(mapRoot);
		for (MapEntity entity : entities) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", entity.getValue(CategoryUtils.FILTER_DISPLAY_NAME));
			map.put("time", entity.getValue(CategoryUtils.FILTER_NAME));
			maps.add(map);
		}
		return maps;
	}

	private void initListener() {
		filter_by_time_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TextView time_id = (TextView) v.findViewById(R.id.time_id);
						// toString() never yields null here, so every row tap takes the RESULT_OK
						// branch of finishThisActivity, including the "ALL" row.
						String time = time_id.getText().toString();
						finishThisActivity(time);
					}

				});
		filter_by_time_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishThisActivity(null);
			}
		});
	}

	private void finishThisActivity(String time) {
		// The intent only carries the result back through setResult; nothing is started with it.
		Intent intent = new Intent(FilterByTimeActivity.this, WorkoutCategoryListFragment.class);
		if (time != null) {
			intent.putExtra("minute", time);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		FilterByTimeActivity.this.finish();
		AnimUtils.bottomToTop(FilterByTimeActivity.this);
	}
}
