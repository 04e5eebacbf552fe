/*
 * One page of the first-launch intro, built from a MapEntity whose FirstLaunchModel columns give
 * drawable resource ids for the background and icon, plus the title and description text. The
 * title gets the bold app font and the description the regular one.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.FirstLaunchModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.model.MapEntity;

public class FirstLaunchPageView extends RelativeLayout {
    public ImageView mBgImage;
    public ImageView mIcon;
    public TextView mTitle;
    public TextView mDescription;
    private MapEntity mData;

    /**
     * This constructor inflates nothing and leaves every view field null.
     */
    public FirstLaunchPageView(Context context){
        super(context);
    }

   public FirstLaunchPageView(Context context, MapEntity data){
        super(context);
        // attachToRoot true inflates the layout straight into this view, so the following
        // findViewById calls search it.
        LayoutInflater.from(context).inflate(R.layout.first_launch_page, this, true);

        mBgImage = (ImageView)findViewById(R.id.first_launch_page_bg_image);
        mIcon = (ImageView)findViewById(R.id.first_launch_page_icon);
        mTitle = (TextView)findViewById(R.id.first_launch_page_title);
        mDescription = (TextView)findViewById(R.id.first_launch_page_des);

        FontUtils.setBoldFont(context, mTitle);
        FontUtils.setFont(context, mDescription);

        mData = data;
        // getInt values are passed to setImageResource, so these columns must hold valid drawable
        // resource ids.
        mBgImage.setImageResource(mData.getInt(FirstLaunchModel.COL_BG_IMAGE));
        mIcon.setImageResource(mData.getInt(FirstLaunchModel.COL_ICON));
        mTitle.setText(mData.getString(FirstLaunchModel.COL_TITLE));
        mDescription.setText(mData.getString(FirstLaunchModel.COL_DESCRIPTION));
    }
}
