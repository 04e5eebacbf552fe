/*
 * Lays out one row of routine tiles: two tiles when portrait, three otherwise, and the first may
 * be the create tile. All tiles share one layout params object with width 0 and weight 1, so they
 * split the row width evenly. setMapEntity forwards records to the tiles by position.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renleria.dev.framework.model.MapEntity;

public class RoutineLineView extends LinearLayout{
	
	private RoutineItemView firstView;
	private RoutineItemView secondView;
	private RoutineItemView thirdView;

	public RoutineLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public RoutineLineView(Context context, boolean isFirst, boolean isPortrait) {
		super(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1.0 gives each tile an equal share of the row; the margins are 10
		// on every side.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f
				);
		layoutParams.setMargins(10, 10, 10, 10);
		linearLayout.setLayoutParams(layoutParams);
		
		RoutineItemView routineItem = new RoutineItemView(context, isFirst);
		linearLayout.addView(routineItem, layoutParams);
		this.firstView = routineItem;
		RoutineItemView routineItemSecond = new RoutineItemView(context, false);
		linearLayout.addView(routineItemSecond, layoutParams);
		this.secondView = routineItemSecond;
		// The third tile exists only when not portrait; otherwise getThirdView returns null.
		if(!isPortrait){
			RoutineItemView routineItemThird = new RoutineItemView(context, false);
			linearLayout.addView(routineItemThird, layoutParams);
			this.thirdView = routineItemThird;
		}
		addView(linearLayout);
	}
	
	/**
	 * Passing any entities requires at least two. A third is bound only when exactly three are
	 * given, which needs a row built with isPortrait false. Zero entities leave the tiles
	 * untouched.
	 */
	public void setMapEntity(MapEntity...entities){
		if(entities.length > 0){
			this.firstView.setMapEntity(entities[0]);
			this.secondView.setMapEntity(entities[1]);
			if(entities.length == 3){
				this.thirdView.setMapEntity(entities[2]);
			}
		}
	}

	public RoutineItemView getFirstView() {
		return firstView;
	}

	public void setFirstView(RoutineItemView firstView) {
		this.firstView = firstView;
	}

	public RoutineItemView getSecondView() {
		return secondView;
	}

	public void setSecondView(RoutineItemView secondView) {
		this.secondView = secondView;
	}

	public RoutineItemView getThirdView() {
		return thirdView;
	}

	public void setThirdView(RoutineItemView thirdView) {
		this.thirdView = thirdView;
	}
	
}
