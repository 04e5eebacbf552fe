/*
 * Stores video records in the Video table together with their image row. insertVideo writes the
 * video and then its nested image entity through a VideoImageLocalDao, and selectVideoByNid
 * rebuilds both into one entity.
 */
package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

public class VideoLocalDao extends BaseLocalDao {
	private VideoImageLocalDao videoImageDao = new VideoImageLocalDao();
	public void insertVideo(MapEntity videoEntity) throws DBException {

			ContentValues values = new ContentValues();
			values.put("duration", videoEntity.getInt(2));
			values.put("videoUrl", videoEntity.getString(3));
			values.put("nid", videoEntity.getInt(1));
			insert("Video", values);
			 // Key 100 holds the nested image entity; without it only the Video row is written.
			 if ( videoEntity.containsKey(100) ) {
				 //视频图片
				  MapEntity videoImageEntity = (MapEntity) videoEntity.getValue(100);
				  videoImageDao.insertVideoImage(videoImageEntity);	
			}
	}

	public MapEntity selectVideoByNid(int nid ) throws DBException {
		Cursor videoCursor = query( "Video", "nid", String.valueOf(nid));
		
		MapEntity video = null;
		// Returns null when no Video row has this nid, which lets WorkoutLocalDao leave key 101
		// unset.
		if (videoCursor.moveToFirst()) {
			
			video = new MapEntity();
			video.setValue(0, videoCursor.getInt(0));
			video.setValue(2, videoCursor.getString(2));
			video.setValue(3, videoCursor.getString(3));
			video.setValue(1, videoCursor.getString(1));
			// Key 100 is always set, to an empty entity when no image row exists.
			MapEntity videoImage = videoImageDao.selectImageByNid(nid);
			video.setValue(100, videoImage);
		}
		videoCursor.close();
		return video;
	} 
	
	public void deleteAll() throws DBException {
		getDBHandler().delete("Video", null, null);
	}
}
