/*
 * Sends bcore framework messages to Android's log at debug, warning or verbose level, always under
 * the one tag BCore.
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * bcore框架的日志
 */
public class BCoreLog {
    private static final String TAG = "BCore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
