/*
 * Checks StatsExternal by the log lines it writes under the AnalysisSDK tag, read back through
 * Robolectric's ShadowLog. Each test starts with a new activity in StatsModule, yz_game_id g42 in
 * ConfigHandler and an empty log. Because StatsExternal is a shared singleton, tearDown reopens
 * it, so a closed state set by one test does not carry into the next.
 */
package com.elvano.bcore.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatsExternalTest {
    private final StatsExternal stats = StatsExternal.getInstance();

    @Before
    public void setUp() {
        StatsModule.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ConfigHandler.getInstance().setConfigInfo(Collections.singletonMap("yz_game_id", "g42"));
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        stats.open(true);
    }

    private static List<ShadowLog.LogItem> sent() {
        return ShadowLog.getLogsForTag("AnalysisSDK");
    }

    /**
     * Adds desc and a non-string level beside id, label and extra, so the tests can see which keys
     * reach the sent line: desc does and level never appears.
     */
    private static Map<String, Object> event(String id, String label, Object extra) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("event_id", id);
        msg.put("event_label", label);
        msg.put("desc", "boss");
        msg.put("extra", extra);
        msg.put("level", 9);
        return msg;
    }

    @Test
    public void reportForwardsDescStackExtraAndNeedsIdAndLabel() {
        stats.report(event("e1", "fight", "x=1"));
        assertEquals("reportEvent id=e1 label=fight desc=boss stack= extra=x=1", sent().get(0).msg);

        ShadowLog.clear();
        // A null label and an empty id each stop the event from being sent.
        stats.report(event("e1", null, "x=1"));
        stats.report(event("", "fight", "x=1"));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void reportCustomDataFlattensExtraAddsGameIdAndNeedsIt() throws Exception {
        stats.reportCustomData(event("e2", "shop", "{\"gold\":5,\"game_id\":\"fake\"}"));
        String line = sent().get(0).msg;
        assertTrue(line, line.startsWith("reportCustomData id=e2 label=shop desc=boss stack= extra="));
        // Parses everything after extra= as JSON: gold comes back as the string 5, and game_id is
        // g42 from the configuration, replacing the fake value the event carried.
        JSONObject extra = new JSONObject(line.substring(line.indexOf("extra=") + 6));
        assertEquals("5", extra.get("gold"));
        assertEquals("g42", extra.get("game_id"));

        ShadowLog.clear();
        // With no yz_game_id configured, reportCustomData sends nothing.
        ConfigHandler.getInstance().setConfigInfo(Collections.<String, String>emptyMap());
        stats.reportCustomData(event("e2", "shop", "{\"gold\":5}"));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void closedStatsSendNothingAndDeviceInfoUsesTheModulesActivity() throws Exception {
        stats.open(false);
        stats.report(event("e1", "fight", "x"));
        stats.reportCustomData(event("e2", "shop", "{}"));
        assertTrue(sent().isEmpty());

        // Even when given null, getDeviceInfo reports the screen width of the activity held by
        // StatsModule.
        JSONObject info = new JSONObject(stats.getDeviceInfo(null));
        assertEquals(StatsModule.getInstance().getActivity().getResources().getDisplayMetrics().widthPixels,
                info.getInt("screen_width"));
    }
}
