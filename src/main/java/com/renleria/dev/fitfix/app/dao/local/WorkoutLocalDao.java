/*
 * Stores workouts in the Workout table and assembles them with their related records.
 * insertWorkout writes the image, video, gallery and tag entities found under keys 100 to 103
 * through the other DAOs, then writes the Workout row, and skips nids already present. The select
 * methods read columns 0 to 14 into keys 0 to 14 and call selectWorkoutRelations to attach related
 * entities under the same keys 100 to 103. selectWorkouts and selectWorkoutByNid return workouts
 * bare, while the tag, keyword and list-view queries wrap each one through initData (key 2 empty,
 * key 100 the workout).
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class WorkoutLocalDao extends BaseLocalDao {

	private  static final String TAG = "WorkoutLocalDao";

	/**
	 * Child DAOs are created with each instance and handle the related tables on insert and
	 * select.
	 */
	private ImageLocalDao imageDao = new ImageLocalDao();
	private VideoLocalDao videoDao = new VideoLocalDao();
	private GalleryLocalDao galleryDao = new GalleryLocalDao();
	private TagLocalDao tagDao = new TagLocalDao();

	/**
	 * Workout 表格插入
	 * @param workoutEntity
	 * @throws DBException
	 */
	public void insertWorkout(MapEntity workoutEntity) throws DBException {
		// Key 6 is the nid. A workout that is already stored is skipped entirely, including its
		// related records.
		if ( !isExist(workoutEntity.getString(6)) ) {
			ContentValues values = new ContentValues();
			values.put("authorUid", workoutEntity.getString(1));
			values.put("body", workoutEntity.getString(2));
			values.put("channel", workoutEntity.getString(3));
			values.put("date", workoutEntity.getInt(4));
			values.put("heading", workoutEntity.getString(5));
			values.put("nid", workoutEntity.getString(6));
			values.put("site", workoutEntity.getString(7));
			values.put("summary", workoutEntity.getString(8));
			// 同步标志
			values.put("sync", 1);
			values.put("syncStatus", 1);
			values.put("title", workoutEntity.getString(11));
			values.put("type", workoutEntity.getString(12));
			values.put("url", workoutEntity.getString(13));

			// Related records are written before the Workout row, so if one of them throws, no
			// Workout row is stored and a later call passes the isExist check again.
			if ( workoutEntity.containsKey(100) ) {
				//图片
				 MapEntity imageEntity = (MapEntity) workoutEntity.getValue(100);
				 imageDao.insertImage(imageEntity);
			}
			if(workoutEntity.containsKey(101)){
				//视频
				MapEntity videoEntity = (MapEntity) workoutEntity.getValue(101);
				 videoDao.insertVideo(videoEntity);
			}
			if(workoutEntity.containsKey(102)){
				//相册
				MapEntity galleryEntity = (MapEntity)workoutEntity.getValue(102); 
				galleryDao.insertGallery(galleryEntity);

			}
			// Key 103 holds a list of tag entities, unlike keys 100 to 102, which each hold one
			// entity.
			if(workoutEntity.containsKey(103)){
				List<MapEntity> tagEntityList =( List<MapEntity>) workoutEntity.getValue(103);
				tagDao.insertTags(tagEntityList);
			}
			insert("Workout", values);
		}
			
	}
	
	public void insertWorkouts(List<MapEntity> workoutList) throws DBException {
		// Workouts are inserted one at a time; the first DBException stops the loop and leaves the
		// earlier ones stored.
		for ( MapEntity workoutEntity : workoutList ) {
			insertWorkout(workoutEntity);
		}
	}


	public Boolean isExist(String nid) throws DBException {
		Cursor c = query("Workout", "nid",  nid);
		// True when at least one row matches.
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}
	
	/**
	 * 根据过滤条件查询
	 * @param tagNids
	 * @return
	 */
	public MapEntity selectWorkOutsByTags(List<String> tagNids) {
		MapEntity typeEntity = new MapEntity(); 
		List<MapEntity> allList = new ArrayList<MapEntity>();
		List<MapEntity> videoList = new ArrayList<MapEntity>();
		List<MapEntity> otherList = new ArrayList<MapEntity>();
		//标签不为空时按 nid 查询
		StringBuffer sb=new StringBuffer();
		// With no nids no query runs, and all three lists come back empty.
		if(!tagNids.isEmpty()){
			for ( String nid : tagNids ) {
				sb.append(nid + ",");
			}
			// The nids are spliced into the SQL text rather than bound: ["12","34"] gives "nid in
			// (12,34)", and the substring drops the trailing comma.
			String sql = "select * from Workout where nid" +
					" in (" +sb.toString().substring(0,sb.length()-1) +") order by date desc";
			try {
				Cursor c = querySql(sql);
				if(c.moveToFirst()){
					
					do {
						MapEntity workout = new MapEntity();
						initData(c,workout);
						// initData puts the workout under key 100 of the wrapper, and the
						// workout's key 12 is its type. "video" rows go to videoList and the rest
						// to otherList, while allList gets every row, newest first.
						if ( workout.getMapEntity(100).getString(12).equals("video") ) {
							videoList.add(workout);
						} else {
							otherList.add(workout);
						}
						allList.add(workout); 
					} while (c.moveToNext());
				}
				c.close();
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		// Result keys are 1 for all rows, 2 for video rows and 3 for the others. After a
		// DBException is printed, the lists are returned as filled so far.
		typeEntity.setValue(1, allList);
		typeEntity.setValue(2, videoList);
		typeEntity.setValue(3, otherList);
		Log.d(TAG, "allList====="+allList.size());
		Log.d(TAG, "videoList====="+videoList.size());
		Log.d(TAG, "otherList====="+otherList.size());

		return typeEntity;
	}
	
	public List <String> selectTagNids(String lev1Name,String lev2Name,String time) throws DBException {
		List<String> tagIds = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();

		// Finds the nids tagged with every given name. Rows are filtered to type 2 tags whose name
		// matches any given name and grouped by nid, and a nid is kept only when its count equals
		// the number of names.
		sb.append("select tag.nid ,count(tag.nid) from Tag tag where tag.type=2 ");
            if (!"".equals(lev1Name)) {
                // lev1Name and lev2Name are bound as given while the column is lower-cased, so
                // they match only when already lower case; time is lower-cased below.
                sb.append(" and (LOWER(tag.name) = ? or LOWER(tag.name) = ? ");
                args.add(lev1Name);
                args.add(lev2Name);
            } else {
                sb.append(" and  ( LOWER(tag.name) = ? ");
                args.add(lev2Name);
            }
            if (!"".equals(time)) {
                // The time name joins the same parenthesis, so it too must be a type-2 tag.
                sb.append(" or " + "LOWER(tag.name) = ? ");
                args.add(time.toLowerCase());
                // Example: lev1 "arms", lev2 "biceps" and time "short" give three names and HAVING
                // count = 3; with lev1 "" there are two names and count = 2.
                sb.append(") group by tag.nid having count(tag.nid)="
                        + (!"".equals(lev1Name) ? 3 : 2));
            } else {
                // Without a time, lev1 plus lev2 need count 2, and lev2 alone needs count 1.
                sb.append(") group by tag.nid having count(tag.nid)="
                        + ("".equals(lev1Name) ? 1 : 2));
            }
	        try{
			Cursor cursor = querySql(sb.toString(), args.toArray(new String[args.size()]));

	        if(cursor.moveToFirst()){
	        	do{
	        		tagIds.add(cursor.getString(0));
	        	}while(cursor.moveToNext());
	        } 
	        cursor.close();
		} catch (Exception e) {
			// Any exception is printed, and the nids read before it are returned.
			e.printStackTrace();
		}

	        return tagIds;
	}

	public List<MapEntity> selectWorkouts() throws DBException {
		// Returns every workout, newest first, each with its related entities attached by
		// selectWorkoutRelations.
		Cursor workoutCursor = queryOrderBy("Workout", "ORDER BY date DESC");
		List<MapEntity> workoutList = new ArrayList<MapEntity>();
		if (workoutCursor.moveToFirst()) {
			
			do {
				MapEntity workout = new MapEntity();
				workout.setValue(0, workoutCursor.getInt(0));
				workout.setValue(1, workoutCursor.getString(1));
				workout.setValue(2, workoutCursor.getString(2));
				workout.setValue(3, workoutCursor.getString(3));
				workout.setValue(4, workoutCursor.getInt(4));
				workout.setValue(5, workoutCursor.getString(5));
				workout.setValue(6, workoutCursor.getString(6));
				workout.setValue(7, workoutCursor.getString(7));
				workout.setValue(8, workoutCursor.getString(8));
				workout.setValue(9, workoutCursor.getInt(9));
				workout.setValue(10, workoutCursor.getInt(10));
				workout.setValue(11, workoutCursor.getString(11));
				workout.setValue(12, workoutCursor.getString(12));
				workout.setValue(13, workoutCursor.getString(13));
				workout.setValue(14, workoutCursor.getString(14));
				// Column 6 is the nid, and column 12 is the type that decides which relations are
				// loaded.
				int nid = workoutCursor.getInt(6);
				String type = workoutCursor.getString(12);
				
				//查询关系
				selectWorkoutRelations(nid , type , workout);
				workoutList.add(workout); 
			} while (workoutCursor.moveToNext());
		}
		
		workoutCursor.close();
		return workoutList;
	}
	
	public MapEntity selectWorkoutByNid(int nid) throws DBException {
		Cursor workoutCursor = query("Workout", "nid" , String.valueOf(nid));
		MapEntity workout = new MapEntity();
		// With no row an empty entity is returned and no relations are looked up.
		if (workoutCursor.moveToFirst()) {
			
				workout.setValue(0, workoutCursor.getInt(0));
				workout.setValue(1, workoutCursor.getString(1));
				workout.setValue(2, workoutCursor.getString(2));
				workout.setValue(3, workoutCursor.getString(3));
				workout.setValue(4, workoutCursor.getInt(4));
				workout.setValue(5, workoutCursor.getString(5));
				workout.setValue(6, workoutCursor.getString(6));
				workout.setValue(7, workoutCursor.getString(7));
				workout.setValue(8, workoutCursor.getString(8));
				workout.setValue(9, workoutCursor.getInt(9));
				workout.setValue(10, workoutCursor.getInt(10));
				workout.setValue(11, workoutCursor.getString(11));
				workout.setValue(12, workoutCursor.getString(12));
				workout.setValue(13, workoutCursor.getString(13));
				workout.setValue(14, workoutCursor.getString(14));
				String type = workoutCursor.getString(12);
				
				//查询关系
				selectWorkoutRelations(nid , type , workout);
		}
		
		workoutCursor.close();
		return workout;
	}


    /**
     * Loads the same row as selectWorkoutByNid but wrapped by initData for list views, and returns
     * an empty entity when the nid has no row.
     */
    public MapEntity selectWorkoutByNid4ListView(String nid) throws DBException {
        MapEntity entity = new MapEntity();

        Cursor cursor = query("Workout", "nid" , String.valueOf(nid));

        if (cursor.moveToFirst()) {
            initData(cursor, entity);
        }

        cursor.close();
        return entity;
    }

    /**
     * Builds the bare workout from the current cursor row, attaches its relations, then wraps it
     * with key 2 set to an empty string and key 100 set to the workout. The caller must first move
     * the cursor onto a row.
     */
    private void initData(Cursor c, MapEntity entity) {
        MapEntity workout = new MapEntity();
        workout.setValue(0, c.getInt(0));
        workout.setValue(1, c.getString(1));
        workout.setValue(2, c.getString(2));
        workout.setValue(3, c.getString(3));
        workout.setValue(4, c.getInt(4));
        workout.setValue(5, c.getString(5));
        workout.setValue(6, c.getString(6));
        workout.setValue(7, c.getString(7));
        workout.setValue(8, c.getString(8));
        workout.setValue(9, c.getInt(9));
        workout.setValue(10, c.getInt(10));
        workout.setValue(11, c.getString(11));
        workout.setValue(12, c.getString(12));
        workout.setValue(13, c.getString(13));
        workout.setValue(14, c.getString(14));

        String type = c.getString(12);

        //查询关系
        try {
            // A failure while loading relations is only printed, so the row is still returned with
            // whatever relations were set before it.
            selectWorkoutRelations(c.getInt(6) , type , workout);
        } catch (DBException e) {
            e.printStackTrace();
        }

        // 赋值列表页数结构
        entity.setValue(2, "");
        entity.setValue(100, workout);
    }

    /**
	 * 根据类型查询不同所关联的数据
	 * @param nid
	 * @param type
	 * @param workout
	 * @throws DBException
	 */
	public void selectWorkoutRelations(int nid ,String type , MapEntity workout) throws DBException{
		//查询图片
		MapEntity imageMap = imageDao.selectImageByNid(nid);
		// Key 100 is set only when the image DAO returns an entity.
		if ( imageMap != null ) {
			workout.setValue(100, imageMap);
		}
		
		//如果为视频查询视频
		if("video".equals(type) ){
        	// selectVideoByNid returns null when no Video row exists, and key 101 is then left
        	// unset.
        	MapEntity videoMap =  videoDao.selectVideoByNid(nid);
        	if ( videoMap != null ) {
        		workout.setValue(101,videoMap );
        	}
		}
		//如果为组图查询组图
		if("gallery".equals(type)){
			MapEntity galleryMap = galleryDao.selectGalleryByNid(nid);
			if ( galleryMap != null ) {
				workout.setValue(102, galleryMap);
			}
		}
		//查询 tag
		List<MapEntity> tagsMap = tagDao.selectTagsByNid(nid);
		if ( tagsMap != null ) {
			workout.setValue(103, tagsMap);
		}
		
	}
	
	public void deleteAll() throws DBException {
		// Only Workout rows are removed; the image, video, gallery and tag tables are cleared by
		// their own deleteAll.
		getDBHandler().delete("Workout", null, null);
	}


public List<MapEntity> selectWorkOutsByKeyWord(String keyWord){
	List<MapEntity> list = new ArrayList<MapEntity>();
	String selection = " summary like ? or title like ?";
	// The keyword is wrapped in % on both sides, so "abs" matches any summary or title that
	// contains it; % and _ inside the keyword act as LIKE wildcards.
	String[] selectionArgs = { "%"+keyWord + "%" , "%"+keyWord + "%" };
	try {
		Cursor cursor = query("Workout", selection, selectionArgs, " date DESC ");
		if(cursor.moveToFirst()){
			do {
				MapEntity entity = new MapEntity();
				MapEntity workout = new MapEntity();
				workout.setValue(0, cursor.getInt(0));
				workout.setValue(1, cursor.getString(1));
				workout.setValue(2, cursor.getString(2));
				workout.setValue(3, cursor.getString(3));
				workout.setValue(4, cursor.getInt(4));
				workout.setValue(5, cursor.getString(5));
				workout.setValue(6, cursor.getString(6));
				workout.setValue(7, cursor.getString(7));
				workout.setValue(8, cursor.getString(8));
				workout.setValue(9, cursor.getInt(9));
				workout.setValue(10, cursor.getInt(10));
				workout.setValue(11, cursor.getString(11));
				workout.setValue(12, cursor.getString(12));
				workout.setValue(13, cursor.getString(13));
				workout.setValue(14, cursor.getString(14));
				// Unlike initData, here a DBException from the relation lookup ends the loop, and
				// the entities built so far are returned.
				String type = cursor.getString(12);
				
				//查询关系
				selectWorkoutRelations(cursor.getInt(6) , type , workout);
				entity.setValue(2, "");
				entity.setValue(100,workout);
				
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
	} catch (DBException e) {
		e.printStackTrace();
	}
	return list;
}




	public MapEntity getLocalShareInfo(String nid) throws DBException {
		MapEntity result = new MapEntity();
		// Integer.valueOf throws NumberFormatException for a non-numeric nid. The workout comes
		// back bare, so its fields are read directly from keys 11, 8, 13 and 6.
		MapEntity workoutMap = selectWorkoutByNid(Integer.valueOf(nid));

		// Share keys: 1 is the title, 2 the summary, 3 the url and 6 the nid. Key 4 is read from
		// the image entity's key 2, and key 5 from key 2 of the video's own image entity.
		result.setValue(1, workoutMap.getString(11));
		result.setValue(2, workoutMap.getString(8));
		result.setValue(3, workoutMap.getString(13));
		result.setValue(6, workoutMap.getString(6));
		if (workoutMap.containsKey(100)) {
			result.setValue(4, workoutMap.getMapEntity(100).getString(2));
		}
		if (workoutMap.containsKey(101)) {
			// selectVideoByNid always sets the video's key 100, so this lookup reaches the video
			// image entity whenever key 101 exists.
			result.setValue(5, workoutMap.getMapEntity(101).getMapEntity(100).getString(2));
		}

		Log.d("getLocalShareInfo=====",
				"TITLE:" + result.getString(1)
						+ ",SUMMARY:" + result.getString(2)
						+ ",URLSTRING:" + result.getString(3)
						+ ",IMAGEURLSTRING:" + result.getString(4)
						+ ",VIDEOIMAGEURLSTRING:" + result.getString(5)
						+ ",NID:" + result.getString(6)
		);
		return result;
	}

}
