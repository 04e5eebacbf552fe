/*
 * Shows a drop-down popup listing the schedule repeat options from ScheduleModel and reports the
 * chosen one. The constructor inflates the layout, builds a full-width popup with a height taken
 * from resources, and fills the list. show positions the list and anchors the popup below a view.
 * Tapping a row marks it in the adapter, calls the OnSelection callback with its name and repeat
 * bits, and dismisses the popup.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.ScheduleRepeatAdapter;
import com.renleria.dev.fitfix.app.model.ScheduleModel;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

public class ScheduleRepeatWindow {
	
	private PopupWindow mPopWindow;
	private Context mContext;
	private OnSelection mOnSelectionCallback;
	private View mContentView;
	private ListView mRepeatView;
	private List<MapEntity> mDataList;
	private ScheduleRepeatAdapter mRepeatAdapter;
	
	public interface OnSelection {
		/**
		 * text comes from the row's name column and repeatBit from its value column.
		 */
		public void onSelect(String text, int repeatBit);
	}
	
	public ScheduleRepeatWindow(Context context) {
		this.mContext = context;
		//設置佈局
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = mInflater.inflate(R.layout.schedule_repeat, null);
		//打開PopWindow
		int popHeight = (int) mContext.getResources().getDimension(R.dimen.schedule_repeat_height);
		// The height comes from a dimension resource converted to pixels and truncated to int.
		mPopWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
		mPopWindow.setFocusable(true); 			// make popupwindow focusable
		mPopWindow.setOutsideTouchable(true);	// enable outside touch
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//init
		initViews();
	}
	
	public void setOnSelection(OnSelection callback) {
		this.mOnSelectionCallback = callback;
	}
	
	/**
	 * defaultValue is a list position, not a repeat bit value; the highlighted row in the adapter
	 * changes only on a click.
	 */
	public void show(View dropDown, int defaultValue) {
		// default selection value or selection will be set according to changed current value
		mRepeatView.setSelection(defaultValue);
		mPopWindow.showAsDropDown(dropDown, 0, 0);
	}
	
	public void close() {
		mPopWindow.dismiss();
	}
	
	public boolean isShown() {
		return mPopWindow.isShowing();
	}
	
	/**
	 * Public but already run by the constructor; calling it again builds a new adapter, which
	 * drops the marked selection.
	 */
	public void initViews() {
		mRepeatView = (ListView) mContentView.findViewById(R.id.schedule_repeat_list);
		mDataList = ScheduleModel.getRepeatList();
		mRepeatAdapter = new ScheduleRepeatAdapter(mContext, mDataList);
		mRepeatView.setAdapter(mRepeatAdapter);
		//init event listeners
		initEventListeners();
	}

	private void initEventListeners() {
		mRepeatView.setOnItemClickListener(new RepeatSelectListener());
	}
	
	private class RepeatSelectListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mDataList directly, the same list that backs the adapter.
			String text = mDataList.get(position).getString(ScheduleModel.col_name);
			int bits = mDataList.get(position).getInt(ScheduleModel.col_value);
			// mark the selected item in the adapter
			mRepeatAdapter.setSelectedItem(position);
			// The callback is optional; without it the row is still marked and the popup still
			// closes.
			if (null != mOnSelectionCallback) {
				mOnSelectionCallback.onSelect(text, bits);
			}
			close();
		}
	}
}
