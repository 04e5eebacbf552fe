/*
 * Keeps a local count of how often each search term is used, and looks up past terms and the
 * workouts that match a keyword. recordSearchItem chooses between updating the term's row and
 * inserting a new one, based on the count SearchItemLocalDao reports. Both paths store count + 1.
 */
package com.renleria.dev.fitfix.app.model;

import android.content.ContentValues;
import android.util.Log;

import com.renleria.dev.fitfix.app.dao.local.SearchItemLocalDao;
import com.renleria.dev.fitfix.app.dao.local.WorkoutLocalDao;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchItemModel extends BaseModel {

	private static final String TAG = "SearchItemModel";
	private SearchItemLocalDao localSearchItemDao;
	private WorkoutLocalDao workoutLocalDao;

	public SearchItemModel(){
		localSearchItemDao = new SearchItemLocalDao();
		workoutLocalDao = new WorkoutLocalDao();
	}

	public void recordSearchItem(String keyWord){
		int count = localSearchItemDao.getSearchItemCount(keyWord);
		// A count of 0 or more is treated as an existing row; for example, a reported 4 rewrites
		// that row's count to 5. A negative count goes to insertSearchItem.
		if(count >= 0){//update
			updateSearchItemCount(keyWord, count);
		}else{//insert
			insertSearchItem(keyWord, count);	
		}
	}
	
	public void insertSearchItem(String keyWord, int count) {
		MapEntity entity = new MapEntity();
		// The keyword is stored under key 3 and the incremented count under key 1.
		entity.setValue(3, keyWord);
		entity.setValue(1, count + 1);
		try {
			localSearchItemDao.insertSearchItems(entity);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	public void updateSearchItemCount(String keyWord, int count){
		ContentValues contentValues = new ContentValues();
		contentValues.put("count", count + 1);

		String[] params = {keyWord};
		try {
			// Updates every SearchItem row whose searchTerm equals the keyword. The keyword is
			// bound as an argument.
			localSearchItemDao.update("SearchItem", contentValues, "searchTerm = ? ", params);
		} catch (DBException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "update-----" + contentValues.toString());
	}
	
	public List<MapEntity> getSearchItemsList(String keyWord){
		List<MapEntity> entitys = new ArrayList<MapEntity>();
		try {
			entitys = localSearchItemDao.getSearchItemsList(keyWord);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return entitys;
	}
	
	public List<MapEntity> selectWorkOutsByKeyWord(String keyWord) {
		return workoutLocalDao.selectWorkOutsByKeyWord(keyWord);
	}
}
