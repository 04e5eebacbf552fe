/*
 * Lists routines as rows of one text label and marks the row whose routine id matches a given id.
 * getView inflates a row only when no recycled view is given, keeping its label in a ViewHolder
 * tag. It then refreshes the text, ids and background from the MapEntity at that position. setList
 * swaps the backing list without notifying, so callers follow it with notifyDataSetChanged.
 */
package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class AddToRoutineListAdapter extends BaseAdapter {

	private List<MapEntity> list=new ArrayList<MapEntity>();
	private Context mContext;
	private String rid;

	public AddToRoutineListAdapter(Context c, List<MapEntity> list,String rid) {
		mContext = c;
		this.list=list;
		this.rid=rid;
	}

	public void setList(List<MapEntity> l){
		this.list=l;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.add_to_routine_item, null);

			holder.routine_name = (TextView) convertView
					.findViewById(R.id.routine_name);
			FontUtils.setFont(mContext, holder.routine_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Color and background are set on every call because a recycled row still carries the
		// values of the item it showed before.
		holder.routine_name.setTextColor(convertView.getResources().getColor(R.color.black));

		// Field 5 supplies the label, while fields 6 and 0 are read as ints and kept on the holder
		// as strings.
		holder.routine_name.setText((String)list.get(position).getValue(5));
		
		holder.routineNid=String.valueOf(list.get(position).getInt(6));
		holder.routineId=String.valueOf(list.get(position).getInt(0));
		// Field 0 is compared here as a string against rid; a null rid never matches, and a null
		// field 0 would throw.
		if(list.get(position).getString(0).equals(rid)){
			holder.routine_name.setBackgroundResource(R.drawable.button_view_workout_check_on);
		}else{
			holder.routine_name.setBackgroundResource(R.drawable.button_add_rountine_selector);

		}
		return convertView;
	}

	public static class ViewHolder {
		 public TextView routine_name;
		 public String routineId;
		 public String routineNid;
	
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

	
}
