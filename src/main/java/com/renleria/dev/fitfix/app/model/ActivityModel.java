/*
 * Records in a local activity table when items were viewed and reads the list back. recordActivity
 * updates the time on an existing row for the nid or inserts a new row. getActivityList returns
 * the stored rows, or an empty list on a database error.
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.fitfix.app.dao.local.ActivityLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityModel extends BaseModel {

	public static String ACTIVITY_HEADING_GUIDE = "GUIDE";
	
	public static String ACTIVITY_HEADING_VIDEO = "VIDEO";
	
	public static String LAST_VIEWED_TIME = "Last viewed ";
	
	private ActivityLocalDao activityLocalDao;
	
	public ActivityModel(){
		activityLocalDao = new ActivityLocalDao();
	}
	
	/**
	 * Updates the stored time of an existing activity for nid, or inserts a new one.
	 */
	public void recordActivity(String nid){
		int count = activityLocalDao.getActivityItemCount(nid);
		// An existing row only has its time refreshed, so an nid never gets a second row through
		// this method.
		if(count >0){
			activityLocalDao.updateActivityItemTime(nid);
			return;
		} else {
			MapEntity activityMap = new MapEntity();
			try {
				// Columns are filled by numeric index: column 2 gets the current time in
				// milliseconds, column 5 the nid, and the others 0.
				activityMap.setValue(1, 0);
				activityMap.setValue(3, 0);
				activityMap.setValue(6, 0);
				activityMap.setValue(2, new Date().getTime());
				activityMap.setValue(4, 0);
				activityMap.setValue(5, nid);
				activityLocalDao.insertActivity(activityMap);
			} catch (DBException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	public List<MapEntity> getActivityList(){
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		try {
			// On DBException, the empty list created above is returned.
			entitys = activityLocalDao.selectActivities();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entitys;
	}
	
}
