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

/**
 * Lists search keyword suggestions. Each row is tagged with its ViewHolder, which click handlers
 * read the keyword from.
 */
public class SearchItemListAdapter extends BaseAdapter {

    private List<MapEntity> list = new ArrayList<MapEntity>();
    private Context mContext;

    public SearchItemListAdapter(Context c, List<MapEntity> list) {
        mContext = c;
        this.list = list;
    }

    /**
     * Does not redraw; callers must call notifyDataSetChanged after replacing the list.
     */
    public void setList(List<MapEntity> l) {
        this.list = l;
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
     * No holder field depends on the row, so recycled rows only need their text rebound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item_list_item, null);
            holder.search_item_text = (TextView) convertView.findViewById(R.id.search_item_text);
            FontUtils.setFont(mContext, holder.search_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Key 3 holds the search term.
        holder.search_item_text.setText(list.get(position).getString(3));
        return convertView;
    }

    /**
     * Public so click handlers outside this class can cast a row's tag and read the term.
     */
    public static class ViewHolder {
        public TextView search_item_text;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
