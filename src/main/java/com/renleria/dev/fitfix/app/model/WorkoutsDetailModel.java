/*
 * Supplies category lists from CategoryUtils for the workout detail screen, and reads a workout's
 * hero image from the local store.
 */
package com.renleria.dev.fitfix.app.model;

import android.annotation.SuppressLint;

import com.renleria.dev.fitfix.app.dao.local.HeroImageLocalDao;
import com.renleria.dev.fitfix.app.util.CategoryUtils;
import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class WorkoutsDetailModel extends BaseModel {

    HeroImageLocalDao heroImageLocalDao;

    public WorkoutsDetailModel() {
        heroImageLocalDao = new HeroImageLocalDao();
    }

    /**
     * Matches only the exact lowercase names. Any other value, including null or "Running", gets
     * the cardio list.
     */
    @SuppressLint("DefaultLocale")
    public List<MapEntity> getListInfo(final String categoryName) {
        List<MapEntity> msgList = new ArrayList<MapEntity>();
        if ("strength training".equals(categoryName)) {
            msgList = CategoryUtils.getTrainingList();
        } else if ("running".equals(categoryName)) {
            msgList = CategoryUtils.getRunningList();
        } else if ("yoga".equals(categoryName)) {
            msgList = CategoryUtils.getYogaList();
        } else {
            msgList = CategoryUtils.getCardioList();
        }

        return msgList;
    }

    /**
     * If the DAO fails, an empty entity comes back.
     */
    public MapEntity getHeroImageByNid(int nid) {
        MapEntity workout = new MapEntity();
        try {
            workout = heroImageLocalDao.selectHeroImageByNid(nid);
        } catch (DBException e) {
            e.printStackTrace();
        }
        return workout;
    }

}
