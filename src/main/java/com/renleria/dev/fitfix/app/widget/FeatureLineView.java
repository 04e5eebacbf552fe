/*
 * One row of the featured list: a horizontal layout holding one FeatureItemView in portrait or two
 * in landscape, each given an equal share of the width by weight. setMapEntity fills the first
 * item from the first entity, and the second item from the second entity only when exactly two are
 * passed.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renleria.dev.framework.model.MapEntity;

public class FeatureLineView extends LinearLayout {
    private FeatureItemView firstView;
    private FeatureItemView secondView;

    public FeatureLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureLineView(Context context, boolean isPortrait) {
        super(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the row equally; the same params are reused for each item
        // added.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0f);

        linearLayout.setLayoutParams(param);

        FeatureItemView view1 = new FeatureItemView(context);
        linearLayout.addView(view1, param);
        firstView = view1;

        // Landscape shows two items per line
        if (!isPortrait) {
            FeatureItemView view2 = new FeatureItemView(context);
            linearLayout.addView(view2, param);
            // In portrait secondView stays null.
            secondView = view2;
        }
        this.addView(linearLayout);
    }

    /**
     * An empty call does nothing; with three or more entities only the first item is filled,
     * because the second is filled only when the length is exactly 2.
     */
    public void setMapEntity(MapEntity... mapEntity) {
        if (mapEntity.length > 0) {

            firstView.setMapEntity(mapEntity[0]);
            if (mapEntity.length == 2) {

                secondView.setMapEntity(mapEntity[1]);
            }
        }
    }

    public FeatureItemView getFirstView() {
        return firstView;
    }

    public void setFirstView(FeatureItemView firstView) {
        this.firstView = firstView;
    }

    public FeatureItemView getSecondView() {
        return secondView;
    }

    public void setSecondView(FeatureItemView secondView) {
        this.secondView = secondView;
    }


}
