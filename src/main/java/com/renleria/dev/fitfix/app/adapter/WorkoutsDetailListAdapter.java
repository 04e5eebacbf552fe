package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.CategoryUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subcategories of a workout category: key 1 name, 2 display name, 3 drawable id and 4
 * workout count.
 */
public class WorkoutsDetailListAdapter extends BaseAdapter {

    private List<MapEntity> list = new ArrayList<MapEntity>();
    private Context mContext;

    public WorkoutsDetailListAdapter(Context c, List<MapEntity> list) {
        mContext = c;
        this.list = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.workouts_detail_list_item, null);
            holder.workout_image = (ImageView) convertView.findViewById(R.id.workout_image);
            holder.workout_name = (TextView) convertView.findViewById(R.id.workout_name);
            holder.workout_number = (TextView) convertView.findViewById(R.id.workout_number);
            // Fonts are set only when a row is inflated; recycled rows keep them.
            FontUtils.setBoldFont(mContext, holder.workout_name);
            FontUtils.setFont(mContext, holder.workout_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MapEntity entity = list.get(position);
        // Key 3 must be a drawable resource id; 0 clears the background left by a recycled row.
        holder.workout_image.setBackgroundResource(entity.getInt(CategoryUtils.SUB_IMG));
        holder.workout_name.setText(entity.getString(CategoryUtils.SUB_DISPLAY_NAME).toUpperCase());
        // A count of 12 reads "12 WORKOUTS".
        holder.workout_number.setText(entity.getString(CategoryUtils.SUB_COUNT) + " WORKOUTS");
        return convertView;
    }

    static class ViewHolder {
        ImageView workout_image;
        TextView workout_name;
        TextView workout_number;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
