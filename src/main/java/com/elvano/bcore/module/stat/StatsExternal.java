/*
 * Sends analytics events through a process-wide singleton with a single on/off switch. Both
 * reporting methods read event_id and event_label from the caller's map and stop on an empty one.
 * They then take desc, stack and extra from the remaining keys and pass the result to AnalysisSDK.
 * The open flag gates report and reportCustomData but not getDeviceInfo. reportCustomData also
 * needs the yz_game_id config value, and it turns extra from a JSON string into a string map that
 * carries that game id.
 */
package com.elvano.bcore.module.stat;

import android.text.TextUtils;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计功能对外提供
 */
public class StatsExternal {
    /**
     * Starts true, so reporting works until open(false) is called; the flag is read on every
     * report and reportCustomData call.
     */
    private boolean open = true;

    private StatsExternal() {
    }

    /**
     * Uses the holder idiom: InstanceImpl is only loaded on first access, and class initialisation
     * creates exactly one instance without explicit locking.
     */
    public static StatsExternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final StatsExternal mInstance = new StatsExternal();
    }

    /**
     * Turns the reporting gate on or off; events sent while it is off are dropped with a warning,
     * not queued.
     */
    public void open(boolean b) {
        BCoreLog.d("open: " + b);
        open = b;
    }

    /**
     * Asks AnalysisSDK for device info tied to the activity currently held by StatsModule.
     */
    public String getDeviceInfo(Map<String, Object> msg) {
        return AnalysisSDK.getInstance().getDeviceInfo(StatsModule.getInstance().getActivity());
    }

    public void report(Map<String, Object> msg) {
        BCoreLog.d("report");
        if (!open) {
            BCoreLog.w("report closed");
            return;
        }

        BCoreLog.v(msg + "");
        String eventId = StringUtil.toString(msg.get("event_id"));
        String eventLabel = StringUtil.toString(msg.get("event_label"));
        BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);

        // The id is checked before the label, so an event missing both logs only the id warning.
        if (TextUtils.isEmpty(eventId)){
            BCoreLog.w("report eventId is empty, please check");
            return;
        }

        if (TextUtils.isEmpty(eventLabel)) {
            BCoreLog.w("report eventLabel is empty, please check");
            return;
        }

        String desc = "";
        String stack = "";
        String extra = "";
        if (msg != null) {
            // Scans every entry. The two ids are skipped, and desc, stack and extra are copied as
            // strings. Any other key is logged and dropped, so unknown fields never reach the SDK.
            for (Map.Entry<String, Object> entry : msg.entrySet()) {
                String key = entry.getKey();
                if ("event_id".equals(key) || "event_label".equals(key))
                    continue;

                if ("desc".equals(key)) {
                    desc = StringUtil.toString(entry.getValue());

                } else if ("stack".equals(key)) {
                    stack = StringUtil.toString(entry.getValue());

                } else if ("extra".equals(key)) {
                    extra = StringUtil.toString(entry.getValue());

                } else
                    BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
            }
        }
        BCoreLog.v("data: " + desc + ", " + stack + ", " + extra);

        // Absent optional fields arrive as empty strings, never null, because each one starts as
        // "".
        AnalysisSDK.getInstance().reportEvent(eventId, eventLabel, desc, stack, extra);
        BCoreLog.d("report end");
    }

    public void reportCustomData(Map<String, Object> msg) {
        BCoreLog.d("reportCustomData");
        if (!open) {
            BCoreLog.w("report closed");
            return;
        }

        BCoreLog.v(msg + "");
        String eventId = StringUtil.toString(msg.get("event_id"));
        String eventLabel = StringUtil.toString(msg.get("event_label"));
        BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);

        // The game id is read before the event fields are checked, so a missing yz_game_id config
        // aborts first, even for a well-formed event.
        String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
        if (TextUtils.isEmpty(gameId)){
            BCoreLog.w("reportCustomData gameId is empty, please check");
            return;
        }

        if (TextUtils.isEmpty(eventId)){
            BCoreLog.w("reportCustomData eventId is empty, please check");
            return;
        }

        if (TextUtils.isEmpty(eventLabel)) {
            BCoreLog.w("reportCustomData eventLabel is empty, please check");
            return;
        }

        String desc = "";
        String stack = "";
        Map<String,String> extra = new HashMap<>();
        if (msg != null) {
            for (Map.Entry<String, Object> entry : msg.entrySet()) {
                String key = entry.getKey();
                if ("event_id".equals(key) || "event_label".equals(key))
                    continue;

                if ("desc".equals(key)) {
                    desc = StringUtil.toString(entry.getValue());

                } else if ("stack".equals(key)) {
                    stack = StringUtil.toString(entry.getValue());

                } else if ("extra".equals(key)) {
                    // The value must be a String holding a JSON object. For example, "{\"lv\":3}"
                    // becomes {lv="3", game_id=<gameId>}, since optString turns the number into
                    // text. If the cast or the parse throws, the exception is logged and extra
                    // stays empty without game_id, but the report still goes out.
                    try {
                        String strMap = (String) entry.getValue();
                        JSONObject jsonObject = new JSONObject(strMap);

                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String extraKey = iter.next();
                            extra.put(extraKey,jsonObject.optString(extraKey));
                        }

                        // Added after the copied keys, so it overrides any game_id inside the
                        // JSON. If the map has no extra key at all, game_id is never added.
                        extra.put("game_id",gameId);
                    } catch (Exception e) {
                        BCoreLog.d("extra can't cast to map:" + e.getMessage());
                    }
                } else
                    BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
            }
        }

        if (extra == null){
            BCoreLog.d("extra is null");
            return;
        }

        // Unlike report, this path passes the current activity and a map rather than a single
        // extra string.
        AnalysisSDK.getInstance().reportCustomData(StatsModule.getInstance().getActivity(), eventId,eventLabel, desc, stack, extra);
        BCoreLog.d("report end");
    }

}
