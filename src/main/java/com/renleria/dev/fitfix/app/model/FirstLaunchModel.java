/*
 * Column indexes for storing first-launch page fields in a MapEntity: background image, icon,
 * title and description.
 */
package com.renleria.dev.fitfix.app.model;

public class FirstLaunchModel extends BaseModel {
	public static final int COL_BG_IMAGE = 1;
	public static final int COL_ICON = 2;
	public static final int COL_TITLE = 3;
	public static final int COL_DESCRIPTION = 4;
}
