/*
 * Stand-in (stubs/): the SuperSDK sign-in and payment service, which is not rebuilt here. invoke answers
 * through the listener with the call it got; the typed invokes log the call and return an empty answer.
 * Nobody is ever logged in and nothing is ever paid.
 */
package com.supersdk.openapi;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperSDK {
    private static final String TAG = "SuperSDK";
    private static OnSuperSDKListener listener;

    public static void init(Activity activity, OnSuperSDKListener onSuperSDKListener) {
        listener = onSuperSDKListener;
        Log.i(TAG, "init");
    }

    public static void invoke(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invoke " + moduleName + "." + funcName + " " + params);
        if (listener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("module", moduleName);
            json.put("function", funcName);
            json.put("params", params == null ? JSONObject.NULL : new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSuperSDK(moduleName, funcName, json.toString());
    }

    public static boolean invokeBool(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invokeBool " + moduleName + "." + funcName + " " + params);
        return false;
    }

    public static float invokeFloat(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invokeFloat " + moduleName + "." + funcName + " " + params);
        return 0f;
    }

    public static int invokeInt(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invokeInt " + moduleName + "." + funcName + " " + params);
        return 0;
    }

    public static String invokeString(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invokeString " + moduleName + "." + funcName + " " + params);
        return "";
    }

    public static Object invokeObject(String moduleName, String funcName, HashMap<String, String> params) {
        Log.i(TAG, "invokeObject " + moduleName + "." + funcName + " " + params);
        return null;
    }
}
