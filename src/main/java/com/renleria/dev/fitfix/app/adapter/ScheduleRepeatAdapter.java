package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.ScheduleModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the repeat choices of a schedule (key 1 label, key 2 value) and marks the selected one.
 */
public class ScheduleRepeatAdapter extends BaseAdapter {

    private List<MapEntity> list = new ArrayList<MapEntity>();
    private Context mContext;
    /**
     * A list position, 0 by default, so the first row is marked until another is chosen.
     */
    private int selectedItem = 0;

    public ScheduleRepeatAdapter(Context c, List<MapEntity> list) {
        mContext = c;
        this.list = list;
    }

    /**
     * Redraws the rows so the mark moves; a position outside the list marks no row.
     */
    public void setSelectedItem(int position) {
        this.selectedItem = position;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_repeat_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // kept to restore the layout's colours on unselected rows
            holder.defaultColors = holder.title.getTextColors();
            // The font is set only when a row is inflated; recycled rows keep it.
            FontUtils.setFont(mContext, holder.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(list.get(position).getString(ScheduleModel.col_name));
        // Both branches set the colour, since a recycled row keeps the colour of the row it last
        // showed.
        if (position == selectedItem) {
            holder.title.setTextColor(convertView.getResources().getColor(R.color.menu_check));
        } else {
            holder.title.setTextColor(holder.defaultColors);
        }
        return convertView;
    }

    static class ViewHolder {
        ColorStateList defaultColors;
        TextView title;
    }
}
