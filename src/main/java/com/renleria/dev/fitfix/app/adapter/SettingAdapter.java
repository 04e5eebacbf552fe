package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.SettingModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the settings screen. Key 1 of a row is its view type (SettingModel.view_type_*), key 2
 * its title, key 3 the alert value and key 4 whether a detail row leads on.
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * signout comes from the logout row; alertsSettingChanged gets an alert row's title and new
     * value after it is stored.
     */
    public interface SettingCallback {
        public void signout();

        public void alertsSettingChanged(String type, boolean value);
    }

    private List<MapEntity> list = new ArrayList<MapEntity>();
    private Context mContext;
    private SettingCallback mCallback;

    // 图片加载器
    private AsyncImageLoader asyncImageLoader = null;

    public SettingAdapter(Context context, List<MapEntity> list, SettingCallback callback) {
        mContext = context;
        this.list = list;
        mCallback = callback;
        // A loaded avatar redraws the rows, which then read it from the cache.
        asyncImageLoader = new AsyncImageLoader(new AsyncImageLoader.IImageLoadCallback() {
            @Override
            public void success(ImageInfo imageInfo) {
                notifyDataSetChanged();
            }

            @Override
            public void fail(ImageInfo imageInfo) {
            }
        }, 1, 2);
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
     * getItemViewType returns the row's stored view type, so every stored type must lie in 0 to 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay below getViewTypeCount, or the list cannot recycle the row.
        return list.get(position).getInt(SettingModel.col_view_type);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MapEntity entity = list.get(position);
        // Any type other than title, profile or logout, alerts and detail rows alike, goes to
        // getSetView.
        switch (getItemViewType(position)) {
        case SettingModel.view_type_title:
            return getTitleView(entity, convertView);
        case SettingModel.view_type_profile:
            return getProfileView(convertView);
        case SettingModel.view_type_logout:
            return getLogoutView(convertView);
        default:
            return getSetView(entity, convertView);
        }
    }

    /**
     * The title view is looked up on each bind; the font is set only when inflated.
     */
    private View getTitleView(MapEntity entity, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_title, null);
            FontUtils.setBoldFont(mContext, convertView.findViewById(R.id.setting_item_title));
        }
        TextView title = (TextView) convertView.findViewById(R.id.setting_item_title);
        title.setText(entity.getString(SettingModel.col_title));
        return convertView;
    }

    /**
     * Names, email and avatar are read from Session on each bind, so a redraw shows current
     * values.
     */
    private View getProfileView(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_profile, null);
            FontUtils.setFont(mContext, convertView.findViewById(R.id.setting_item_profile_firstname),
                    convertView.findViewById(R.id.setting_item_profile_lastname),
                    convertView.findViewById(R.id.setting_item_profile_email));
        }
        ((TextView) convertView.findViewById(R.id.setting_item_profile_firstname)).setText(Session.getFirstName());
        ((TextView) convertView.findViewById(R.id.setting_item_profile_lastname)).setText(Session.getLastName());
        ((TextView) convertView.findViewById(R.id.setting_item_profile_email)).setText(Session.getEmail());

        ImageView avatar = (ImageView) convertView.findViewById(R.id.setting_item_profile_avatar);
        String avatarUrl = Session.getAvatarUrl();
        // An empty url skips both cache and load, leaving the default avatar.
        Bitmap bitmap = TextUtils.isEmpty(avatarUrl) ? null : asyncImageLoader.getBitmapFromCache(avatarUrl);
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        } else {
            // The default shows until the load succeeds and the redraw finds the bitmap in the
            // cache.
            avatar.setImageResource(R.drawable.default_avatar_round);
            if (!TextUtils.isEmpty(avatarUrl)) {
                asyncImageLoader.loadImage(new ImageInfo(avatarUrl, avatarUrl));
            }
        }
        return convertView;
    }

    /**
     * Alert rows show a toggle bound to their value; detail rows hide it and show the next arrow
     * when they lead on.
     */
    private View getSetView(MapEntity entity, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_set, null);
            FontUtils.setFont(mContext, convertView.findViewById(R.id.setting_item_set_title));
        }
        // The title doubles as the alert type passed to setAlertsValue and to the callback.
        final String title = entity.getString(SettingModel.col_title);
        ((TextView) convertView.findViewById(R.id.setting_item_set_title)).setText(title);
        ToggleButton button = (ToggleButton) convertView.findViewById(R.id.setting_item_set_button);
        ImageView next = (ImageView) convertView.findViewById(R.id.setting_item_set_next);
        // Row controls must not take focus, or item clicks on the row would not reach the list.
        button.setFocusable(false);
        // Cleared first so that binding a recycled row does not report a change.
        button.setOnCheckedChangeListener(null);
        if (entity.getInt(SettingModel.col_view_type) == SettingModel.view_type_alerts) {
            button.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);
            // Set while no listener is attached, so this does not store or report the value.
            button.setChecked(entity.getBool(SettingModel.col_setting_value));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stored before the callback runs, so the callback sees the new value.
                    SettingModel.setAlertsValue(title, isChecked);
                    mCallback.alertsSettingChanged(title, isChecked);
                }
            });
        } else {
            button.setVisibility(View.GONE);
            // Detail rows show the arrow only when key 4 says they lead on.
            next.setVisibility(entity.getBool(SettingModel.col_can_next) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    private View getLogoutView(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_logout, null);
            View logout = convertView.findViewById(R.id.setting_item_logout);
            FontUtils.setBoldFont(mContext, logout);
            // Set once at inflation, since the handler uses no row data and suits any recycled
            // logout row.
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.signout();
                }
            });
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
