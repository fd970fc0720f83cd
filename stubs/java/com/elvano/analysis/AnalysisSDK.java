/*
 * Stand-in (stubs/): the analytics service, which is not rebuilt here. Device info is read from the device;
 * the reports log the event they would send.
 */
package com.elvano.analysis;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisSDK {
    private static final String TAG = "AnalysisSDK";
    private static final AnalysisSDK INSTANCE = new AnalysisSDK();

    public static AnalysisSDK getInstance() {
        return INSTANCE;
    }

    public String getDeviceInfo(Activity activity) {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            if (activity != null) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                info.put("screen_width", dm.widthPixels);
                info.put("screen_height", dm.heightPixels);
                info.put("density", dm.density);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    public void reportEvent(String eventId, String eventLabel, String desc, String stack, String extra) {
        Log.i(TAG, "reportEvent id=" + eventId + " label=" + eventLabel + " desc=" + desc + " stack=" + stack + " extra=" + extra);
    }

    public void reportCustomData(Activity activity, String eventId, String eventLabel, String desc, String stack,
                                 Map<String, String> extra) {
        Log.i(TAG, "reportCustomData id=" + eventId + " label=" + eventLabel + " desc=" + desc + " stack=" + stack
                + " extra=" + new JSONObject(extra));
    }
}
