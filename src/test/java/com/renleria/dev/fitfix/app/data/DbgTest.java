package com.renleria.dev.fitfix.app.data;

import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.stubserver.StubServer;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    static void p(String s) { System.out.println("DBG " + System.currentTimeMillis() % 100000 + " " + Thread.currentThread().getName() + " " + s); }
    class R extends DefaultRoutineDataSync {
        public List<MapEntity> parseJsonData(JSONArray j) { p("routine parse " + j.length()); return super.parseJsonData(j); }
        public boolean updateDataToDB(List<MapEntity> d) { p("routine update"); boolean b = super.updateDataToDB(d); p("routine updated " + b); return b; }
    }
    class F extends FeatureDataSync {
        public List<MapEntity> parseJsonData(JSONArray j) { p("feature parse " + j.length()); return super.parseJsonData(j); }
        public boolean updateDataToDB(List<MapEntity> d) { p("feature update"); boolean b = super.updateDataToDB(d); p("feature updated " + b); return b; }
    }
    class W extends WorkoutDataSync {
        public List<MapEntity> parseJsonData(JSONArray j) { p("posts parse " + j.length()); return super.parseJsonData(j); }
        public boolean updateDataToDB(List<MapEntity> d) { p("posts update"); boolean b = super.updateDataToDB(d); p("posts updated " + b); return b; }
    }
    @Test
    public void dbg() throws Exception {
        StubServer.start(); Session.clearup();
        final int[] done = {0};
        DataSync[] all = {new F(), new R(), new W(), new W()};
        all[0].setParams(FeatureDataSync.buildParams(20));
        all[2].setParams(WorkoutDataSync.buildParams(10));
        all[3].setParams(WorkoutDataSync.buildParams(10, 10));
        for (final DataSync s : all) {
            s.setCallback(new DataSyncCallback<Object>() {
                public void success(Object o) { p("success " + s.getUrl()); done[0]++; }
                public void failed() { p("failed " + s.getUrl()); done[0]++; }
            });
            s.syncDataWithJson();
        }
        for (int i = 0; i < 10; i++) {
            try { Pump.until("x", () -> done[0] == 4); p("ALL DONE"); Pump.idle(500); break; } catch (AssertionError e) { p("timeout"); }
        }
    }
}
