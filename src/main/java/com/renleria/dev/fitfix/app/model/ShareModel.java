/*
 * Builds two share menus once, when the class loads, from three parallel arrays of labels,
 * drawable icons and ids. Each entry is a map holding an icon, a label and an id. getItems leaves
 * out Save Photo and getItemsForSlide leaves out Open in Browser, so each list holds six of the
 * seven entries, and the other five maps are the same objects in both lists.
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.fitfix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareModel {

	public static final String COL_ICON = "icon";
	public static final String COL_LABEL = "label";
	public static final String COL_ID = "id";

	/**
	 * The ids don't follow array position: Google+ is 7 but sits fourth. Match entries by COL_ID,
	 * not by index.
	 */
	public static final int ID_MAIL = 1;
	public static final int ID_FACEBOOK = 2 ;
	public static final int ID_TWITTER = 3 ;
	public static final int ID_GOOGLE_PLUS = 7 ;
	public static final int ID_PINTEREST = 4 ;
	public static final int ID_BROWSERS = 5 ;
	public static final int ID_SAVEPHOTO = 6 ;

	private static final String[] mShareLabels = new String[] { "Mail", "Facebook" ,
																"Twitter" , "Google+" , 
																"Pinterest", "Open in Browser", "Save Photo" };

	private static final int[] mIcons = new int[] { 	R.drawable.icon_email,
														R.drawable.icon_facebook,
														R.drawable.icon_twitter,
														R.drawable.icon_google,
														R.drawable.icon_pinterest,
														R.drawable.icon_browser,
														R.drawable.icon_photos, };
	
	private static final int[] mIds = new int[] { ID_MAIL, 
													ID_FACEBOOK,
													ID_TWITTER,
													ID_GOOGLE_PLUS,
													ID_PINTEREST,
													ID_BROWSERS,
													ID_SAVEPHOTO, };

	private static List<Map<String, Object>> mItemsList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mItemsListForSlide = new ArrayList<Map<String, Object>>();
	
	static {
		// mShareLabels sets the loop length, so mIcons and mIds need at least as many elements, in
		// the same order.
		for (int i = 0; i < mShareLabels.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(COL_ICON, mIcons[i]);
			item.put(COL_LABEL, mShareLabels[i]);
			item.put(COL_ID, mIds[i]);
			
			if(ID_BROWSERS != mIds[i] ) {mItemsListForSlide.add(item);}	
			if(ID_SAVEPHOTO != mIds[i]) {mItemsList.add(item);}
		}
	}

	public static List<Map<String, Object>> getItems() {
		return mItemsList;
	}
	
	public static List<Map<String, Object>> getItemsForSlide() {
		return mItemsListForSlide;
	}

}
