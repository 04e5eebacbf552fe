package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;

import java.util.List;
import java.util.Map;

/**
 * Lists the time filters of a category. Each row keeps its time in time_id, which the click
 * handler returns; the row whose time is the selected one ("" for ALL) is marked.
 */
public class FilterTimeListAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context mContext;
    private String selectedTime;

    public FilterTimeListAdapter(Context c, List<Map<String, Object>> list, String selectedTime) {
        mContext = c;
        this.list = list;
        this.selectedTime = selectedTime;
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

    /**
     * Every branch below resets the row fully, since a recycled row still shows the text and
     * colour of the row it last held.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_by_time_item, null);
            holder.time_name = (TextView) convertView.findViewById(R.id.time_name);
            holder.time_id = (TextView) convertView.findViewById(R.id.time_id);
            // kept to restore the layout's colours on unselected rows
            holder.defaultColors = holder.time_name.getTextColors();
            FontUtils.setBoldFont(mContext, holder.time_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> row = list.get(position);
        // A row without "time" gets the string "null" here, so it matches only a selectedTime of
        // "null".
        String time = String.valueOf(row.get("time"));
        holder.time_name.setText(String.valueOf(row.get("title")));
        holder.time_id.setText(time);
        // Both branches set the colour; without the else a recycled row would keep the marked
        // colour.
        if (time.equals(selectedTime)) {
            holder.time_name.setTextColor(convertView.getResources().getColor(R.color.menu_check));
        } else {
            holder.time_name.setTextColor(holder.defaultColors);
        }
        return convertView;
    }

    static class ViewHolder {
        ColorStateList defaultColors;
        TextView time_name;
        TextView time_id;
    }
}
