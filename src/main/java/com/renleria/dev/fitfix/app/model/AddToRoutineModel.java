/*
 * Builds a fixed list of 15 entries for routine names. Each entry's ROUTINE_NAME column holds the
 * same text with its index appended.
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.framework.exception.NetworkException;
import com.renleria.dev.framework.exception.ServerException;
import com.renleria.dev.framework.exception.TimeoutException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class AddToRoutineModel extends BaseModel{
    public static final int ROUTINE_NAME = 1;
    public ArrayList<MapEntity> getListInfo(HashMap<String, String> params) throws TimeoutException, NetworkException, ServerException {
        ArrayList<MapEntity> msgList = new ArrayList<MapEntity>();
        // The indexes run from 0 through 14, so the first name ends in "0" and the last in "14".
        for (int i = 0; i < 15; i++) {
            MapEntity msg = new MapEntity();
            msg.setValue(ROUTINE_NAME, "Yogo to Unwind" + i);
            msgList.add(msg);
        }
        return msgList;
    }
}
