/*
 * Holds the fixed list of schedule repeat options, built once when the class loads from two
 * parallel arrays. Each entry keeps its label under col_name and its int code under col_value, in
 * the order no repeat (0), daily (1), weekly (2), monthly (3).
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleModel extends BaseModel {

	public static final String name_no_repeat = "NO REPEAT" ;
	public static final String name_repeat_daily = "REPEAT DAILY" ;
	public static final String name_repeat_weekly = "REPEAT WEEKLY" ;
	public static final String name_repeat_monthly = "REPEAT MONTHLY" ;
	
	public static final int value_no_repeat = 0 ;
	public static final int value_repeat_daily = 1 ;
	public static final int value_repeat_weekly = 2 ;
	public static final int value_repeat_monthly = 3 ;
	
	public static final int col_name = 1;
	public static final int col_value = 2;

	/**
	 * getRepeatList returns this same list instance, so a change made by one caller is seen by
	 * every caller.
	 */
	private static final List<MapEntity> mRepeatList = new ArrayList<MapEntity>() ;
	static{
		String[] name = new String[]{
				name_no_repeat, name_repeat_daily, name_repeat_weekly, name_repeat_monthly
		};
		int[] value = new int[]{
				value_no_repeat, value_repeat_daily, value_repeat_weekly, value_repeat_monthly
		} ;
		
		// The name and value arrays are read at the same index, so they must keep the same length
		// and order.
		for(int i=0, count = value.length; i <count ; i++){
			MapEntity entity = new MapEntity() ;
			entity.setValue(col_name, name[i]);
			entity.setValue(col_value, value[i]);
			
			mRepeatList.add(entity);
		}
	}
	
	public static List<MapEntity> getRepeatList(){
		return mRepeatList;
	}
}
