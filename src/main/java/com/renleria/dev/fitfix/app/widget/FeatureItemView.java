/*
 * A single featured-list cell that inflates the item layout, applies the app font and fills its
 * views from a MapEntity. setMapEntity needs both listeners set first: it passes the image URL to
 * the image-load listener at once, and the touch handler it installs builds a DetailFragment from
 * the item's type and nid and passes it to the forward listener on release. Entity keys used: 3
 * for the upper-cased label text, 12 for the description, 7 for the image URL, 8 for the nid and
 * 13 for the type, where "video" shows the play button.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.view.CanBackFragment;
import com.renleria.dev.fitfix.app.view.DetailFragment;
import com.renleria.dev.framework.model.MapEntity;

public class FeatureItemView extends LinearLayout {
    /**
     * type and nid are stored by the last setMapEntity and read when a touch ends, to build the
     * detail fragment's arguments.
     */
    public String type;
    public String nid;
    public ImageView featured_list_view_image;

    public TextView featrued_item_type;

    public TextView featrued_item_decription;


    public ImageView featured_list_view_image_button;

    public View featured_list_view_coverd_view;

    /**
     * The XML constructor inflates nothing, so the child view fields stay null and setMapEntity
     * cannot be used on views created this way.
     */
    public FeatureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureItemView(Context context) {
        super(context);
        RelativeLayout contentView;
        // Inflated with no parent and then added as this layout's only child.
        contentView = (RelativeLayout) inflate(getContext(),
                R.layout.featured_list_item, null);
        featured_list_view_image = (ImageView) contentView
                .findViewById(R.id.featured_list_view_image);
        featrued_item_type = (TextView) contentView
                .findViewById(R.id.featrued_item_type);
        featrued_item_decription = (TextView) contentView
                .findViewById(R.id.featrued_item_decription);
        featured_list_view_image_button = (ImageView) contentView
                .findViewById(R.id.featured_list_view_image_button);
        featured_list_view_coverd_view = contentView
                .findViewById(R.id.featured_list_view_coverd_view);


        FontUtils.setFont(context, featrued_item_type);
        FontUtils.setFont(context, featrued_item_decription);
        this.addView(contentView);


    }

    /**
     * Called from setMapEntity with each item's image URL, so it must be set before setMapEntity.
     */
    ImageLoad imageLoad = null;

    public interface ImageLoad {
        public void imageLoad(FeatureItemView view, String imageUrlString);
    }

    public void setImageLoadListener(ImageLoad imageLoad) {
        this.imageLoad = imageLoad;
    }

    /**
     * Receives the detail fragment built on ACTION_UP.
     */
    Forward2OtherFragment forward = null;

    public interface Forward2OtherFragment {
        public void forward(CanBackFragment detailFragment);
    }

    public void setForwardListener(
            Forward2OtherFragment forward2OtherFragment) {
        this.forward = forward2OtherFragment;

    }


    public void setMapEntity(MapEntity mapEntity) {
        // toUpperCase throws if the entity has no value under the key.
        featrued_item_type.setText(mapEntity.getString(13)
                .toUpperCase());
        featrued_item_type.setText(mapEntity.getString(3)
                .toUpperCase());
        featrued_item_decription.setText(mapEntity
                .getString(12));
        String url = mapEntity.getString(7);
        type = mapEntity.getString(13);
        // Image loading is left to the listener, which receives this view to put the image into.
        imageLoad.imageLoad(this, url);
        // Exact, case-sensitive match; any other type hides the play button.
        if (mapEntity.getString(13).equals("video")) {
            featured_list_view_image_button.setVisibility(VISIBLE);
        } else {
            featured_list_view_image_button.setVisibility(GONE);
        }
        nid = mapEntity.getString(8);
        // Highlights the item while pressed and opens its detail on release
        OnTouchListener mytouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    featured_list_view_image_button.setSelected(true);
                    featured_list_view_coverd_view.setSelected(true);
                }
                // A cancelled gesture, such as one taken over by a scrolling parent, clears the
                // highlight without opening anything.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    featured_list_view_image_button.setSelected(false);
                    featured_list_view_coverd_view.setSelected(false);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    featured_list_view_image_button.setSelected(false);
                    featured_list_view_coverd_view.setSelected(false);
                    CanBackFragment detailFragment = DetailFragment
                            .newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    bundle.putString("nid", nid);
                    detailFragment.setArguments(bundle);
                    forward.forward(detailFragment);
                }
                // Consumes every event so this view receives the rest of the gesture through
                // ACTION_UP.
                return true;
            }
        };
        setOnTouchListener(mytouchListener);
    }

    public ImageView getFeatured_list_view_image() {
        return featured_list_view_image;
    }

    public void setFeatured_list_view_image(
            ImageView featured_list_view_image) {
        this.featured_list_view_image = featured_list_view_image;
    }

}
